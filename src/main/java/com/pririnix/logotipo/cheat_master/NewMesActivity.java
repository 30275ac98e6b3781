/*
 * Composes and sends a private message on the forum by driving the forum's own web form in a
 * WebView. onCreate loads the compose page. When that page finishes, MyWebViewClient shows the
 * send button and injects a script that passes the captcha image address back through the
 * "Android" bridge to getCapcha. getCapcha starts DownloadImageTask, which shows the captcha at
 * double size. The send button checks the four inputs, copies them into the page's form fields by
 * element id after escapeJs, and then clicks the page's submit control.
 */
package com.pririnix.logotipo.cheat_master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class NewMesActivity extends AppCompatActivity {

    private WebView wb;
    private ImageView iv;
    private ProgressBar loader;
    private EditText textCapcha,textTheme,textMessage,textIncomer;
    private Button go;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_mes);
        this.setTitle("Новое сообщение");
        textCapcha = (EditText) findViewById(R.id.editText4);
        textTheme = (EditText) findViewById(R.id.editText3);
        textMessage = (EditText) findViewById(R.id.editText5);
        textIncomer = (EditText) findViewById(R.id.editText6);
        go = (Button) findViewById(R.id.button2);
        iv=(ImageView) findViewById(R.id.imageView3);
        loader=(ProgressBar) findViewById(R.id.progressBar4);
        wb = (WebView) findViewById(R.id.webView5);
        // The client is set before loadUrl so that the first page's onPageFinished already reaches
        // MyWebViewClient.
        wb.setWebViewClient(new MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        // The bridge is registered before loading so that the injected script can call
        // Android.getCapcha; JavaScript must be enabled both for that call and for the jQuery
        // lookups the injected scripts use.
        wb.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        wb.loadUrl("http://board.example/index/14-0-0-1");

        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // The fields are checked in the order captcha, message, subject, recipient;
                    // only the first empty one is reported, and nothing is sent to the page.
                    if (textCapcha.length()<= 0)
                        Toast.makeText(NewMesActivity.this, "Введите капчу", Toast.LENGTH_SHORT).show();
                    else if (textMessage.length() <= 0)
                        Toast.makeText(NewMesActivity.this, "Введите сообщение", Toast.LENGTH_SHORT).show();
                    else if (textTheme.length() <= 0)
                        Toast.makeText(NewMesActivity.this, "Введите тему", Toast.LENGTH_SHORT).show();
                    else if (textIncomer.length() <= 0)
                        Toast.makeText(NewMesActivity.this, "Введите ник получателя", Toast.LENGTH_SHORT).show();
                    else {
                        // Each value is escaped because it is spliced into a single-quoted script
                        // literal. All four fields are filled before the submit click is injected,
                        // so the click sees them set.
                        wb.loadUrl("javascript:$('#PMtoUser').val('" + escapeJs(textIncomer.getText()) + "')");
                        wb.loadUrl("javascript:$('#pmSubject').val('" + escapeJs(textTheme.getText()) + "')");
                        wb.loadUrl("javascript:$('#message').val('" + escapeJs(textMessage.getText()) + "')");
                        wb.loadUrl("javascript:$('#secuCode').val('" + escapeJs(textCapcha.getText()) + "')");
                        wb.loadUrl("javascript:$('#sbm').click()");
                        // The button is disabled right after submitting to block a second send of
                        // the same form; nothing in this class enables it again.
                        go.setEnabled(false);
                    }
            }
        });
    }

    // Escapes user text for use inside a single-quoted JavaScript string
    static String escapeJs(CharSequence text) {
        // Backslashes are doubled first: if quotes were escaped first, their added backslash would
        // be doubled as well, turning it's into it\\'s, which ends the literal early. In this
        // order it's becomes it\'s. Raw line breaks would also break the literal, so they become
        // \n and \r.
        return text.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Downloads one image off the UI thread and shows it in the given view at twice its size.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Returns null when opening or decoding fails; the stack trace is printed and no exception
         * leaves the task.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the UI thread, so the toast and view update are allowed here;
            // a null bitmap ends with the toast only.
            if (result == null) {
                Toast.makeText(NewMesActivity.this, "Не удалось загрузить капчу", Toast.LENGTH_SHORT).show();
                return;
            }
            int width = result.getWidth();
            int height = result.getHeight();
            // Each side is doubled, so a 100×40 captcha becomes 200×80; passing false turns off
            // filtering, so pixels are repeated rather than blended.
            width = width * 2;
            height = height * 2;
            Bitmap bitmapScale = Bitmap.createScaledBitmap(result, width, height, false);
            // To show bitmap in imageView
            bmImage.setImageBitmap(bitmapScale);
        }
    }
    public class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void getCapcha(String url) {
            // Called by the injected page script with the src attribute of the #secuImg element.
            new DownloadImageTask(iv).execute(url);
        }
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return MyProfile.openLink(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the compose page shows the button, hides the spinner and requests the captcha;
            // other pages that finish loading in this view are left alone.
            if(url.contains("board.example/index/14-0-0-1")){
                go.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
                wb.loadUrl("javascript:Android.getCapcha($('#secuImg').attr(\"src\"));");
            }}
    }
}
