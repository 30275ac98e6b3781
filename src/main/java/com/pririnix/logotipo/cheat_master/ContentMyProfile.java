/*
 * Fills a set of profile TextViews by scraping board pages in a WebView rather than calling an
 * API. onCreateView hides the fields, shows a spinner and loads the board's start page.
 * MyWebViewClient then injects JavaScript that calls back into JavaScriptInterface under the name
 * Android. checkLogin either opens LoginActivity or navigates to the profile page, and that page's
 * load triggers a second injection that hands the scraped values to getInfoProfile. These
 * callbacks arrive off the UI thread, so every view change is posted with runOnUiThread, and the
 * views must already be bound by onCreateView.
 */
package com.pririnix.logotipo.cheat_master;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class ContentMyProfile extends Fragment {
    /**
     * Shared by onCreateView, the client's page-finished injections and the interface's posted
     * navigation, so all of them act on this one WebView.
     */
    private WebView wb;
    private TextView nickText;
    private TextView rankText;
    private TextView groupText;
    private TextView awardsText;
    private TextView reputationText;
    private TextView warningsText;
    private TextView nameText;
    private TextView regDateText;
    private TextView lastLoginText;
    private TextView emailText;
    /**
     * Shown until getInfoProfile has filled the fields, then set to GONE so it no longer takes
     * space.
     */
    private ProgressBar loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_mypofile, container, false);
        loader = (ProgressBar) rootView.findViewById(R.id.progressBar3);
        nickText =(TextView) rootView.findViewById(R.id.textView3);
        rankText=(TextView) rootView.findViewById(R.id.textView4);
        groupText=(TextView) rootView.findViewById(R.id.textView5);
        awardsText=(TextView) rootView.findViewById(R.id.textView6);
        reputationText=(TextView) rootView.findViewById(R.id.textView7);
        warningsText=(TextView) rootView.findViewById(R.id.textView8);
        nameText=(TextView) rootView.findViewById(R.id.textView9);
        regDateText=(TextView) rootView.findViewById(R.id.textView10);
        lastLoginText=(TextView) rootView.findViewById(R.id.textView11);
        emailText=(TextView) rootView.findViewById(R.id.textView12);
        // The fields start INVISIBLE rather than GONE, so they keep their layout space and the
        // screen does not shift when getInfoProfile reveals them together.
        nickText.setVisibility(View.INVISIBLE);
        rankText.setVisibility(View.INVISIBLE);
        groupText.setVisibility(View.INVISIBLE);
        awardsText.setVisibility(View.INVISIBLE);
        reputationText.setVisibility(View.INVISIBLE);
        warningsText.setVisibility(View.INVISIBLE);
        nameText.setVisibility(View.INVISIBLE);
        regDateText.setVisibility(View.INVISIBLE);
        lastLoginText.setVisibility(View.INVISIBLE);
        emailText.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        wb=(WebView)rootView.findViewById(R.id.webView2);
        // Stores this WebView in the static MyProfile.currentWB, replacing whatever WebView an
        // earlier fragment stored there.
        MyProfile.currentWB=wb;
        wb.setWebViewClient(new MyWebViewClient());
        // JavaScript and DOM storage must be on for the injected javascript: snippets, which rely
        // on the page's $ function, to run at all.
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        // Registered before loadUrl so that the first finished page can already reach
        // Android.checkLogin.
        wb.addJavascriptInterface(new JavaScriptInterface(getActivity()), "Android");
        wb.loadUrl("http://board.example/pda");
        return rootView;
    }
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isBoardUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }
        /**
         * Accepts only http or https on the board host or one of its subdomains. The leading dot
         * in the suffix test means a host that merely ends in the same letters without a dot
         * fails, and a scheme such as mailto fails the first test.
         */
        private boolean isBoardUrl(String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null
                    && (host.equalsIgnoreCase("board.example") || host.toLowerCase().endsWith(".board.example"));
        }
        @Override
        public void onPageFinished(WebView view, String url){
            if (url.contains("board.example/index/8")){
                // Each argument is one space-separated token at a fixed index in a page block; for
                // example, a block reading 'a b c d' gives 'b' for split(' ')[1]. The two dates
                // join three tokens with no separator, and the email is the second line of its
                // block.
                wb.loadUrl("javascript:Android.getInfoProfile($('#block1').text().split(' ')[5],$('#block2').text().split(' ')[1],$('#block25').text().split(' ')[2],$('#block25').text().split(' ')[6],$('#block3').text().split(' ')[1],$('#block5').text().split(' ')[1],$('#block8').text().split(' ')[2]+$('#block8').text().split(' ')[3]+$('#block8').text().split(' ')[4],$('#block9').text().split(' ')[2]+$('#block9').text().split(' ')[3]+$('#block9').text().split(' ')[4],$('#block11').text().split('\\n')[1])");
            }
            else if(url.contains("board.example")){
                // Every other board page passes the HTML of its first nofollow link to checkLogin,
                // which uses it to decide whether the user is logged in.
                wb.loadUrl("javascript:function showAndroidToast(toast) {Android.checkLogin(toast);}showAndroidToast($('a[rel=\"nofollow\"]').html());");
            }
        }

    }
    /**
     * Page scripts call these methods as Android.*. The WebView runs them on a background thread,
     * so each method posts its view or navigation work to the activity.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void checkLogin(final String loginLink){
            final Activity activity = getActivity();
            // getActivity returns null once the fragment is detached, so a callback that arrives
            // late does nothing.
            if (activity == null) return;
            if (loginLink.contains("Забыл пароль")){
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // loadUrl must run on the UI thread, so it is posted rather than called
                        // from this background callback.
                        wb.loadUrl("http://board.example/index/8");
                    }
                });
            }
        }
        @JavascriptInterface
        public String showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            return toast;
        }
        @JavascriptInterface
        public void getInfoProfile( final String rank, final String group, final String awards, final String reputation, final String warnings, final String name, final String regDate,final String lastLogin, final String email){
            final Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    nickText.setText("Ник: " + Html.fromHtml(LoginActivity.nickName));
                    rankText.setText("Ранг: " + rank);
                    groupText.setText("Группа: " + group);
                    awardsText.setText("Награды: " + awards);
                    reputationText.setText("Репутация: " + reputation);
                    warningsText.setText("Замечания: " + warnings);
                    nameText.setText("Имя: " + name);
                    regDateText.setText("Дата регистрации: " + regDate);
                    lastLoginText.setText("Последний вход: " + lastLogin);
                    emailText.setText("E-mail: " + email);
                    nickText.setVisibility(View.VISIBLE);
                    rankText.setVisibility(View.VISIBLE);
                    groupText.setVisibility(View.VISIBLE);
                    awardsText.setVisibility(View.VISIBLE);
                    reputationText.setVisibility(View.VISIBLE);
                    warningsText.setVisibility(View.VISIBLE);
                    nameText.setVisibility(View.VISIBLE);
                    regDateText.setVisibility(View.VISIBLE);
                    lastLoginText.setVisibility(View.VISIBLE);
                    emailText.setVisibility(View.VISIBLE);
                    // The spinner is removed only after every field has its text and has been made
                    // visible in the same posted run.
                    loader.setVisibility(View.GONE);
                }
            });
        }
    }
}
