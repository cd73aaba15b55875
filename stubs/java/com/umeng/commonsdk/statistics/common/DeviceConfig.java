package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for Umeng common's DeviceConfig (com.umeng.umsdk:common, not usable here). Only the
 * members the app calls: the Android id (a fixed one when the device has none) and the MAC address
 * Android reports to apps since 6.0.
 */
public class DeviceConfig {

    public static String getDeviceIdForGeneral(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "0000000000000000";
    }

    public static String getMac(Context context) {
        return "02:00:00:00:00:00";
    }
}
