package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk, not served). Only the members the app calls.
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
