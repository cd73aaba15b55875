/*
 * Wraps one private SharedPreferences file as a singleton store. A plain string lives under its
 * key, and an expiring string also keeps an absolute deadline in milliseconds under the key plus
 * EXPIRY_SUFFIX, which getString checks and cleans up on read. Objects are Java-serialized,
 * Base64-encoded and kept as plain strings, so they never expire.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's key-value store (one SharedPreferences file): strings, strings that expire, and
 * Serializable objects (kept as Base64 text).
 */
public class DataStorage {
    private static final String EXPIRY_SUFFIX = "_expires_at";
    private static DataStorage instance;
    private final SharedPreferences prefs;

    private DataStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("data_storage", Context.MODE_PRIVATE);
    }

    public static synchronized DataStorage getInstance(Context context) {
        // The instance is rebuilt when the application context returns a different
        // SharedPreferences object than the one held.
        if (instance == null || instance.prefs != context.getApplicationContext()
                .getSharedPreferences("data_storage", Context.MODE_PRIVATE)) {
            instance = new DataStorage(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // Dropping the expiry key here makes a plain put cancel any earlier deadline on the same
        // key.
        prefs.edit().putString(key, value).remove(key + EXPIRY_SUFFIX).apply();
    }

    public void putStringWithExpiry(String key, String value, int seconds) {
        // The deadline is now plus seconds times 1000 in long arithmetic: 60 seconds stored at
        // time T expires at T + 60000.
        prefs.edit().putString(key, value)
                .putLong(key + EXPIRY_SUFFIX, System.currentTimeMillis() + seconds * 1000L).apply();
    }

    public String getString(String key) {
        long expiresAt = prefs.getLong(key + EXPIRY_SUFFIX, 0);
        // A stored 0 means no deadline; past the deadline both keys are removed and null is
        // returned.
        if (expiresAt != 0 && expiresAt < System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return prefs.getString(key, null);
    }

    public void remove(String key) {
        prefs.edit().remove(key).remove(key + EXPIRY_SUFFIX).apply();
    }

    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            DebugLog.logInfo("DataStorage", "putObject " + key + ": " + e);
        }
    }

    public Object getObject(String key) {
        String text = getString(key);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            DebugLog.logInfo("DataStorage", "getObject " + key + ": " + e);
            return null;
        }
    }
}
