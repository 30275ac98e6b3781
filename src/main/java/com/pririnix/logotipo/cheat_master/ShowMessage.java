/*
 * Shows one private message and, when the page offers it, a reply form with a captcha. onCreate
 * hides all content views and loads the message address chosen by MyProfile.isOutMes. When the
 * page finishes, an injected script passes the message cell's HTML to sendTextMessage. That method
 * displays the message with the stored header, then asks the page whether a #snewmes element
 * exists. checkNewMes shows or removes the reply inputs; when it shows them, it requests the
 * captcha through getCapcha and DownloadImageTask. The reply button copies its two inputs into the
 * page form and clicks submit.
 */
package com.pririnix.logotipo.cheat_master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

public class ShowMessage extends AppCompatActivity {

    private WebView wb;
    private ProgressBar loader;
    private Button go;
    private View hr;
    private TextView headerText, messageText;
    private ImageView iv;
    private EditText textMes,textCapcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_message);
        hr=findViewById(R.id.view);
        loader=(ProgressBar) findViewById(R.id.progressBar);
        headerText = (TextView)findViewById(R.id.textView2);
        messageText = (TextView) findViewById(R.id.textView13);
        iv=(ImageView) findViewById(R.id.imageView2);
        go=(Button) findViewById(R.id.button);
        textCapcha=(EditText) findViewById(R.id.editText);
        textMes = (EditText) findViewById(R.id.editText2);
        // These views start INVISIBLE, so they keep their layout space but show nothing until the
        // message and reply check arrive.
        go.setVisibility(View.INVISIBLE);
        textCapcha.setVisibility(View.INVISIBLE);
        textMes.setVisibility(View.INVISIBLE);
        headerText.setMaxLines(1);
        headerText.setVisibility(View.INVISIBLE);
        hr.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.INVISIBLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        wb = (WebView) findViewById(R.id.webView4);
        wb.setWebViewClient(new MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.addJavascriptInterface(new JavaScriptInterface(this), "Android");
// The same flag selects the header in sendTextMessage, so the address and the header always come
// from the same class.
if(MyProfile.isOutMes)wb.loadUrl(ContentPMout.messageURL);
        else   wb.loadUrl(ContentPM.messageURL);

        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // The captcha is checked before the message; only the first missing one is
                    // reported, and nothing is injected.
                    if (textCapcha.length()<= 0)
                        Toast.makeText(ShowMessage.this, "Введите капчу", Toast.LENGTH_SHORT).show();
                    else if (textMes.length() <= 0)
                        Toast.makeText(ShowMessage.this, "Введите сообщение", Toast.LENGTH_SHORT).show();
                    else {
                        // Values are escaped because they go inside single-quoted script literals.
                        // Both fields are set before the submit click is injected.
                        wb.loadUrl("javascript:$('#message').val('" + escapeJs(textMes.getText()) + "')");
                        wb.loadUrl("javascript:$('#secuCode').val('" + escapeJs(textCapcha.getText()) + "')");
                        wb.loadUrl("javascript:$('#sbm').click()");
                        // The button is disabled after one submission so the same reply cannot be
                        // sent twice from this screen.
                        go.setEnabled(false);
                    }

            }
        });
        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (textCapcha.length()<= 0)
                    Toast.makeText(ShowMessage.this, "Введите капчу", Toast.LENGTH_SHORT).show();
                else if (textMes.length() <= 0)
                    Toast.makeText(ShowMessage.this, "Введите сообщение", Toast.LENGTH_SHORT).show();
                else {
                    wb.loadUrl("javascript:$('#message').val('" + escapeJs(textMes.getText()) + "')");
                    wb.loadUrl("javascript:$('#secuCode').val('" + escapeJs(textCapcha.getText()) + "')");
                    wb.loadUrl("javascript:$('#sbm').click()");
                    go.setEnabled(false);
                }
            }
        });
    }

    // Escapes user text for use inside a single-quoted JavaScript string
    private static String escapeJs(CharSequence text) {
        // Backslashes are escaped before quotes so that a quote's added backslash is not doubled
        // again; it's becomes it\'s, and line breaks become \n and \r escapes.
        return text.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return MyProfile.openLink(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Message pages match this prefix; any other page loaded in this view is not read.
            if(url.contains("board.example/index/14-"))
            {
                // Takes the inner HTML of the second matching cell (index 1). If the page has
                // fewer than two such cells, the script fails before the bridge call, and the
                // spinner stays shown.
                wb.loadUrl("javascript:var text=$('td[colspan=\"2\"]')[1].innerHTML;Android.sendTextMessage(text);");
            }
        }
    }
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Runs off the UI thread; any failure in opening or decoding yields null instead of an
         * exception.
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
            // Runs on the UI thread; a null bitmap produces only the toast, and the image view
            // keeps its previous content.
            if (result == null) {
                Toast.makeText(ShowMessage.this, "Не удалось загрузить капчу", Toast.LENGTH_SHORT).show();
                return;
            }
            int width = result.getWidth();
            int height = result.getHeight();
            // Both sides are doubled, so 120×50 becomes 240×100; with filtering off, the pixels
            // are repeated rather than blended.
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
        public void sendTextMessage(final String message){
            // Bridge calls arrive on a background thread, so all view changes are posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(MyProfile.isOutMes)
                    headerText.setText(ContentPMout.header);
                    else headerText.setText(ContentPM.header);
                    // Html.fromHtml turns the cell's markup into styled text for the TextView.
                    messageText.setText(Html.fromHtml(message));
                    loader.setVisibility(View.GONE);
                    headerText.setVisibility(View.VISIBLE);
                    hr.setVisibility(View.VISIBLE);
                    messageText.setVisibility(View.VISIBLE);
                    // The reply check is injected only after the message is shown; the page
                    // reports the result back through the bridge as a boolean.
                    wb.loadUrl("javascript:if($('#snewmes').length>0)Android.checkNewMes(true);else Android.checkNewMes(false);");
                }
            });
        }

        @JavascriptInterface
        public void checkNewMes(boolean hasReplyForm){
           // When the page has a reply form, the inputs are shown and the captcha is requested;
           // otherwise they are set to GONE, so their space collapses.
           if(hasReplyForm)
            runOnUiThread(new Runnable() {
                @Override
               public void run() {
                    wb.loadUrl("javascript:Android.getCapcha($('#secuImg').attr(\"src\"));");
                    textCapcha.setVisibility(View.VISIBLE);
                    textMes.setVisibility(View.VISIBLE);
                    go.setVisibility(View.VISIBLE);
                }
            });
           else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textCapcha.setVisibility(View.GONE);
                    textMes.setVisibility(View.GONE);
                    go.setVisibility(View.GONE);
                }
            });

        }

        @JavascriptInterface
        public void getCapcha(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new DownloadImageTask(iv).execute(url);
                }
            });
        }
    }

}
