/*
 * Badges compare and hash by label alone, so two badges with the same label are equal whatever
 * else they were built with.
 */
package model;

import android.text.TextUtils;

public class Badge {

    public String label;

    // only the label is kept, the other arguments are ignored
    public Badge(String label, String value, long time) {
        this.label = label;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        // A non-Badge argument throws ClassCastException, which is logged, and then falls to
        // Object.equals, which returns false for it.
        try {
            Badge otherBadge = (Badge) other;
            return TextUtils.equals(otherBadge.label, this.label);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return label == null ? 0 : label.hashCode();
    }
}
