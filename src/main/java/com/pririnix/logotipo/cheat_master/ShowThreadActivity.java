/*
 * Shows one forum thread in a WebView, one page at a time, starting from the address that
 * SubsectionContent stored in its static ThreadUri. The view stays hidden while a page loads. When
 * a forum page finishes, the client either asks the page for its highest page number through the
 * JavaScript bridge or, once that number is known, rewrites the page itself. The bridge callback
 * records the count, sets the flag and performs the same rewrite on the UI thread, so both paths
 * strip the site styling, keep only the .gDivLeft block, inject a mobile stylesheet and then
 * reveal the view. The four buttons move between pages by rebuilding the address from ThreadUri.
 */
package com.pririnix.logotipo.cheat_master;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class ShowThreadActivity extends AppCompatActivity {

    private WebView wb;
    private Button firstPage;
    private Button prePage;
    private Button nextPage;
    private Button lastPage;
    /**
     * Highest page number reported by the page script. It stays 0 until getMaxPage runs, which
     * keeps the next and last buttons inert.
     */
    private int pageMax;
    /**
     * One-based number of the page now shown, kept in step by the button handlers.
     */
    private int thisPage = 1;
    /**
     * Set once the page count has been received. From then on onPageFinished restyles pages
     * directly instead of asking for the count again.
     */
    private boolean isGetMaxPageAlready =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_thread);
        firstPage = (Button) findViewById(R.id.button3);
        prePage = (Button) findViewById(R.id.button6);
        nextPage = (Button) findViewById(R.id.button5);
        lastPage = (Button) findViewById(R.id.button4);
        wb = (WebView) findViewById(R.id.webView10);
        wb.setWebViewClient(new ShowThreadActivity.MyWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setDomStorageEnabled(true);
        // Exposes the bridge to page scripts as the global Android object, which the injected
        // count script calls as Android.getMaxPage.
        wb.addJavascriptInterface(new ShowThreadActivity.JavaScriptInterface(this), "Android");
        // Hidden until the injected restyling has run, so the raw site layout is never shown.
        wb.setVisibility(View.INVISIBLE);
        wb.loadUrl(SubsectionContent.ThreadUri);
        firstPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisPage=1;
                wb.setVisibility(View.INVISIBLE);
                // Every button drops the last character of ThreadUri and appends a page number, so
                // for an address ending in '1', page 12 gives the same address ending in '12'. The
                // base is always ThreadUri, never the current address, so multi-digit numbers do
                // not pile up.
                wb.loadUrl(SubsectionContent.ThreadUri.substring(0,SubsectionContent.ThreadUri.length()-1)+1);
            }
        });
        prePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the page at 1 rather than stepping to page 0.
                if(thisPage >1) {
                    thisPage--;
                    wb.setVisibility(View.INVISIBLE);
                    wb.loadUrl(SubsectionContent.ThreadUri.substring(0, SubsectionContent.ThreadUri.length() - 1) + thisPage);
                }
            }
        });
        nextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While pageMax is still 0 this test never passes, so the button does nothing
                // until the count arrives.
                if(thisPage <pageMax) {
                    thisPage++;
                    wb.setVisibility(View.INVISIBLE);
                    wb.loadUrl(SubsectionContent.ThreadUri.substring(0, SubsectionContent.ThreadUri.length() - 1) + thisPage);
                }
            }
        });
        lastPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a known count there is no last page to go to.
                if(pageMax <1) return;
                thisPage = pageMax;
                wb.setVisibility(View.INVISIBLE);
                wb.loadUrl(SubsectionContent.ThreadUri.substring(0, SubsectionContent.ThreadUri.length() - 1) + pageMax);
            }
        });
    }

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

        /**
         * Accepts only http or https with the exact host or a subdomain of it.
         * "forum.board.example" matches, "xboard.example" does not, and a missing scheme or
         * host fails.
         */
        private boolean isForumUri(Uri uri) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null
                    && (host.equalsIgnoreCase("board.example") || host.toLowerCase().endsWith(".board.example"));
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Only forum pages are processed; other finished loads leave the view as it is, hidden
            // if it was hidden.
            if (url.contains("board.example/forum")) {
                // The first forum page asks for the page count. The script reads each link with
                // class switchDigit and keeps the number of the last one, or 0 if there are none,
                // then passes it to getMaxPage, which also performs the restyle. These scripts use
                // $ without loading it, so they rely on the page providing jQuery.
                if(!isGetMaxPageAlready)
                    wb.loadUrl("javascript:var maxPage=0;$('a[class=\"switchDigit\"]').each(function( index, element) {maxPage=parseInt($(element).text());});Android.getMaxPage(maxPage);");

                else
                {
                    // The three scripts run in this order: stylesheets linked by the site are
                    // removed, the body is replaced by the inner HTML of the first .gDivLeft
                    // element, and a viewport tag and an inline stylesheet are appended to the
                    // head. It is the same sequence that getMaxPage runs.
                    wb.loadUrl("javascript:$(\"link\").remove();");

                    wb.loadUrl("javascript:var content = $(\".gDivLeft\").html();" +
                            "$(\"body\").empty();" +
                            "$(\"body\").html(content);");
                    wb.loadUrl("javascript:$(\"head\").append(\"<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=0.8, user-scalable=no'>\");" +
                            "var style=\"<style> .gDivRight{ padding: 14px 24px 24px; background: white; }" +
                            "  .gTable { font-family: 'Roboto', sans-serif !important; font-size: 18pt !important; border-radius: 2px; /* padding: 14px 24px 24px; */ background: #FFFFFF; box-shadow: 0 1px 6px rgba(0,0,0,0.12), 0 1px 4px rgba(0,0,0,0.12); }" +
                            "  .gTableTop { background: #9E9E9E; color: #fff; padding: 16px; font-size: 41px; font-weight: 500; }" +
                            "  .postFirst, .postRest1, .postRest2 { background: #FFFFFF; }" +
                            "  td, body { font-family: 'Roboto', sans-serif; font-size: inherit; /* font-size: 18px; */ }" +
                            "  .postTable { background: #EFEFEF; }" +
                            "  .postTdTop { background: #9E9E9E; border-bottom: none; color: rgb(255, 255, 255); padding: 8px; }" +
                            "  .posttdMessage { padding: 24px; background: #FFFFFF; }" +
                            "  input, textarea, select { box-shadow: 0 1px 6px rgba(0,0,0,0.12), 0 1px 4px rgba(0,0,0,0.12); background: #2196F3; padding: 8px 16px; font-weight: 500; font-size: 33px; font-family: Tahoma,Arial; /* padding-left: 16px; */ /* padding-right: 16px; */ border: 0; color: rgba(255, 255, 255, 0.87); }" +
                            "  .quoteMessage{ border: 1px inset; max-height: 200px; overflow: auto; }" +
                            "  .codeMessage, .quoteMessage { background: #FFFFFF; font-size: 14px; }" +
                            "  a:hover, a:active { text-decoration: none; color: #2196F3; }" +
                            "  a:link, a:visited { text-decoration: none; color: #2196F3; } .postTdTop { background: #9E9E9E; border-bottom: none; color: rgb(255, 255, 255); padding: 8px; } .posttdMessage { padding: 24px; background: #FFFFFF; }img{ max-width:40%;max-height:40%;}</style>\";" +
                            "$('head').append(style);");

                    // Revealed only after the rewrite scripts have been issued.
                    wb.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Bridge object exposed to page scripts. Its annotated methods are called on a background
     * thread, not the UI thread.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getMaxPage(int maxpage) {
            // Both fields are written on the bridge thread and read by onPageFinished and the
            // button handlers on the UI thread.
            pageMax = maxpage;
            isGetMaxPageAlready = true;
            // A WebView may only be touched from the UI thread, so the rewrite is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wb.loadUrl("javascript:$(\"link\").remove();");

                    wb.loadUrl("javascript:var content = $(\".gDivLeft\").html();" +
                            "$(\"body\").empty();" +
                            "$(\"body\").html(content);");
                    wb.loadUrl("javascript:$(\"head\").append(\"<meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=0.8, user-scalable=no'>\");" +
                            "var style=\"<style> .gDivRight{ padding: 14px 24px 24px; background: white; }" +
                            "  .gTable { font-family: 'Roboto', sans-serif !important; font-size: 18pt !important; border-radius: 2px; /* padding: 14px 24px 24px; */ background: #FFFFFF; box-shadow: 0 1px 6px rgba(0,0,0,0.12), 0 1px 4px rgba(0,0,0,0.12); }" +
                            "  .gTableTop { background: #9E9E9E; color: #fff; padding: 16px; font-size: 41px; font-weight: 500; }" +
                            "  .postFirst, .postRest1, .postRest2 { background: #FFFFFF; }" +
                            "  td, body { font-family: 'Roboto', sans-serif; font-size: inherit; /* font-size: 18px; */ }" +
                            "  .postTable { background: #EFEFEF; }" +
                            "  .postTdTop { background: #9E9E9E; border-bottom: none; color: rgb(255, 255, 255); padding: 8px; }" +
                            "  .posttdMessage { padding: 24px; background: #FFFFFF; }" +
                            "  input, textarea, select { box-shadow: 0 1px 6px rgba(0,0,0,0.12), 0 1px 4px rgba(0,0,0,0.12); background: #2196F3; padding: 8px 16px; font-weight: 500; font-size: 33px; font-family: Tahoma,Arial; /* padding-left: 16px; */ /* padding-right: 16px; */ border: 0; color: rgba(255, 255, 255, 0.87); }" +
                            "  .quoteMessage{ border: 1px inset; max-height: 200px; overflow: auto; }" +
                            "  .codeMessage, .quoteMessage { background: #FFFFFF; font-size: 14px; }" +
                            "  a:hover, a:active { text-decoration: none; color: #2196F3; }" +
                            "  a:link, a:visited { text-decoration: none; color: #2196F3; } .postTdTop { background: #9E9E9E; border-bottom: none; color: rgb(255, 255, 255); padding: 8px; } .posttdMessage { padding: 24px; background: #FFFFFF; }img{ max-width:40%;max-height:40%;}</style>\";" +
                            "$('head').append(style);");

                    // Shown only after the count is stored, so the next and last buttons work from
                    // the first visible page.
                    wb.setVisibility(View.VISIBLE);
                }
            });


        }


    }
}
