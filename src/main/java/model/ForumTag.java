/*
 * Forum tags compare and hash by title alone; key, badge and children play no part, so tags with
 * equal titles count as one in a HashSet.
 */
package model;

import android.text.TextUtils;

import java.util.List;

public class ForumTag {

    public String key;

    public String title;

    public Badge badge;

    public List<Badge> children;

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        // A non-ForumTag argument is logged and ends in Object.equals, which returns false for it.
        try {
            return TextUtils.equals(((ForumTag) other).title, this.title);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }
}
