/*
 * Tests the inbox and outbox lists, ShowMessage with its reply form, and NewMesActivity.
 * openMessage plays a list page in order: login check, list URL, message cells, then ids.
 * ShowMessage's URL is built from the tapped row's id, ending in -0 for the inbox and -1 for the
 * outbox. Each send needs every field filled: a missing one gives a toast and loads no script. On
 * success the field values are set by scripts and #sbm is clicked last.
 */
package com.pririnix.logotipo.cheat_master;

import static com.pririnix.logotipo.cheat_master.Pages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Plays a message list page and taps a row; returns the ShowMessage that opens. */
    private static ShowMessage openMessage(MyProfile p, int item, int list, int web, String listUrl,
                                           String cells, String ids, int row) {
        // item is the drawer position. list and web are the fragment's view ids, which differ
        // between the two boxes.
        View root = select(p, item).getView();
        WebView wb = root.findViewById(web);
        finished(wb, "http://board.example/pda");
        // Any text without "Забыл пароль" counts as logged in, so the fragment moves on to
        // listUrl.
        call(wb, "checkLogin", "Вася");
        assertEquals(listUrl, last(wb));
        finished(wb, listUrl);
        call(wb, "getMessageList", cells);
        assertTrue(last(wb).contains("Android.getIDList"));
        ListView messages = root.findViewById(list);
        tap(messages, row);
        // The tap came before the ids, so nothing started.
        assertNull(shadowOf(p).getNextStartedActivity());
        call(wb, "getIDList", ids);
        // There is one row per id.
        assertEquals(ids.split(";").length, messages.getAdapter().getCount());
        // The row map's "string" value joins sender and subject: "Петя" + "Привет".
        assertEquals("ПетяПривет", ((Map<?, ?>) messages.getAdapter().getItem(0)).get("string"));
        tap(messages, row);
        return started(p, ShowMessage.class);
    }

    @Test
    public void inboxRowOpensMessageAndReplyIsSent() {
        ShowMessage m = openMessage(profile(), 1, R.id.listView, R.id.webView3, "http://board.example/index/14",
                "Петя;Привет;01.12.2026;Маша;Вопрос;02.12.2026;", "101;102;", 1);
        WebView wb = m.findViewById(R.id.webView4);
        // Row 1 has id 102, giving index/14-102-0.
        assertEquals("http://board.example/index/14-102-0", last(wb));
        finished(wb, last(wb));
        assertTrue(last(wb).contains("Android.sendTextMessage"));
        call(wb, "sendTextMessage", "<b>Как дела?</b>");
        // The header shows the tapped row's subject, "Вопрос" from row 1. The body shows the
        // message text without its tags.
        assertEquals("Вопрос", ((TextView) m.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Как дела?", ((TextView) m.findViewById(R.id.textView13)).getText().toString());
        // checkNewMes(true) leads to the captcha request and shows the reply field.
        call(wb, "checkNewMes", true);
        assertTrue(last(wb).contains("Android.getCapcha"));
        EditText capcha = m.findViewById(R.id.editText);
        EditText text = m.findViewById(R.id.editText2);
        assertEquals(View.VISIBLE, text.getVisibility());

        int sent = loaded(wb).size();
        text.setText("Хорошо");
        m.findViewById(R.id.button).performClick();
        // Without a captcha there is a toast and nothing is loaded.
        assertEquals("Введите капчу", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, loaded(wb).size());
        capcha.setText("4711");
        m.findViewById(R.id.button).performClick();
        // Field scripts run first and the submit click comes last.
        assertTrue(loaded(wb).contains("javascript:$('#message').val('Хорошо')"));
        assertTrue(loaded(wb).contains("javascript:$('#secuCode').val('4711')"));
        assertEquals("javascript:$('#sbm').click()", last(wb));
    }

    @Test
    public void outboxRowOpensOutboxMessage() {
        ShowMessage m = openMessage(profile(), 2, R.id.listView2, R.id.webView8, "http://board.example/index/14-0-1",
                "Петя;Привет;01.12.2026;Маша;Вопрос;", "101;", 0);
        WebView wb = m.findViewById(R.id.webView4);
        assertEquals("http://board.example/index/14-101-1", last(wb));
        finished(wb, last(wb));
        call(wb, "sendTextMessage", "Ответ");
        // The outbox header comes from the outbox's own row 0, whose subject is "Привет".
        assertEquals("Привет", ((TextView) m.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void newMessageShowsCapchaChecksFieldsAndSends() throws Exception {
        MyProfile p = profile();
        select(p, 3);
        NewMesActivity n = started(p, NewMesActivity.class);
        WebView wb = n.findViewById(R.id.webView5);
        assertEquals("http://board.example/index/14-0-0-1", last(wb));
        finished(wb, last(wb));
        assertEquals(View.VISIBLE, n.findViewById(R.id.button2).getVisibility());
        // A link to another host goes out as ACTION_VIEW and is never loaded into the WebView.
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(n).getNextStartedActivity().getDataString());
        assertFalse(loaded(wb).contains("https://other.example/page"));

        File png = folder.newFile("secu.png");
        // A real 40x16 PNG on disk gives the captcha loader an image it can decode from a file
        // URI.
        ImageIO.write(new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        // AsyncTask work runs on the calling thread inside call, and idle then delivers its result
        // to the ImageView.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        call(wb, "getCapcha", png.toURI().toString());
        idle();
        assertNotNull(((ImageView) n.findViewById(R.id.imageView3)).getDrawable());

        ((EditText) n.findViewById(R.id.editText4)).setText("4711");
        ((EditText) n.findViewById(R.id.editText5)).setText("Привет");
        ((EditText) n.findViewById(R.id.editText3)).setText("Тема");
        int sent = loaded(wb).size();
        n.findViewById(R.id.button2).performClick();
        // With the recipient empty, the check stops the send even though every other field is
        // filled.
        assertEquals("Введите ник получателя", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, loaded(wb).size());
        ((EditText) n.findViewById(R.id.editText6)).setText("Маша");
        n.findViewById(R.id.button2).performClick();
        assertTrue(loaded(wb).contains("javascript:$('#PMtoUser').val('Маша')"));
        assertTrue(loaded(wb).contains("javascript:$('#pmSubject').val('Тема')"));
        assertEquals("javascript:$('#sbm').click()", last(wb));
        // Send is disabled after submit, so it cannot be repeated while the page answers.
        assertFalse(n.findViewById(R.id.button2).isEnabled());
    }
}
