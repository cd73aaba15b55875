package bridge;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

/**
 * Sends events back to the page that made a bridge call: the page's
 * {@code window.JsBridge.onEvent(callbackId, name, data)} runs with the event.
 */
public class WebEventDispatcher {
    private final WebView webView;
    private final String callbackId;

    public WebEventDispatcher(WebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    public void dispatchEvent(String name, JSONObject data) {
        JSONObject event = new JSONObject();
        event.put("callbackId", callbackId);
        event.put("event", name);
        event.put("data", data);
        webView.loadUrl("javascript:window.JsBridge&&window.JsBridge.onEvent(" + event.toJSONString() + ")");
    }
}
