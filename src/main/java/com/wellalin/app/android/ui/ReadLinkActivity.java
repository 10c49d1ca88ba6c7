/*
 * Shows the web page linked from a feed entry. The entry comes from the "KEY" extra, its title
 * goes in the header and its link is loaded into a WebView. A progress bar stays visible while the
 * page loads, and the back label closes the screen.
 */
package com.wellalin.app.android.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Entry;

public class ReadLinkActivity extends FragmentActivity implements View.OnClickListener {
    protected TextView titleView;
    private Entry entry;
    private WebView webView;
    private TextView backView;
    private TextView rightView;
    private ProgressBar progressBar;

    public void bindViews() {
        titleView = (TextView) findViewById(R.id.ab_title);

        backView = (TextView) findViewById(R.id.action_left);
        backView.setVisibility(View.VISIBLE);
        backView.setText(getString(R.string.back_action));

        rightView = (TextView) findViewById(R.id.action_right);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // JavaScript and plugins are enabled. Wide viewport plus overview mode lays the page out
        // at its own width and zooms it out to fit the screen.
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The client drives the progress bar. It is shown when a page starts and hidden at the
        // first visible commit or at finish, whichever comes first. onPageCommitVisible is only
        // called on API 23 and later, so earlier devices rely on onPageFinished.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v == backView)
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_read_link);
        bindViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            entry = (Entry) extras.getSerializable("KEY");
        // Title and URL both come from the entry read above.
        titleView.setText(entry.getTitle());
        webView.loadUrl(entry.getLink());
        backView.setOnClickListener(this);

    }
}
