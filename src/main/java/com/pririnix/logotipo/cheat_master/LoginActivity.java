/*
 * Signs the user in to the forum through a WebView that loads the site's page behind the native
 * form. After each forum page finishes, MyWebViewClient runs a script that hands the html of the
 * page's nofollow link to JavaScriptInterface.checkLogin. Text holding "Забыл пароль" means logged
 * out, so the form is shown; any other text is kept in nickName and the activity closes. Tapping
 * the button fills the site's own user and password inputs and clicks its submit button, which
 * loads a new page and starts the check again.
 */
package com.pririnix.logotipo.cheat_master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity {
    /** The html of the site's nick link, set once the site shows the user logged in. */
    static String nickName;
    private WebView wb;
    private ProgressBar loader;
    private EditText textLogin, textPassword;
    private Button go;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.setTitle("Вход");
        textLogin = (EditText) findViewById(R.id.editText7);
        textPassword = (EditText) findViewById(R.id.editText8);
        go = (Button) findViewById(R.id.button7);
        loader = (ProgressBar) findViewById(R.id.progressBar7);
        wb = (WebView) findViewById(R.id.webView11);
        // The client is set before the first load so that onPageFinished runs for it and link taps
        // go through MyProfile.openLink.
        wb.setWebViewClient(new MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        // The bridge name "Android" is what the injected script calls as Android.checkLogin.
        wb.addJavascriptInterface(new JavaScriptInterface(this), "Android");
        wb.loadUrl("http://board.example/pda");

        go.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // EditText.length() counts the typed characters, so an empty field stops here with
                // a toast and nothing is sent to the page.
                if (textLogin.length() <= 0)
                    Toast.makeText(LoginActivity.this, "Введите логин", Toast.LENGTH_SHORT).show();
                else if (textPassword.length() <= 0)
                    Toast.makeText(LoginActivity.this, "Введите пароль", Toast.LENGTH_SHORT).show();
                else {
                    // Each value is passed through NewMesActivity.escapeJs before it is placed
                    // between single quotes; LoginTest shows "it's" arriving as it\'s. The three
                    // loads run in this order, so both fields are filled before submit is clicked.
                    wb.loadUrl("javascript:$('input[name=\"user\"]').val('" + NewMesActivity.escapeJs(textLogin.getText()) + "')");
                    wb.loadUrl("javascript:$('input[name=\"password\"]').val('" + NewMesActivity.escapeJs(textPassword.getText()) + "')");
                    wb.loadUrl("javascript:$('input[name=\"password\"]').closest('form').find(':submit').click()");
                    // The button stays disabled until checkLogin finds the form again and
                    // re-enables it, so a second tap sends nothing while the site answers.
                    go.setEnabled(false);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return MyProfile.openLink(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages from other hosts get no check.
            if (url.contains("board.example")) {
                // The nofollow link marks the login state: the tests feed "Забыл пароль?" for
                // logged out and a nick such as "<b>Вася</b>" for logged in.
                wb.loadUrl("javascript:function showAndroidToast(toast) {Android.checkLogin(toast);}showAndroidToast($('a[rel=\"nofollow\"]').html());");
            }
        }
    }

    public class JavaScriptInterface {
        Context mContext;
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void checkLogin(final String loginLink) {
            // Bridge methods are not called on the UI thread, so the view changes are posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Logged out: reveal the form, which starts hidden, and drop the loader, then
                    // wait for the user.
                    if (loginLink.contains("Забыл пароль")) {
                        textLogin.setVisibility(View.VISIBLE);
                        textPassword.setVisibility(View.VISIBLE);
                        go.setVisibility(View.VISIBLE);
                        go.setEnabled(true);
                        loader.setVisibility(View.GONE);
                        return;
                    }
                    nickName = loginLink;
                    // Started by the launcher: the app goes on to MyProfile. Started by a screen
                    // that found the user logged out: that screen loads its page again.
                    if (Intent.ACTION_MAIN.equals(getIntent().getAction()))
                        startActivity(new Intent(LoginActivity.this, MyProfile.class));
                    else
                        MyProfile.currentWB.reload();
                    // Both success paths finish, so the login screen does not stay in the back
                    // stack.
                    finish();
                }
            });
        }
    }
}
