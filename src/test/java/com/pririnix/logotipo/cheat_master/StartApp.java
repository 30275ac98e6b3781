/*
 * Builds the launcher activity through Robolectric and prints its view tree: each view's type, id
 * name, a hidden mark, any text or hint, and each WebView's last URL. It makes no assertions; it
 * lets someone look at the first screen from the command line.
 */
package com.pririnix.logotipo.cheat_master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the launcher does and prints its first screen: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = Pages.launcher();
        // The class comes from the launch intent's component, so this follows whichever activity
        // the manifest marks as launcher.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity first = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println(type.getSimpleName() + ": " + first.getTitle());
        print(first.findViewById(android.R.id.content), "  ");
    }

    private static void print(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Views without an id are skipped, since looking up a name for NO_ID would fail.
        if (v.getId() != View.NO_ID) line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        // isShown is false when the view or any ancestor is not visible, so the login form, hidden
        // at start, prints "(hidden)".
        if (!v.isShown()) line.append(" (hidden)");
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead of its text.
            line.append(" \"").append(t.length() > 0 ? t.getText() : t.getHint()).append('"');
        }
        if (v instanceof WebView) line.append(" loads ").append(shadowOf((WebView) v).getLastLoadedUrl());
        System.out.println(line);
        // Children are printed depth first, each level indented two more spaces.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
