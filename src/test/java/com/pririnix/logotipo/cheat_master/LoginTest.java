/*
 * Tests both sides of LoginActivity. One test covers the logged-out form: its empty-field check,
 * quote escaping, and script submit. The other covers a login asked for by the inbox, which
 * reloads the inbox's WebView through MyProfile.currentWB instead of starting MyProfile.
 */
package com.pririnix.logotipo.cheat_master;

import static com.pririnix.logotipo.cheat_master.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loggedOutShowsFormAndSendsItToTheSite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        WebView lw = login.findViewById(R.id.webView11);
        EditText user = login.findViewById(R.id.editText7);
        EditText password = login.findViewById(R.id.editText8);
        Button go = login.findViewById(R.id.button7);
        // The form stays hidden until checkLogin reports a logged-out page.
        assertEquals(View.INVISIBLE, user.getVisibility());
        finished(lw, "http://board.example/pda");
        call(lw, "checkLogin", "Забыл пароль?");
        assertEquals(View.VISIBLE, user.getVisibility());
        assertEquals(View.VISIBLE, go.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        int sent = loaded(lw).size();
        user.setText("Вася");
        go.performClick();
        // A missing password gives a toast and loads nothing; the unchanged loaded count shows it.
        assertEquals("Введите пароль", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, loaded(lw).size());

        password.setText("it's");
        go.performClick();
        assertTrue(loaded(lw).contains("javascript:$('input[name=\"user\"]').val('Вася')"));
        // The apostrophe reaches the script as \' inside the single-quoted string.
        assertTrue(loaded(lw).contains("javascript:$('input[name=\"password\"]').val('it\\'s')"));
        assertTrue(last(lw).endsWith(".find(':submit').click()"));
        // After submit the button stays disabled, and the next finished page injects the check
        // again.
        assertFalse(go.isEnabled());
        finished(lw, "http://board.example/pda");
        assertTrue(last(lw).contains("Android.checkLogin"));
    }

    @Test
    public void loginAskedByInboxReloadsInbox() {
        MyProfile p = profile();
        WebView inbox = select(p, 1).getView().findViewById(R.id.webView3);
        // The inbox fragment registers its WebView as currentWB, the view LoginActivity will
        // reload.
        assertSame(inbox, MyProfile.currentWB);
        finished(inbox, "http://board.example/pda");
        // A logged-out answer inside the inbox starts LoginActivity.
        call(inbox, "checkLogin", "Забыл пароль?");
        LoginActivity login = started(p, LoginActivity.class);
        WebView lw = login.findViewById(R.id.webView11);
        finished(lw, "http://board.example/pda");
        call(lw, "checkLogin", "<b>Вася</b>");
        // This intent is not ACTION_MAIN, so success reloads currentWB once and starts no
        // activity.
        assertEquals(1, shadowOf(inbox).getReloadInvocations());
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        finished(inbox, "http://board.example/index/14");
        // The row count follows the id list: four cells but one id give one row.
        call(inbox, "getMessageList", "Петя;Привет;01.12.2026;Маша;");
        call(inbox, "getIDList", "101;");
        assertEquals(1, ((ListView) p.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
