/*
 * Builds lowercase hex MD5 digests and a request signature from a parameter map. signParams sorts
 * the key=value pairs, joins them with '&', and takes their MD5. It then takes the MD5 of that
 * digest with a fixed salt string appended.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SignUtils {

    public static String md5(String str) {
        try {
            // 创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算后获得字节数组
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            // 把数组每一字节换成16进制连成md5字符串
            StringBuffer buf = new StringBuffer();
            // Each byte is masked to 0–255 and padded to two digits, e.g. 0x0A gives "0a". A
            // successful digest is therefore 32 lowercase characters.
            for (int i = 0; i < bytes.length; i++) {
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    buf.append("0");
                    buf.append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    buf.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            // Either failure gives an empty string instead of an exception.
            return "";
        }
    }

    public static String signParams(Map<String, String> params) {
        int size = params.size();
        String[] paramStrs = new String[size];
        int i = 0;
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Pairs are built in the map's iteration order; the sort below makes the result
            // independent of that order. A null value becomes the text "null".
            paramStrs[i] = entry.getKey() + "=" + entry.getValue();
            i++;
        }

        // 使用排序方法
        Arrays.sort(paramStrs, String.CASE_INSENSITIVE_ORDER);
        String prepareMd5 = "";
        // The sort ignores case, so {B=1, a=2} joins as "a=2&B=1&" before the trailing '&' is cut.
        // An empty map leaves the string empty, and the substring call then throws.
        for (int j = 0; j < size; j++) {
            prepareMd5 += paramStrs[j] + "&";
        }
        // 去除掉最后一个&
        prepareMd5 = prepareMd5.substring(0, prepareMd5.length() - 1);
        // The inner digest is already lowercase. The outer MD5 covers that 32-character digest
        // followed by the salt.
        return md5(md5(prepareMd5).toLowerCase() + "YOUR_SIGN_SALT");
    }

}
