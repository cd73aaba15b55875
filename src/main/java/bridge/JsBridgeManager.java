/*
 * Turns a bridge URL into a reflective call. register stores a handler and its class under a
 * module name; dispatch parses the URL, builds JSON parameters from the decoded query, and invokes
 * the handler's matching four-argument method with a WebEventDispatcher bound to the call's
 * callback id.
 */
package bridge;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Routes a page's bridge call, a URL {@code scheme://module:callbackId/method?{json}}, to the
 * method of that name on the handler registered for the module.
 */
public class JsBridgeManager {
    private final Map<String, JsBridgeHandler> handlers = new HashMap<>();
    private final Map<String, Class<? extends JsBridgeHandler>> classes = new HashMap<>();

    /**
     * Registering a module again replaces both its handler and its class.
     */
    public <T extends JsBridgeHandler> void register(String module, Class<T> cls, T handler) {
        handlers.put(module, handler);
        classes.put(module, cls);
    }

    /** Returns false when the URL names no registered module or method. */
    public boolean dispatch(Activity activity, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String module = uri.getHost();
        String callbackId = uri.getPort() < 0 ? "" : String.valueOf(uri.getPort());
        String path = uri.getPath();
        if (module == null || path == null || path.length() < 2 || !handlers.containsKey(module)) {
            return false;
        }
        String methodName = path.substring(1);
        String query = uri.getEncodedQuery();
        JSONObject params;
        try {
            params = query == null || query.isEmpty() ? new JSONObject() : JSON.parseObject(Uri.decode(query));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        // Only methods declared on the registered class are searched, matched by name and a count
        // of four parameters; the match found first runs, and a failed invoke returns false.
        for (Method method : classes.get(module).getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == 4) {
                try {
                    method.setAccessible(true);
                    method.invoke(handlers.get(module), activity, webView, params,
                            new WebEventDispatcher(webView, callbackId));
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }
}
