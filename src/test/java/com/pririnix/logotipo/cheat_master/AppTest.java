/*
 * Robolectric tests of the main path, with the Pages helpers playing the forum page: they fire
 * onPageFinished and call the "Android" bridge methods the page scripts would. The first test
 * follows the launcher through LoginActivity into MyProfile and the profile fragment. The second
 * walks every drawer item, and the third checks that Back leaves the forum one level at a time.
 * Static state in MyProfile and LoginActivity carries across the steps, so each test's order of
 * calls is the order the screens expect.
 */
package com.pririnix.logotipo.cheat_master;

import static com.pririnix.logotipo.cheat_master.Pages.*;
import static org.junit.Assert.*;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void launcherChecksLoginThenProfileShowsNickAndFields() {
        // The manifest's launcher entry must be LoginActivity, which is what the ACTION_MAIN
        // branch in checkLogin tests against.
        assertEquals(LoginActivity.class.getName(), launcher().getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
        WebView lw = login.findViewById(R.id.webView11);
        assertEquals("http://board.example/pda", last(lw));
        // The checkLogin script is injected only once a forum page finishes, so last(lw) is
        // checked after finished.
        finished(lw, "http://board.example/pda");
        assertTrue(last(lw).contains("Android.checkLogin"));
        // A nick without "Забыл пароль" counts as logged in: it is stored and the activity
        // finishes. Because the intent is the launcher's ACTION_MAIN, MyProfile is started.
        call(lw, "checkLogin", "<b>Вася</b>");
        assertEquals("<b>Вася</b>", LoginActivity.nickName);
        assertTrue(login.isFinishing());

        MyProfile p = started(login, MyProfile.class);
        ListAdapter menu = ((ListView) p.findViewById(R.id.left_drawer)).getAdapter();
        String[] items = { "Профиль", "Входящие", "Исходящие", "Новое сообщение", "Форум" };
        assertEquals(items.length, menu.getCount());
        for (int i = 0; i < items.length; i++) assertEquals(items[i], menu.getItem(i));

        // selectItem(0) on first creation puts ContentMyProfile in content_frame.
        View root = shown(p).getView();
        WebView wb = root.findViewById(R.id.webView2);
        finished(wb, "http://board.example/pda");
        // The profile fragment runs its own login check; once logged in, its WebView moves on to
        // index/8.
        call(wb, "checkLogin", "<b>Вася</b>");
        assertEquals("http://board.example/index/8", last(wb));
        finished(wb, "http://board.example/index/8");
        assertTrue(last(wb).startsWith("javascript:Android.getInfoProfile("));
        // Nine bridge arguments are passed. Only rank, last login and e-mail are checked below,
        // along with the nick label, which shows the text of LoginActivity.nickName without its
        // tags.
        call(wb, "getInfoProfile", "Новичок", "Пользователи", "2",
                "15", "0", "Василий", "01.02.2020", "03.12.2026", "vasya@mail.example");
        TextView nick = root.findViewById(R.id.textView3);
        TextView mail = root.findViewById(R.id.textView12);
        assertEquals("Ник: Вася", nick.getText().toString());
        assertEquals("Ранг: Новичок", ((TextView) root.findViewById(R.id.textView4)).getText().toString());
        assertEquals("Последний вход: 03.12.2026", ((TextView) root.findViewById(R.id.textView11)).getText().toString());
        assertEquals("E-mail: vasya@mail.example", mail.getText().toString());
        // A non-empty e-mail is shown, and the loader is hidden once the data has arrived.
        assertEquals(View.VISIBLE, mail.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.progressBar3).getVisibility());
    }

    @Test
    public void drawerItemsFillContentFrame() {
        MyProfile p = profile();
        assertTrue(shown(p) instanceof ContentMyProfile);
        WebView left = shown(p).getView().findViewById(R.id.webView2);
        assertTrue(select(p, 1) instanceof ContentPM);
        // A late callback with an empty e-mail reaches the profile WebView after its fragment was
        // replaced; it must not throw.
        call(left, "getInfoProfile", "Новичок", "Пользователи", "2", "15", "0", "Василий", "01.02.2020", "03.12.2026", "");
        assertFalse(MyProfile.isOutMes);
        assertTrue(select(p, 2) instanceof ContentPMout);
        assertTrue(MyProfile.isOutMes);
        assertTrue(select(p, 4) instanceof ForumContent);
        assertEquals("Форум", p.getTitle().toString());
        assertTrue(select(p, 0) instanceof ContentMyProfile);
        // Item 3 leaves the fragment in place and starts NewMesActivity.
        select(p, 3);
        started(p, NewMesActivity.class);
    }

    @Test
    public void backLeavesThreadsThenForumsThenApp() {
        MyProfile p = profile();
        WebView threads = ForumTest.openThreads(p).findViewById(R.id.webView9);
        p.onBackPressed();
        // idle runs the posted fragment transaction so that shown(p) sees the new fragment.
        idle();
        assertTrue(shown(p) instanceof SectionContent);
        assertEquals(1, MyProfile.forumStep);
        // A callback reaching the old threads view after Back must not disturb the rebuilt screen.
        call(threads, "getForumList", "Тема 1;");
        WebView forums = shown(p).getView().findViewById(R.id.webView7);
        // The rebuilt forums screen reloads the category chosen in openThreads, forum/2.
        assertEquals("http://board.example/forum/2", last(forums));
        p.onBackPressed();
        idle();
        call(forums, "getForumList", "Браузеры;");
        assertTrue(shown(p) instanceof ForumContent);
        assertEquals(0, MyProfile.forumStep);
        p.onBackPressed();
        // At step 0, Back falls through to the default and finishes the activity.
        assertTrue(p.isFinishing());
    }
}
