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
    private WebView wb;
    private TextView textView;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    private TextView textView7;
    private TextView textView8;
    private TextView textView9;
    private TextView textView10;
    private ProgressBar loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_mypofile, container, false);
        loader = (ProgressBar) rootView.findViewById(R.id.progressBar3);
        textView =(TextView) rootView.findViewById(R.id.textView3);
        textView2=(TextView) rootView.findViewById(R.id.textView4);
        textView3=(TextView) rootView.findViewById(R.id.textView5);
        textView4=(TextView) rootView.findViewById(R.id.textView6);
        textView5=(TextView) rootView.findViewById(R.id.textView7);
        textView6=(TextView) rootView.findViewById(R.id.textView8);
        textView7=(TextView) rootView.findViewById(R.id.textView9);
        textView8=(TextView) rootView.findViewById(R.id.textView10);
        textView9=(TextView) rootView.findViewById(R.id.textView11);
        textView10=(TextView) rootView.findViewById(R.id.textView12);
        textView.setVisibility(View.INVISIBLE);
        textView2.setVisibility(View.INVISIBLE);
        textView3.setVisibility(View.INVISIBLE);
        textView4.setVisibility(View.INVISIBLE);
        textView5.setVisibility(View.INVISIBLE);
        textView6.setVisibility(View.INVISIBLE);
        textView7.setVisibility(View.INVISIBLE);
        textView8.setVisibility(View.INVISIBLE);
        textView9.setVisibility(View.INVISIBLE);
        textView10.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        wb=(WebView)rootView.findViewById(R.id.webView2);
        MyProfile.currentWB=wb;
        wb.setWebViewClient(new MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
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
                wb.loadUrl("javascript:Android.getInfoProfile($('#block1').text().split(' ')[5],$('#block2').text().split(' ')[1],$('#block25').text().split(' ')[2],$('#block25').text().split(' ')[6],$('#block3').text().split(' ')[1],$('#block5').text().split(' ')[1],$('#block8').text().split(' ')[2]+$('#block8').text().split(' ')[3]+$('#block8').text().split(' ')[4],$('#block9').text().split(' ')[2]+$('#block9').text().split(' ')[3]+$('#block9').text().split(' ')[4],$('#block11').text().split('\\n')[1])");
            }
            else if(url.contains("board.example")){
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
        public void checkLogin(final String toast){
            final Activity activity = getActivity();
            if (activity == null) return;
            if (toast.contains("Забыл пароль")){
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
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
        public void getInfoProfile( final String rang, final String group, final String nagr, final String rep, final String banan, final String name, final String dataReg,final String dataLogin, final String eMail){
            final Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    textView.setText("Ник: " + Html.fromHtml(LoginActivity.nickName));
                    textView2.setText("Ранг: " + rang);
                    textView3.setText("Группа: " + group);
                    textView4.setText("Награды: " + nagr);
                    textView5.setText("Репутация: " + rep);
                    textView6.setText("Замечания: " + banan);
                    textView7.setText("Имя: " + name);
                    textView8.setText("Дата регистрации: " + dataReg);
                    textView9.setText("Последний вход: " + dataLogin);
                    textView10.setText("E-mail: " + eMail);
                    textView.setVisibility(View.VISIBLE);
                    textView2.setVisibility(View.VISIBLE);
                    textView3.setVisibility(View.VISIBLE);
                    textView4.setVisibility(View.VISIBLE);
                    textView5.setVisibility(View.VISIBLE);
                    textView6.setVisibility(View.VISIBLE);
                    textView7.setVisibility(View.VISIBLE);
                    textView8.setVisibility(View.VISIBLE);
                    textView9.setVisibility(View.VISIBLE);
                    textView10.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                }
            });
        }
    }
}
