package com.ixtania.founqforum;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN (the host's part): a page load for Robolectric's WebView, which records URLs and loads nothing
 * (a renderer is not rebuilt). Each URL the app loads is fetched (stubs/hosts maps the hosts to the stand-in
 * server) with the cookies CookieManager holds for its host and parent domains; the app's WebViewClient and
 * WebChromeClient get a page load's calls (started, progress up to 100, the page's title, finished); the
 * history serves canGoBack/goBack. Scripts don't run. Registered by ConsoleHost and the tests that open web
 * pages with @Config(shadows = PageLoadShadow.class).
 */
@Implements(WebView.class)
public class PageLoadShadow extends ShadowWebView {
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    @RealObject
    private WebView view;
    private final List<String> history = new ArrayList<>();
    private int index = -1;
    private int loads;   // the newest load: answers of older ones are dropped
    private String title;
    private String text = "";

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (url.startsWith("javascript:")) return;   // a script for the page: none runs here
        history.subList(index + 1, history.size()).clear();
        history.add(url);
        load(++index);
    }

    @Implementation
    protected boolean canGoBack() {
        return index > 0;
    }

    @Implementation
    protected void goBack() {
        if (canGoBack()) load(--index);
    }

    @Implementation
    protected void reload() {
        if (index >= 0) load(index);
    }

    @Implementation
    protected String getUrl() {
        return index < 0 ? null : history.get(index);
    }

    @Implementation
    protected String getTitle() {
        return title;
    }

    /** The shown page's text, without its markup. */
    public String getText() {
        return text;
    }

    private void load(int at) {
        String url = history.get(at);
        int load = ++loads;
        WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = getWebChromeClient() != null ? getWebChromeClient() : new WebChromeClient();
        String cookies = cookiesFor(url);
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (load != loads) return;
            title = url;
            text = "";
            client.onPageStarted(view, url, null);
            chrome.onProgressChanged(view, 10);
        });
        new Thread(() -> {
            String html = null;
            String error = null;
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                if (cookies != null) http.setRequestProperty("Cookie", cookies);
                try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
                    html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException | ClassCastException e) {
                error = e.toString();
            }
            String page = html;
            String failure = error;
            main.post(() -> {
                if (load != loads) return;
                if (page == null) {
                    text = failure;
                    client.onReceivedError(view, request(url), new WebResourceError() {
                        public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
                        public CharSequence getDescription() { return failure; }
                    });
                } else {
                    Matcher m = TITLE.matcher(page);
                    if (m.find()) {
                        title = m.group(1).trim();
                        chrome.onReceivedTitle(view, title);
                    }
                    text = page.replaceAll("(?is)<head>.*?</head>|<script.*?</script>", " ").replaceAll("<[^>]*>", " ")
                            .replaceAll("\\s+", " ").trim();
                }
                chrome.onProgressChanged(view, 100);
                client.onPageFinished(view, url);
            });
        }).start();
    }

    /** What CookieManager holds for the URL's host and for each domain above it (".sns.forum.example", ...). */
    private static String cookiesFor(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) return null;
        List<String> keys = new ArrayList<>(Collections.singletonList(url));
        for (int dot = host.indexOf('.'); dot >= 0 && host.indexOf('.', dot + 1) >= 0; dot = host.indexOf('.', dot + 1)) {
            keys.add(host.substring(dot));
        }
        Set<String> cookies = new LinkedHashSet<>();
        for (String key : keys) {
            String found = CookieManager.getInstance().getCookie(key);
            if (found != null) Collections.addAll(cookies, found.split(";\\s*"));
        }
        return cookies.isEmpty() ? null : String.join("; ", cookies);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
