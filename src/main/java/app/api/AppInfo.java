/*
 * Reads the running app's own package metadata and maps user levels to drawable resources. Both
 * version lookups query PackageManager for the current package and fall back to a neutral value if
 * the lookup throws. getLevelIcon indexes a 16-entry icon table and falls back to its first entry.
 */
package app.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtania.founqforum.R;

public class AppInfo {

    /**
     * Returns 0 if NameNotFoundException is caught, after printing its stack trace.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Starts as an empty string, so a failed lookup returns "" instead of the package value.
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Entries 0 to 14 are the icons for levels 1 to 15. The last entry, icon_lvmax, is reachable
     * only through level 100.
     */
    private static final int[] levelIcons = {
            R.drawable.icon_lv1,
            R.drawable.icon_lv2,
            R.drawable.icon_lv3,
            R.drawable.icon_lv4,
            R.drawable.icon_lv5,
            R.drawable.icon_lv6,
            R.drawable.icon_lv7,
            R.drawable.icon_lv8,
            R.drawable.icon_lv9,
            R.drawable.icon_lv10,
            R.drawable.icon_lv11,
            R.drawable.icon_lv12,
            R.drawable.icon_lv13,
            R.drawable.icon_lv14,
            R.drawable.icon_lv15,
            R.drawable.icon_lvmax,
    };

    public static final int[] guildMemberLevelIcons = {
            R.drawable.icon_guild_member_level_1,
            R.drawable.icon_guild_member_level_2,
            R.drawable.icon_guild_member_level_3,
            R.drawable.icon_guild_member_level_4
    };

    /**
     * Uses index lv - 1. Level 1 gives icon_lv1, level 15 gives icon_lv15, and level 100 gives
     * icon_lvmax. Level 0 and below, 16 to 99, and above 100 all fall back to icon_lv1.
     */
    public static int getLevelIcon(int lv) {
        int d = levelIcons[0];
        int i = lv - 1;
        // The bound is length - 1, so no ordinary level can select the max icon at the end.
        int icon = i >= 0 && i < levelIcons.length-1 ? levelIcons[i] : d;
        // Replaces the result only when i is 99, which is level 100.
        icon = i == 99 ? levelIcons[levelIcons.length-1] : icon;
        return icon;
    }
}
