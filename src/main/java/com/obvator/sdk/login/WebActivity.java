/*
 * Shows a web page in its own activity and, when started with a callback URL scheme, acts as the
 * sign-in page. It watches navigations for one whose scheme and host match that callback URI,
 * hands the URL's code parameter to AuthManager.finishLogin and closes. Leaving by the back key or
 * the up button while a callback URI is set reports cancellation through notifyCancelled. Without
 * a callback URI, as for plain content pages, no navigation is intercepted and closing reports
 * nothing.
 */
package com.obvator.sdk.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

/**
 * 使用WebView显示授权界面
 */
public class WebActivity extends AppCompatActivity {
    WebView webView;
    // 授权回调地址，为空时不拦截回调
    Uri callbackUri = null;

    /**
     * 点击后退时判断取消事件
     */
    @Override
    public void onBackPressed() {
        // Cancellation is reported only in sign-in mode, so closing a plain content page never
        // touches a pending login.
        if (callbackUri != null) {
            AuthManager.getInstance().notifyCancelled();
        }
        super.onBackPressed();
    }

    /**
     * 初始化页面内容
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String url = getIntent().getStringExtra("URL");
        if (getIntent().getStringExtra("CallbackURLScheme") != null) {
            callbackUri = Uri.parse(getIntent().getStringExtra("CallbackURLScheme"));
        }
        webView = findViewById(R.id.WebView);
        // 禁用 WebView 内容访问权限
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);
        // 禁止 file URL 访问其他内容
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 启用 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 禁止 http/https 混合内容
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 禁用弹窗
        webView.getSettings().setSupportMultipleWindows(false);
        // 不支持页面缩放
        webView.getSettings().setSupportZoom(false);
        // 使用 WebViewClient 以支持跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // This overload is used on newer Android versions and the String overload below on
            // older ones; both apply the same scheme-and-host match.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // 只有 scheme 与 host 都和回调地址相同才自行处理
                if (callbackUri != null && callbackUri.isAbsolute() && Objects.equals(callbackUri.getScheme(), request.getUrl().getScheme()) && Objects.equals(callbackUri.getHost(), request.getUrl().getHost())) {
                    // Path and other query parameters are ignored; a missing code parameter gives
                    // null, which is still passed on.
                    String code = request.getUrl().getQueryParameter("code");
                    AuthManager.getInstance().finishLogin(getApplicationContext(), code);
                    finish();
                    // Returning true keeps the WebView from trying to load the custom-scheme URL.
                    return true;
                } else {
                    // Any other URL, including every one when callbackUri is null, loads normally
                    // inside the WebView.
                    return false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有 scheme 与 host 都和回调地址相同才自行处理
                Uri uri = Uri.parse(url);
                if (callbackUri != null && callbackUri.isAbsolute() && Objects.equals(callbackUri.getScheme(), uri.getScheme()) && Objects.equals(callbackUri.getHost(), uri.getHost())) {
                    String code = uri.getQueryParameter("code");
                    AuthManager.getInstance().finishLogin(getApplicationContext(), code);
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // url 非空载入
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 页面导航处理逻辑
     *
     * @param item 被选项目
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it first walks back through page
        // history and only closes once none is left.
        if (item.getItemId() == android.R.id.home) {
            // 如果页面还有历史页面，则后退，否则关闭页面
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (callbackUri != null) {
                    AuthManager.getInstance().notifyCancelled();
                }
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
