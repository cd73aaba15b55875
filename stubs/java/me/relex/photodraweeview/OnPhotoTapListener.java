package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for PhotoDraweeView's OnPhotoTapListener (me.relex:photodraweeview, not served): a tap on
 * the photo, x and y as fractions of its size.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
