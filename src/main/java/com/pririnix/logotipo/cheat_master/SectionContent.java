/*
 * Lists a forum section's subforums by reading them from the section page loaded in a WebView.
 * After the page loads, an injected script collects the text of links with class "forum" and
 * passes it to getForumList. getForumList fills the ListView, then injects a second script that
 * collects the same links' href values for getlistLink. Tapping a row stores the link at that
 * row's position in subsectionUri and replaces this fragment with SubsectionContent.
 */
package com.pririnix.logotipo.cheat_master;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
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

public class SectionContent extends Fragment
{
    private WebView wb;
    private ProgressBar loader;
    private ListView list;
    private String linkForum[];
    static String subsectionUri;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.content_section, container, false);
        list = (ListView) rootView.findViewById(R.id.listView4);
        loader=(ProgressBar) rootView.findViewById(R.id.progressBar6);
        wb=(WebView) rootView.findViewById(R.id.webView7);
        // The client and the bridge are set before loading, so the first finished page already
        // starts the reading step.
        wb.setWebViewClient(new MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.addJavascriptInterface(new JavaScriptInterface(getActivity()), "Android");
        wb.loadUrl(ForumContent.sectionUri);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // Links arrive only after the names, through the second script, so a tap before
                // getlistLink has run is ignored instead of indexing a null array.
                if (linkForum == null) return;
                // Names and links come from the same selector in the same document order, so row n
                // matches link n. The value is stored in a static field before the fragment is
                // replaced.
                subsectionUri=linkForum[position];
                Fragment fragment = new SubsectionContent();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                MyProfile.forumStep=2;
            }
        });
return rootView;
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return MyProfile.openLink(view, url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            if(url.contains("board.example/forum"))
            {
                // Each name is followed by ';', so two subforums give a string such as
                // "News;Help;".
                wb.loadUrl("javascript:var text='';$('a[class=\"forum\"]').each( function( index, element) {text+=$( element).text();text+=';'})[1];Android.getForumList(text);");
            }
            else  if(url.contains("board.example/")){
            }
        }
    }
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getlistLink(String linkList){
            // Bridge methods run on a WebView background thread and can arrive after the fragment
            // is detached; a null activity then drops the call.
            final Activity activity = getActivity();
            if (activity == null) return;
           // The link array is assigned on the bridge thread, before the UI runnable is posted.
           linkForum=linkList.split(";");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wb.loadUrl("http://board.example/pda");
                }
            });
        }

        @JavascriptInterface
        public void getForumList(String forums) {
            final Activity activity = getActivity();
            if (activity == null) return;
            // String.split drops trailing empty strings, so "News;Help;" gives two rows; an empty
            // string gives one empty row.
            final String[] forum = forums.split(";");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter and views may only be touched on the UI thread, which is why
                    // this runs inside runOnUiThread.
                    ArrayAdapter<String> adapter=new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,forum);
                    list.setAdapter(adapter);
                    loader.setVisibility(View.GONE);
                    // Links are requested only after the list is shown, which keeps the two
                    // reading steps in a fixed order.
                    wb.loadUrl("javascript:var text='';$('a[class=\"forum\"]').each( function( index, element) {text+=$( element).attr('href');text+=';'})[1];Android.getlistLink(text);");
                }
            });
        }
    }
}
