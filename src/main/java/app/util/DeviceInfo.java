/*
 * Reads the device id and MAC address through the statistics SDK's DeviceConfig and returns them
 * in a two-slot array.
 */
package app.util;

import android.content.Context;

import com.umeng.commonsdk.statistics.common.DeviceConfig;

public class DeviceInfo {
    // 0 deviceId
    // 1 mac addr
    public static String[] getDeviceIds(Context context) {
        String[] result = new String[2];
        // A null context leaves both slots null. An exception leaves any slot not yet filled null.
        if (null != context) {
            try {
                result[0] = DeviceConfig.getDeviceIdForGeneral(context);
                result[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        return result;
    }
}
