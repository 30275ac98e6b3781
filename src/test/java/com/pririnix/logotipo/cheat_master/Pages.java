/*
 * Helpers that let the tests play the forum page's side. finished, call and tap idle the main
 * looper afterwards, so work the app posts (runOnUiThread blocks, fragment commits) has run before
 * the next assertion. loaded only works when RecordingWebView is the configured WebView shadow.
 * select and shown read the fragment in MyProfile's content_frame, and started takes the activity
 * just launched and builds it.
 */
package com.pririnix.logotipo.cheat_master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.List;

/** Test helpers: the test plays the forum page's side, as the page scripts would. */
final class Pages {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void finished(WebView wb, String url) {
        // This uses whatever client the activity set on the WebView.
        shadowOf(wb).getWebViewClient().onPageFinished(wb, url);
        idle();
    }

    static Object bridge(WebView wb) {
        return shadowOf(wb).getJavascriptInterface("Android");
    }

    /** Calls a method of the page's "Android" bridge, as the page's script would. */
    static void call(WebView wb, String method, Object... args) {
        Object page = bridge(wb);
        // The first public method with the given name is invoked, so overloads are not told apart.
        // Any reflective failure, including an exception thrown inside the bridge method, fails
        // the test as an AssertionError.
        for (Method m : page.getClass().getMethods()) {
            if (!m.getName().equals(method)) continue;
            try {
                m.invoke(page, args);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
            return;
        }
        throw new AssertionError("no bridge method " + method);
    }

    static String last(WebView wb) {
        // The last string is the one given to loadUrl, scripts included.
        return shadowOf(wb).getLastLoadedUrl();
    }

    static List<String> loaded(WebView wb) {
        return ((RecordingWebView) Shadow.extract(wb)).loaded;
    }

    static void tap(ListView list, int position) {
        // A null view is passed, and the position doubles as the row id.
        list.performItemClick(null, position, position);
        idle();
    }

    static Intent launcher() {
        // The launch intent is resolved from the manifest, the same way the launcher does it.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static MyProfile profile() {
        return Robolectric.buildActivity(MyProfile.class).setup().get();
    }

    static Fragment shown(MyProfile p) {
        return p.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static Fragment select(MyProfile p, int item) {
        tap((ListView) p.findViewById(R.id.left_drawer), item);
        return shown(p);
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        // Fails unless the next started intent names the expected class. The intent is taken off
        // the queue, so each start can be checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
