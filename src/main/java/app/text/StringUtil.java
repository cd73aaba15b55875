/*
 * Null-safe string helpers that delegate to commons-lang3 StringUtils, so null input yields false,
 * null or the input itself rather than an exception.
 */
package app.text;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers; null-safe, each as commons-lang's StringUtils does it.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean contains(String s, String part) {
        return StringUtils.contains(s, part);
    }

    public static boolean startsWith(String s, String prefix) {
        return StringUtils.startsWith(s, prefix);
    }

    /**
     * Digits only: "123" is true, while "", "-1" and "1.5" are false under lang3 rules.
     */
    public static boolean isNumeric(String s) {
        return StringUtils.isNumeric(s);
    }

    public static String replace(String s, String search, String replacement) {
        return StringUtils.replace(s, search, replacement);
    }

    /** An image URL with its style suffix (such as "@!avatar") swapped for another. */
    public static String withImageStyle(String url, String style, String newStyle) {
        // Every occurrence is replaced: "a.jpg@!avatar" with style "@!avatar" and newStyle "@!big"
        // becomes "a.jpg@!big"; a url without the style comes back unchanged.
        return replace(url, style, newStyle);
    }

    /**
     * Each character of separators splits, and runs of separators count as one: "a,,b" with ","
     * gives ["a", "b"].
     */
    public static String[] split(String s, String separators) {
        return StringUtils.split(s, separators);
    }

    public static String substringBetween(String s, String open, String close) {
        return StringUtils.substringBetween(s, open, close);
    }

    public static String[] substringsBetween(String s, String open, String close) {
        return StringUtils.substringsBetween(s, open, close);
    }
}
