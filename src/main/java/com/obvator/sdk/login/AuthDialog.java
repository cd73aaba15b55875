/*
 * Shows the authorization page in a dialog's WebView and watches its navigations for the callback
 * address. A navigation that matches hands the page's code to AuthManager.finishLogin and closes
 * the dialog. Any other address loads normally, and cancelling the dialog reports notifyCancelled.
 */
package com.obvator.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

/**
 * 游戏内嵌模式下以对话框显示授权页面，回调地址的处理与 WebActivity 相同
 */
public class AuthDialog extends Dialog {

    public AuthDialog(Activity activity, String url, String callbackScheme) {
        super(activity);
        // A null scheme leaves this null, which turns off both the interception and the cancel
        // report.
        final Uri callbackUri = callbackScheme == null ? null : Uri.parse(callbackScheme);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (callbackUri != null && callbackUri.isAbsolute() && Objects.equals(callbackUri.getScheme(), uri.getScheme()) && Objects.equals(callbackUri.getHost(), uri.getHost())) {
                    AuthManager.getInstance().finishLogin(getContext().getApplicationContext(), uri.getQueryParameter("code"));
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        // 用户关闭登录对话框时视为取消
        if (callbackUri != null) {
            setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AuthManager.getInstance().notifyCancelled();
                }
            });
        }
        webView.loadUrl(url);
    }
}
