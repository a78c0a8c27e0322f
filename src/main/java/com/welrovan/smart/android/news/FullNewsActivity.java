/*
 * Opens a news document's article in a full-screen WebView, with the URL and title handed over as
 * intent extras by openNews.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrovan.smart.android.news.model.Document;

/**
 * Shows one news document's full article in a WebView.
 */
public class FullNewsActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public static void openNews(Activity activity, Document doc) {
        // Only the URL and title strings cross to the new activity, so the Document itself never
        // has to be put into the intent.
        activity.startActivity(new Intent(activity, FullNewsActivity.class)
                .putExtra(EXTRA_URL, doc.getUrl())
                .putExtra(EXTRA_TITLE, doc.getTitle()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The WebView is built in code and becomes the whole content view, so no layout resource
        // is needed.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of handing off to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
