/*
 * Keeps the image quality mode in AppPrefs as a string and turns it into an image URL suffix. The
 * constructor stores "0" if nothing is stored yet.
 */
package app.api;

import android.content.Context;

import app.util.AppPrefs;
import app.util.NetworkUtil;

public class ImageQualityPrefs {

    private Context context;

    public ImageQualityPrefs(Context context) {
        this.context = context;
        initQualityIfAbsent();
    }

    private void initQualityIfAbsent() {
        String value = AppPrefs.getImageQuality(context);
        if (value == null) {
            AppPrefs.setImageQuality(context, "0");
        }
    }

    public String getQualitySuffix() {
        String mode = AppPrefs.getImageQuality(context);
        mode = mode == null ? "0" : mode;

        // Because && binds before ||, mode "1" always gives -h and mode "0" gives -h only on
        // Wi-Fi. Any other value, such as "2", gives -l.
        boolean notification = mode.equals("0") && NetworkUtil.isWifiConnected(context) || mode.equals("1");

        if (notification) {
            return "-h";
        }
        return "-l";
    }

    /***
     *
     * @return 0自动 1高清 2省流量
     */
    public int getQualityMode() {
        String mode = AppPrefs.getImageQuality(context);
        mode = mode == null ? "0" : mode;

        // Throws NumberFormatException if setQualityMode stored a non-numeric string.
        return Integer.parseInt(mode);
    }


    public void setQualityMode(String mode) {
        AppPrefs.setImageQuality(context, mode);
    }
}
