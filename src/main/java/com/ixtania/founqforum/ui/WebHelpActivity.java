/*
 * Shows a help page whose title and URL come from the intent extras web_title and web_url, with a
 * progress bar while it loads. onCreate binds the views, then setupWebView configures the WebView
 * and loads the URL. No cookies or bridge are set up, and the toolbar title stays the one from the
 * intent.
 */
package com.ixtania.founqforum.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;

import app.util.DebugLog;

public class WebHelpActivity extends BaseActivity {

    private final String TAG = getClass().getName();

    private TextView titleView;

    private ProgressBar progressBar;
    private WebView webView;

    private void bindViews() {
        titleView = findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("web_title");
        String url = intent.getStringExtra("web_url");

        titleView.setText(title);
        DebugLog.logInfo(TAG, "加载url " + url);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.logInfo(TAG, "加载URL" + url);
                // The default result lets the WebView load every link itself in this same view.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every resource from the network, so the page always reflects
        // current help content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view,
                                          int progress) {
                // At 100 the bar hides; below that it shows the current percentage.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Return finishes the activity directly, without stepping back through page history.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindViews();
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // pauseTimers affects every WebView in the process, so it is paired with resumeTimers in
        // onResume.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.resumeTimers();
        super.onResume();
    }
}
