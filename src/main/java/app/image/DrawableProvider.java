/*
 * Contract for anything that can hand out its current Drawable.
 */
package app.image;

import android.graphics.drawable.Drawable;

public interface DrawableProvider {
    public Drawable getDrawable();
}
