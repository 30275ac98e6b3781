/*
 * Tests the three-level forum browse (categories in ForumContent, forums in SectionContent,
 * threads in SubsectionContent), ShowThreadActivity's page buttons, and openLink's split between
 * forum and outside links. Each list first gets its names from getForumList and then its links
 * from getlistLink. A tap made before the links arrive opens nothing, so the tests tap again
 * afterwards. Thread pages are fetched as the list scrolls to its end, up to the count given by
 * getMaxPage.
 */
package com.pririnix.logotipo.cheat_master;

import static com.pririnix.logotipo.cheat_master.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    /** From MyProfile's Форум item to the second category's first forum; returns its threads' root view. */
    static View openThreads(MyProfile p) {
        // Drawer item 4 shows ForumContent, whose WebView loads index/53 first and the forum root
        // after it finishes.
        View root = select(p, 4).getView();
        WebView wb = root.findViewById(R.id.webView6);
        assertEquals("http://board.example/index/53", last(wb));
        finished(wb, "http://board.example/index/53");
        assertEquals("http://board.example/forum", last(wb));
        finished(wb, "http://board.example/forum");
        assertTrue(last(wb).contains("Android.getForumList"));
        // Names end with ';', so "Игры;Софт;" gives two rows.
        call(wb, "getForumList", "Игры;Софт;");
        ListView categories = root.findViewById(R.id.listView3);
        // This first tap comes before the links and opens nothing. The second tap, after
        // getlistLink, opens the second link (forum/2) in SectionContent and sets forumStep to 1.
        tap(categories, 1);
        call(wb, "getlistLink", "http://board.example/forum/1;http://board.example/forum/2;");
        assertEquals("Софт", categories.getAdapter().getItem(1));
        tap(categories, 1);
        assertEquals(1, MyProfile.forumStep);

        root = shown(p).getView();
        wb = root.findViewById(R.id.webView7);
        assertEquals("http://board.example/forum/2", last(wb));
        finished(wb, "http://board.example/forum/2");
        assertTrue(last(wb).contains("Android.getForumList"));
        // Here the names of the forums inside the chosen category arrive.
        call(wb, "getForumList", "Браузеры;Офис;");
        ListView forums = root.findViewById(R.id.listView4);
        tap(forums, 0);
        call(wb, "getlistLink", "http://board.example/forum/5;http://board.example/forum/6;");
        assertEquals("http://board.example/pda", last(wb));
        assertEquals("Браузеры", forums.getAdapter().getItem(0));
        // Step 2: the thread list is shown, so Back will return to SectionContent.
        tap(forums, 0);
        assertEquals(2, MyProfile.forumStep);
        assertTrue(shown(p) instanceof SubsectionContent);
        return shown(p).getView();
    }

    @Test
    public void threadsLoadPageByPageAndOpen() {
        MyProfile p = profile();
        View root = openThreads(p);
        WebView wb = root.findViewById(R.id.webView9);
        ListView threads = root.findViewById(R.id.listView5);
        assertEquals("http://board.example/forum/5", last(wb));
        finished(wb, "http://board.example/forum/5");
        assertTrue(last(wb).contains("Android.getForumList"));
        call(wb, "getForumList", "Тема 1;Тема 2;");
        // getMaxPage then reports how many thread pages the forum has.
        call(wb, "getlistLink", "http://board.example/forum/5-10-1;http://board.example/forum/5-11-1;");
        assertTrue(last(wb).contains("Android.getMaxPage"));
        call(wb, "getMaxPage", 2);
        // onScroll(first 0, visible 2, total 2) puts the last row on screen. With page 1 of 2
        // loaded, this asks for page 2 at forum/5-0-2.
        shadowOf(threads).getOnScrollListener().onScroll(threads, 0, 2, 2);
        assertEquals("http://board.example/forum/5-0-2", last(wb));
        finished(wb, "http://board.example/forum/5-0-2");
        call(wb, "getForumList", "Тема 3;");
        // The third row is tapped before its link arrives, and nothing starts.
        tap(threads, 2);
        assertNull(shadowOf(p).getNextStartedActivity());
        call(wb, "getlistLink", "http://board.example/forum/5-12-1;");
        call(wb, "getMaxPage", 1);
        // Page 2 is appended to page 1: 2 + 1 = 3 rows.
        assertEquals(3, threads.getAdapter().getCount());
        assertEquals("Тема 3", threads.getAdapter().getItem(2));
        int sent = loaded(wb).size();
        // The end is on screen again, but page 2 of 2 is already loaded, so no URL is sent and the
        // loaded count stays the same.
        shadowOf(threads).getOnScrollListener().onScroll(threads, 0, 3, 3);
        assertEquals(sent, loaded(wb).size());

        tap(threads, 2);
        ShowThreadActivity thread = started(p, ShowThreadActivity.class);
        // The thread opens at the tapped row's link.
        assertEquals("http://board.example/forum/5-12-1", last(thread.findViewById(R.id.webView10)));
    }

    private static ShowThreadActivity thread(String uri) {
        // ShowThreadActivity takes its URL from the static SubsectionContent.ThreadUri, so the URL
        // must be set before the activity is built.
        SubsectionContent.ThreadUri = uri;
        return Robolectric.buildActivity(ShowThreadActivity.class).setup().get();
    }

    @Test
    public void threadButtonsTurnPagesAndLastStaysOnLast() {
        ShowThreadActivity t = thread("http://board.example/forum/5-10-1");
        WebView wb = t.findViewById(R.id.webView10);
        // The thread page stays invisible until getMaxPage answers. Then a style script is
        // injected and the page is shown.
        assertEquals(View.INVISIBLE, wb.getVisibility());
        finished(wb, "http://board.example/forum/5-10-1");
        assertTrue(last(wb).contains("Android.getMaxPage"));
        call(wb, "getMaxPage", 3);
        assertTrue(last(wb).contains("$('head').append(style)"));
        assertEquals(View.VISIBLE, wb.getVisibility());

        // button5 steps from page 1 to 2 and button6 steps back. On page 1, button6 sends nothing.
        t.findViewById(R.id.button5).performClick();
        assertEquals("http://board.example/forum/5-10-2", last(wb));
        t.findViewById(R.id.button6).performClick();
        assertEquals("http://board.example/forum/5-10-1", last(wb));
        int sent = loaded(wb).size();
        t.findViewById(R.id.button6).performClick();
        assertEquals(sent, loaded(wb).size());

        // button4 jumps to the last page (3) and button3 to the first. Pressing button4 again on
        // page 3 stays on page 3.
        t.findViewById(R.id.button4).performClick();
        assertEquals("http://board.example/forum/5-10-3", last(wb));
        finished(wb, "http://board.example/forum/5-10-3");
        // The page count is not asked for again after a later page finishes; the known maximum is
        // kept.
        assertFalse(last(wb).contains("getMaxPage"));
        assertEquals(View.VISIBLE, wb.getVisibility());
        t.findViewById(R.id.button4).performClick();
        assertEquals("http://board.example/forum/5-10-3", last(wb));
        t.findViewById(R.id.button3).performClick();
        assertEquals("http://board.example/forum/5-10-1", last(wb));
    }

    @Test
    public void outsideLinksGoToAnotherAppAndForumLinksStay() {
        ShowThreadActivity t = thread("http://board.example/forum/5-10-1");
        WebView wb = t.findViewById(R.id.webView10);
        WebViewClient client = shadowOf(wb).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(wb, "http://www.board.example/forum/5-10-2"));
        assertEquals("http://www.board.example/forum/5-10-2", last(wb));
        assertNull(shadowOf(t).getNextStartedActivity());

        // Other hosts start ACTION_VIEW with the link while the WebView keeps its page.
        assertTrue(client.shouldOverrideUrlLoading(wb, "https://other.example/page"));
        Intent view = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/page", view.getDataString());
        assertEquals("http://www.board.example/forum/5-10-2", last(wb));

        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
        // resolves the intent. openLink swallows it and still returns true, so nothing is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(wb, "https://other.example/page"));
        assertNull(shadowOf(t).getNextStartedActivity());
    }
}
