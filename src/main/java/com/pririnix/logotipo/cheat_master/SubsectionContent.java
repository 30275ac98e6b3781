/*
 * Lists the threads of one forum subsection. It loads the subsection page given by
 * SectionContent.subsectionUri in a WebView and scrapes it with injected scripts that call back
 * through a JavaScript bridge. Each finished page runs a chain: the texts of the .forum elements
 * go to getForumList, which adds the names to the list; the hrefs of the same elements then go to
 * getlistLink, which stores the links and asks for the page count, delivered to getMaxPage.
 * Scrolling to the bottom loads the next subsection page, and tapping a name stores its link in
 * the static ThreadUri before opening ShowThreadActivity, which reads it.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class SubsectionContent extends Fragment {

    private WebView wb;
    private int pageMax=0;
    /**
     * Number of the last subsection page requested; page 1 is the one loaded on creation.
     */
    private int countPage = 1;
    private ListView list;
    /**
     * Thread addresses in the same order as threadName. It is filled from the bridge thread, hence
     * the synchronized list.
     */
    private List<String> threadLinks;
    /**
     * Names shown in the list, in page order. The adapter reads this list directly, so it is
     * changed only on the UI thread.
     */
    final ArrayList<String> threadName = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Address of the tapped thread, handed to ShowThreadActivity through this static field.
     */
    static String ThreadUri;
    /**
     * True from the moment a further page is requested until its names have been added, so
     * repeated scroll events request that page only once.
     */
    private boolean loadLock = false;

    public SubsectionContent() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.subsection_content, container, false);
        list = (ListView) rootView.findViewById(R.id.listView5);
        threadLinks = Collections.synchronizedList(new ArrayList<String>());
        wb = (WebView) rootView.findViewById(R.id.webView9);
        // тут нужно установить для wb webViewClient и разрешить
            // выполнение JavaScript
        wb.setWebViewClient(new MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        wb.addJavascriptInterface(new JavaScriptInterface(getActivity()), "Android");

        wb.loadUrl(SectionContent.subsectionUri);

        adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_list_item_1, threadName);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // Names are added before their links arrive, so a tap on a name whose link is not
                // stored yet is ignored.
                if (position >= threadLinks.size()) return;
                ThreadUri=threadLinks.get(position);
                System.out.println(ThreadUri);
                Intent intent = new Intent( getActivity(), ShowThreadActivity.class);
                startActivity(intent);
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // True when the last item is on screen, including an empty list where all three
                // counts are 0.
                boolean loadMore =
                        firstVisibleItem + visibleItemCount == totalItemCount;

                // For example, with countPage 1 and pageMax 3, reaching the bottom locks loading
                // and requests the address with '-0-2' appended. Nothing more is requested before
                // getForumList clears the lock.
                if(loadMore && (countPage <pageMax)&& !loadLock) {
                    loadLock = true;
                    countPage++;
                    wb.loadUrl(SectionContent.subsectionUri + "-0-" + countPage);
                }
            }
        });

        return rootView;
    }

    // класс WebViewClient следует определить для предотвращения
    // открывания дополнительного окна для загрузки страниц

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (isForumUri(uri)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        private boolean isForumUri(Uri uri) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null
                    && (host.equalsIgnoreCase("board.example") || host.toLowerCase().endsWith(".board.example"));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("ARUUUUUUUUUUU: " + url);
            if (url.contains("board.example/forum")) {
                // внедряем JavaScript для списка форумов
                // и вызываем метод делегата
                wb.loadUrl("javascript:var text='';$('.forum').each( function( index, element) {text+=$( element).text();text+=';'})[1];Android.getForumList(text);");

            } else {
                if (url.contains("board.example/")) {
                }
            }
        }
    }


    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getMaxPage(int maxpage) {
            // The count only enables further pages in onScroll; nothing is loaded here.
            pageMax=maxpage;
        }

        @JavascriptInterface
        public void getlistLink(String linkList) {
            // Once the fragment is detached getActivity returns null, and the data from this
            // callback is dropped.
            final Activity activity = getActivity();
            if (activity == null) return;
            // split drops trailing empty strings, so the ';' after the last href adds no empty
            // link.
            final String[] links = linkList.split(";");
            for (int i = 0; i < links.length; i++) {
                threadLinks.add(links[i]);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count script runs after the links are stored, which ends the chain
                    // started by onPageFinished.
                    wb.loadUrl("javascript:var maxPage=0;$('a[class=\"switchDigit\"]').each(function( index, element) {maxPage=parseInt($(element).text());});Android.getMaxPage(maxPage);");

                }
            });
        }

        @JavascriptInterface
        public void getForumList(String forums)
        {
            final Activity activity = getActivity();
            if (activity == null) return;
            // An empty text still yields one element, so it adds a single empty name.
            final String[] forum = forums.split(";");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < forum.length; i++) {
                        threadName.add(forum[i]);
                    }
                    adapter.notifyDataSetChanged();
                    // Links are requested only after the names are in the list, so threadLinks can
                    // lag behind threadName.
                    wb.loadUrl("javascript:var text='';$('.forum').each( function( index, element) {text+=$( element).attr('href');text+=';'})[1];Android.getlistLink(text);");
                    // Releases the scroll lock once the new page's names are shown.
                    loadLock = false;
                }
            });
        }
    }
}
