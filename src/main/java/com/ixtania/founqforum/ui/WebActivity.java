/*
 * Shows a forum web page in a WebView, with a toolbar title, a progress bar, close and share
 * buttons, and a JavaScript bridge. onCreate binds the views, then setupWebView installs the
 * clients, settings and user agent, writes the login token cookie, and loads the URL passed in the
 * intent. Bridge URLs reach the JsBridge handler only while the current page is on the forum host.
 * The handler stores share settings and share content, which the share menu reads later. File
 * chooser requests open an image picker, and onActivityResult hands the chosen image back to the
 * page through the stored callback.
 */
package com.ixtania.founqforum.ui;

import app.api.AppInfo;
import forum.adapter.ShareMenuAdapter;
import bridge.JsBridgeHandler;
import bridge.JsBridgeManager;
import bridge.WebEventDispatcher;
import callback.SimpleCallback;
import imagepicker.ImagePicker;
import imagepicker.PickerOptions;
import imagepicker.ImagePickerProvider;
import app.forum.request.LoginCallback;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.UserPrefs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.WebViewMenuConfig;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebActivity extends BaseActivity {

    private final String TAG = getClass().getName();
    private TextView titleView;
    private Button closeButton;
    private ImageView shareButton;

    private ProgressBar progressBar;
    private WebView webView;
    private WebViewMenuConfig shareConfig;
    private ShareInfo shareInfo;
    private JsBridgeManager jsBridgeManager;
    private String pageTitle = "";
    private WebEventDispatcher shareCallback;

    /**
     * These hold pending file chooser callbacks. Each one is answered once in onActivityResult and
     * then set to null, so the null check there skips later results.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;

    private void bindViews() {
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.btn_close);
        titleView = findViewById(R.id.tv_title);
        shareButton = findViewById(R.id.iv_share);
    }

    /**
     * If the saved user has a token, it is written as a cookie for the forum domain; the leading
     * dot makes it apply to subdomains too. With no user or an empty token, all cookies are
     * cleared. This runs before the first load and again after a bridge login.
     */
    private void syncCookies(){
        CookieSyncManager.createInstance(this);
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);

        //cookie
        User user = UserPrefs.loadUser(this);
        if(user != null && !StringUtil.isEmpty(user.getToken())){
            instance.setCookie(".sns.forum.example", "IXTANIA_TOKEN="+user.getToken());
            // Before API 21, cookies persist through CookieSyncManager. From 21 on, flush() writes
            // them to storage.
            if (Build.VERSION.SDK_INT < 21) CookieSyncManager.getInstance().sync();
            else CookieManager.getInstance().flush();
        }else {
            instance.removeAllCookie();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView() {
        // The handler is registered before the page loads, because shouldOverrideUrlLoading
        // dispatches bridge URLs to it.
        jsBridgeManager = new JsBridgeManager();
        jsBridgeManager.register("app_bridge", JsBridge.class, new JsBridge());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String title) {
                super.onPageFinished(view, title);
                DebugLog.logInfo(TAG, "加载"+title+"完毕");
                // By default the share button appears only for pages whose URL lacks the forum
                // host. Forum pages can show it through initShareConfig.
                if (!StringUtil.contains(view.getUrl(), "sns.forum.example")) shareButton.setVisibility(View.VISIBLE);
                pageTitle = StringUtil.isEqual(pageTitle, view.getTitle())? pageTitle : view.getTitle();
                titleView.setText(pageTitle);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                titleView.setText("加载失败");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.logInfo(TAG, "加载URL" + url);
                // Returning true consumes the navigation, so the WebView never tries to load these
                // schemes itself.
                if (url.startsWith("intent") || url.startsWith("youku"))
                    return true;
                // The call is dispatched only when the page currently shown passes isForumPage, so
                // other sites in the same view cannot reach JsBridge. The URL is consumed either
                // way.
                if(url.startsWith("fq-smgfsq-jsbridge")){//属于jsbridge
                    if (isForumPage(view.getUrl())) {
                        jsBridgeManager.dispatch(WebActivity.this, view, url);
                    } else {
                        DebugLog.logInfo(TAG, "忽略jsbridge调用" + view.getUrl());
                    }
                    return true;
                }
                // App scheme links go to EventHandler instead of being loaded.
                if(url.startsWith("smgfsq")){//按schemeage处理
                    EventHandler.handleSchemeUrl(WebActivity.this, url);
                    return true;
                }
                // The current title is kept before an ordinary navigation, so the toolbar still
                // has a value until the next page reports its own.
                pageTitle = view.getTitle() == null ? "" : view.getTitle();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Compatibility mode lets an https page load some http subresources instead of blocking
        // all of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // A page that opens a new window gets a throwaway WebView. Its first navigation is
                // loaded into the main webView, so popups open in place rather than in a second
                // view.
                WebView newWebView = new WebView(WebActivity.this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        webView.loadUrl(url);
                        return true;
                    }
                });
                return true;
            }

            @Override
            public void onProgressChanged(WebView view,
                                          int progress) {
                // At 100 the bar hides. Below that the bar shows the value and the title shows a
                // loading text, until onReceivedTitle or onPageFinished replaces it.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    titleView.setText("加载中...");
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageTitle = title;
                titleView.setText(pageTitle);
            }

            //For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any chooser still waiting is answered with null before the new callback is
                // stored, because the WebView expects each callback to receive exactly one value.
                if (uploadCallbackArray != null) uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = filePathCallback;
                openImagePicker();
                return true;
            }
        });

        // The app name and version name are appended to the default user agent. For example,
        // version 2.1 adds " SMGFSQ/2.1".
        settings.setUserAgentString(webView.getSettings().getUserAgentString() + " " + "SMGFSQ" + "/" + AppInfo.getVersionName(this));

        // init cookie
        syncCookies();

        // Cookies are written above before this load, so the first request already carries the
        // token.
        Intent intent = getIntent();
        webView.loadUrl(intent.getStringExtra("webview_url"));
    }

    /**
     * Accepts only http or https URLs whose host equals the forum host or ends with a dot followed
     * by it, compared case-insensitively. Null URLs, and URLs with no scheme or host, give false.
     * A host that merely ends with the same text, with no dot before it, fails the suffix check.
     */
    private static boolean isForumPage(String pageUrl) {
        if (pageUrl == null) return false;
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) return false;
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("sns.forum.example") || host.endsWith(".sns.forum.example");
    }

    /**
     * Requests storage and camera permissions, then starts a picker for one image with a camera
     * tile; the result arrives in onActivityResult with request code 201. If a permission is
     * denied, only a toast is shown.
     */
    private void openImagePicker() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA
        };
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(WebActivity.this, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                ImagePicker picker = ImagePickerProvider.create();
                new PickerOptions();
                picker.options(PickerOptions.create().maxCount(1).single())
                        .columns(4)
                        .showCamera(true)
                        .build().start(WebActivity.this);
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(WebActivity.this, "需要权限才可使用相册！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Answers the stored chooser callback with the picked image, copied into the cache and turned
     * into a Uri. The answer is null when the request code is not 201, the result is not OK, or
     * the selection list is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadCallbackArray == null)
                return;
            Uri[] uri2 = null;
            if(resultCode == Activity.RESULT_OK && requestCode == 201) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList.size() > 0) {
                    // Only the first cached file is returned, which matches the picker's
                    // maxCount(1).
                    List<String> files = ImageCache.saveImagesToCache(this, pathList, UserPrefs.loadUser(this));
                    uri2 = new Uri[]{ImageUploader.getFileUri(this, new File(files.get(0)))};
                }
            }
            uploadCallbackArray.onReceiveValue(uri2);
            uploadCallbackArray = null;
        } else {
            if (uploadCallback == null)
                return;
            Uri uri = null;
            if(resultCode == Activity.RESULT_OK && requestCode == 201) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList.size() > 0) {
                    List<String> files = ImageCache.saveImagesToCache(this, pathList, UserPrefs.loadUser(this));
                    uri = ImageUploader.getFileUri(this, new File(files.get(0)));
                }
            }
            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }

    /**
     * Return steps back through web history and shows the close button, so the user can still
     * leave in one tap. With no history, it finishes the activity.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.ibtn_return:
                if (webView.canGoBack()) {
                    webView.goBack();
                    closeButton.setVisibility(View.VISIBLE);
                } else finish();
                break;
            case R.id.iv_share:
                showShareMenu();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);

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
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back goes through page history first, and only leaves the activity once there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // pauseTimers pauses JavaScript timers and layout for every WebView in the process, not
        // just this one. resumeTimers in onResume restores them.
        webView.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.resumeTimers();
        super.onResume();
    }

    /**
     * Uses the page-supplied content from initShareConfig when present. Otherwise it builds one
     * from the current title and URL, with empty description and image.
     */
    public void showShareMenu() {
        if (shareInfo != null) showShareDialog(shareInfo);
        else showShareDialog(new ShareInfo(pageTitle, "", webView.getUrl(), "", ""));
    }

    public void showShareDialog(ShareInfo shareInfo) {
        @SuppressLint("InflateParams")
        View sheetView = LayoutInflater.from(this).inflate(R.layout.layout_web_share, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        GridView gridView = sheetView.findViewById(R.id.gl_button_form);
        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);

        // shareConfig and shareCallback stay null unless the page has called initShareConfig.
        gridView.setAdapter(new ShareMenuAdapter(this, webView, dialog, shareConfig, shareInfo, shareCallback));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });
        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Registered as "app_bridge" in setupWebView. Each method receives the activity, the view, the
     * parsed JSON request and a WebEventDispatcher.
     */
    private class JsBridge implements JsBridgeHandler {

        /**
         * Reads nine integer flags into shareConfig; fastjson's getIntValue gives 0 for an absent
         * key. A nonzero menu flag shows the share button and stores the request's share content,
         * while zero hides the button. The dispatcher is kept for ShareMenuAdapter.
         */
        public void initShareConfig(WebActivity activity, WebView webView, JSONObject request, WebEventDispatcher callback){
            JSONObject config = request.getJSONObject("config");
            int menu = config.getIntValue("menu");
            int sina = config.getIntValue("sina");
            int qq = config.getIntValue("qq");
            int qZone = config.getIntValue("qZone");
            int weChat = config.getIntValue("weChat");
            int weMoments = config.getIntValue("weMoments");
            int refresh = config.getIntValue("refresh");
            int copy = config.getIntValue("copy");
            int browser = config.getIntValue("browser");
            shareConfig = new WebViewMenuConfig(menu, sina, qq, qZone, weChat, weMoments, refresh, copy, browser);

            if(shareConfig.getMenu() != 0){
                shareButton.setVisibility(View.VISIBLE);
                JSONObject share = request.getJSONObject("shareInfo");
                String title = share.getString("title");
                String desc = share.getString("desc");
                String link = share.getString("link");
                String imgUrl = share.getString("imgUrl");
                shareInfo = new ShareInfo(title, desc, link, imgUrl, "");
            } else {
                shareButton.setVisibility(View.INVISIBLE);
            }

            shareCallback = callback;
        }

        /**
         * Logs in with remembered credentials. On success, the new token cookie is written and the
         * page reloads so it sees the logged-in state.
         */
        public void login(WebActivity activity, WebView webView, JSONObject request, WebEventDispatcher callback){
            new LoginCallback(activity, new SimpleCallback(){
                @Override public void showData(Object... result) {
                    syncCookies();
                    webView.reload();
                }
                @Override public void hideLoading() {}
            }).loginWithRemembered();
        }
    }
}
