package bridge;

/**
 * An object whose public methods a page may call through the bridge. Each such method takes
 * (the activity, the WebView, the call's JSON parameters, a WebEventDispatcher for answers).
 */
public interface JsBridgeHandler {
}
