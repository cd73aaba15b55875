package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour resources on every Android version.
 */
public class ColorUtil {

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
