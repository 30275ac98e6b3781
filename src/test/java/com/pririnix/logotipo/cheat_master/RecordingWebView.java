/*
 * Records every loadUrl argument in order, then defers to ShadowWebView so getLastLoadedUrl still
 * works. Tests compare this list's size before and after an action to show nothing was sent.
 */
package com.pririnix.logotipo.cheat_master;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Test shadow (robolectric.properties): a WebView that keeps every URL and script loaded into it. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
