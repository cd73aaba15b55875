/*
 * Static logging gate in which only logError writes to the Android log, and only while
 * debugEnabled is set. logInfo and logDebug discard their input, and logTruncated writes nothing.
 */
package app.util;

import android.util.Log;

public class DebugLog {
    /**
     * Shared switch read on every call. It is false by default, so logError stays silent until
     * some caller sets it.
     */
    public static boolean debugEnabled;

    public static void logInfo(String tag,String message) {
        // Intentionally a no-op.
    }

    public static void logDebug(String tag, String message) {
        // Intentionally a no-op.
    }

    public static void logError(String tag,String message) {
        if (debugEnabled) {
            Log.e(tag,message);
        }
    }

    public static void logTruncated(String tag,String message) {
        if (!debugEnabled) {
            return;
        }

        int max_length = 2048;
        if (message.length() > max_length) {
            // Each pass strips every occurrence of the current first 2048 characters, so the loop
            // ends once 2048 or fewer remain.
            while (message.length() > max_length) {
                String str = message.substring(0,max_length);
                message = message.replace(str,"");
            }
        }
    }
}
