/*
 * Shows a list of private messages scraped from a board page and opens ShowMessage for a tapped
 * entry. As on the profile screen, the first page load runs checkLogin, which chooses between
 * LoginActivity and the message list page. When the list page finishes loading, injected
 * JavaScript sends its table cells to getMessageList. getMessageList builds the ListView rows and
 * then injects a second script that sends the row ids to getIDList. The click handler reads
 * messages and idList by position and stores the selection in the static header and messageURL
 * fields before starting ShowMessage.
 */
package com.pririnix.logotipo.cheat_master;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentPM extends Fragment {
    ListView listView;
    WebView wb;
    ProgressBar loader;
    /**
     * Static, so the values outlive this fragment instance; both are set on each tap just before
     * ShowMessage starts.
     */
    static String header;
    static String messageURL;
    /**
     * Flat cell texts from getMessageList, three entries per row. idList holds one id per row and
     * stays null until getIDList runs.
     */
    String [] messages;
    String [] idList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_pm, container, false);
        listView=(ListView) rootView.findViewById(R.id.listView);
        loader=(ProgressBar) rootView.findViewById(R.id.progressBar2);
        listView.setVisibility(View.INVISIBLE);
        loader.setVisibility(View.VISIBLE);
        String[] catnames = { "Рыжик", "Барсик", "Мурзик", "Мурка",
                "Васька", "Томасина", "Кристина", "Пушок", "Дымка", "Кузя",
                "Китти", "Масяня", "Симба" };
        // This adapter is set while the list is still invisible, and getMessageList replaces it
        // before the list is shown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, catnames);
        listView.setAdapter(adapter);
        wb=(WebView)rootView.findViewById(R.id.webView3);
        MyProfile.currentWB=wb;
        wb.setWebViewClient(new ContentPM.MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.addJavascriptInterface(new ContentPM.JavaScriptInterface(getActivity()), "Android");
        wb.loadUrl("http://board.example/pda");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View itemClicked,final int position,long id) {
                // Taps before getIDList has run are ignored, because there is no id yet to build
                // the URL from.
                if (idList == null) return;
                // Row position maps to cells position*3 through position*3+2, so the middle cell
                // becomes the header; for example, position 1 reads messages[4]. The URL uses
                // idList at the same position and ends in -0, so both scripts must list rows in
                // the same order.
                header=messages[position*3+1];
                messageURL="http://board.example/index/14-"+idList[position]+"-0";
                Intent intent=new Intent(getActivity(),
                        ShowMessage.class);
                startActivity(intent);
            }
        });
        return rootView;
    }
    /**
     * Loads any URL into this fragment's WebView, and onPageFinished then handles it by URL like
     * any other load.
     */
    public void setLinkWb(String Url){
        wb.loadUrl(Url);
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
        public void onPageFinished(WebView view, String url) {
            // On the message list page, the script joins the text of every non-empty table cell
            // with ';' and passes the result to getMessageList. Every other board page goes to the
            // login check instead.
            if (url.contains("board.example/index/14")){
                wb.loadUrl("javascript:var text=''; var i=0;$( \"#pmdform > table > tbody > tr > td\").each( function( index, element) {if($(element).text().length>0){text+=$(element).text();text+=';';i++;}})[1];Android.getMessageList(text);");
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
        public void getIDList(final String ids) {
            // Splitting '12;34;' gives ['12','34'] because String.split drops trailing empty
            // strings. The ids are row id attributes with their first three characters removed.
            idList=ids.split(";");
            System.out.println(idList[0]);
        }
        @JavascriptInterface
        public void getMessageList(final String cells) {
            final Activity activity = getActivity();
            if (activity == null) return;
            messages=cells.split(";");
            final ArrayList<HashMap<String, String>> myArrList = new ArrayList<HashMap<String, String>>();
            for(int i=0;i+2<messages.length;i+=3){
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("string", messages[i]+messages[i+1]);
                map.put("date", messages[i+2]);
                myArrList.add(map);
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    SimpleAdapter adapter = new SimpleAdapter(activity, myArrList, android.R.layout.simple_list_item_2, new String[]{"string","date"}, new int[]{android.R.id.text1,android.R.id.text2});
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    loader.setVisibility(View.GONE);
                    // Injected into the page that is already loaded, so no new onPageFinished
                    // fires; the row ids arrive later through getIDList.
                    wb.loadUrl("javascript:var text='';$( 'tbody > tr').each( function( index, element) {if($( element).attr( 'id')){text+=$( element).attr( 'id').substring(3);text+=';';}})[1];Android.getIDList(text);");
                }
            });
        }
        @JavascriptInterface
        public void checkLogin(final String loginLink){
            final Activity activity = getActivity();
            if (activity == null) return;
            if (loginLink.contains("Забыл пароль")){
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        wb.loadUrl("http://board.example/index/14");
                    }
                });
            }
        }
        @JavascriptInterface
        public String showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            return toast;
        }
    }
}
