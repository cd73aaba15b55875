/*
 * Static helpers that compare dotted numeric version strings, check whether an existing file has
 * an image extension, and turn an Android color int into an uppercase #RRGGBB string. The methods
 * share no state.
 */
package app.util;

import android.graphics.Color;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    private static Pattern pattern = Pattern.compile("^[a-zA-Z0-9.@_-]{6,20}$");

    // 比较版本 ver1 < ver2 : -1; ver1 == ver2 : 0; ver1 > ver2 : 1;
    public static int compareVersion(String ver1, String ver2) {
        if (ver1.equals(ver2)) {
            return 0;
        }
        // Each segment is parsed as a base-10 int, so a segment such as "1a" or an empty string
        // throws NumberFormatException, unless the two strings are equal.
        String[] verArray1 = ver1.split("\\.");
        String[] verArray2 = ver2.split("\\.");

        int len = Math.min(verArray1.length, verArray2.length);
        int result = 0;
        int i = 0;
        for (; i < len; i++) {
            result = Integer.parseInt(verArray1[i]) - Integer.parseInt(verArray2[i]);
            if (result != 0) {
                break;
            }
        }
        // When the shared segments are equal, any extra nonzero segment decides the result:
        // "1.2.0" vs "1.2" gives 0, while "1.2.1" vs "1.2" gives 1.
        if (result == 0) {
            for (int j = i; j < verArray1.length; j++) {
                if (Integer.parseInt(verArray1[j]) > 0) {
                    return 1;
                }
            }
            for (int j = i; j < verArray2.length; j++) {
                if (Integer.parseInt(verArray2[j]) > 0) {
                    return -1;
                }
            }
            return 0;
        }
        // Only the sign of the difference is kept, so "2.10" vs "2.9" gives 10 - 9 > 0 and returns
        // 1.
        return result > 0 ? 1 : -1;
    }

    // 判断文件是不是图片
    public static boolean isImageFile(String path) {
        File file = new File(path);
        // A path that does not exist gives false. Only an all-lower or all-upper extension
        // matches, so "a.Png" fails.
        if (!file.exists()) {
            return false;
        }
        String name = file.getName();
        Pattern pattern = Pattern.compile("^.*?\\.(jpg|JPG|jpeg|JPEG|gif|GIF|png|PNG|bmp|BMP|webp|WEBP)$");
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    // java 将int color值转换为html使用的16进制值，如：#00FF00代表绿色
    public static String colorToHex(int color) {
        StringBuffer sb = new StringBuffer();
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        // Each channel (0–255) is padded to two hex digits. Color.rgb(10, 255, 0) gives "a", "ff",
        // "0" and becomes "#0AFF00". Alpha is dropped.
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;
        b = b.length() == 1 ? "0" + b : b;
        sb.append("#");
        sb.append(r.toUpperCase());
        sb.append(g.toUpperCase());
        sb.append(b.toUpperCase());
        return sb.toString();
    }
}
