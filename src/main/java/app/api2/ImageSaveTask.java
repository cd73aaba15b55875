/*
 * Downloads an image from a given URL and stores it in the local image cache under the URL's last
 * path segment, reporting the outcome to a RequestCallback. run needs only connectivity and sends
 * no signed parameters. It uses a binary handler limited to the PNG and JPEG types. onSuccess
 * writes the bytes through ImageCache and signals success with a null result.
 */
package app.api2;

import android.app.Activity;

import app.forum.request.RequestCallback;
import app.util.ImageCache;
import app.util.NetworkUtil;
import app.text.StringUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

public class ImageSaveTask extends NetworkTask {
    /**
     * Passed to BinaryHttpResponseHandler as the accepted content types.
     */
    String[] mimeTypes = { "image/png", "image/jpeg" };
    private RequestCallback<String> callback;

    public ImageSaveTask(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... args) {
        // Offline, the callback gets onStart, onFailure and onFinish directly. Unlike the JSON
        // tasks, no toast is shown and no login is required.
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // args[0] must be the full image URL as a String. It is final because the anonymous
        // handler reads it to derive the file name.
        final String url = (String) args[0];
        get(url, new HashMap<String, String>(), new BinaryHttpResponseHandler(
                mimeTypes) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] binaryData, Throwable error) {
                error.printStackTrace();
                callback.onFailure(0, null);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
                super.onFinish();
            }

            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] binaryData) {
                // A 200 status with a non-empty body is required; any other status, a null body or
                // an empty body counts as failure.
                if (statusCode == 200 && binaryData != null
                        && binaryData.length > 0) {
                    // The last path segment of the URL becomes the file name
                    String[] segments = StringUtil.split(url, "/");
                    // A URL ending in /img/a.png gives the file name a.png.
                    String fileName = segments[segments.length - 1];
                    // The boolean returned by cacheImage decides the callback. A success carries
                    // null rather than the file name.
                    if (ImageCache.cacheImage(context, fileName, binaryData)) {
                        callback.onSuccess(0, null);
                    } else {
                        callback.onFailure(0, null);
                    }
                } else {
                    callback.onFailure(0, null);
                }
            }
        });
    }
}
