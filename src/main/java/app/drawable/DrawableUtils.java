package app.drawable;

import app.drawable.e_2;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import i1.i_2;

import javax.annotation.Nullable;

import z1.c_2;
import z1.g_2;
import z1.h_2;
import z1.j_2;
import z1.k_2;
import z1.l_2;
import z1.m_2;
import z1.n_2;
import z1.o_2;

/** Helper methods for wrapping drawables. */
public class DrawableUtils {

  // An empty drawable used as a placeholder while the actual child is swapped.
  private static final Drawable EMPTY_DRAWABLE = new ColorDrawable(0);

  /**
   * Only a BitmapDrawable, or a ColorDrawable from HONEYCOMB on, gets a k_2 or l_2 wrapper with
   * the rounding options applied. Any other type comes back as is, so callers cannot assume a j_2
   * result.
   */
  private static Drawable wrapDrawable(
      Drawable drawable, e_2 roundingParams, Resources resources) {
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      // The bitmap's own Paint goes into the wrapper along with the bitmap.
      k_2 roundedDrawable =
          new k_2(resources, bitmapDrawable.getBitmap(), bitmapDrawable.getPaint());
      applyGenericOptions(roundedDrawable, roundingParams);
      return roundedDrawable;
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        && drawable instanceof ColorDrawable) {
      l_2 roundedDrawable = l_2.b((ColorDrawable) drawable);
      applyGenericOptions(roundedDrawable, roundingParams);
      return roundedDrawable;
    }
    return drawable;
  }

  /**
   * Copies four settings from roundingParams onto the wrapper. resetGenericOptions sets the
   * matching f, a and g calls back to false and zero.
   */
  static void applyGenericOptions(
      j_2 wrapper, e_2 roundingParams) {
    wrapper.f(roundingParams.h());
    wrapper.k(roundingParams.d());
    wrapper.a(roundingParams.b(), roundingParams.c());
    wrapper.g(roundingParams.g());
  }

  /**
   * Follows j() through nested c_2 parents and returns the innermost one. Stopping when a parent
   * reports itself as its child keeps a self-referencing parent from looping forever.
   */
  static c_2 findRootDrawable(c_2 parent) {
    while (true) {
      Drawable child = parent.j();
      if (child == parent || !(child instanceof c_2)) {
        break;
      }
      parent = (c_2) child;
    }
    return parent;
  }

  /**
   * A null drawable, null params or any mode other than BITMAP_ONLY returns the input unchanged.
   * For a g_2 the same object is returned and the wrapping happens inside its innermost parent.
   */
  static Drawable wrapBitmapOnlyDrawable(
      @Nullable Drawable drawable, @Nullable e_2 roundingParams, Resources resources) {
    if ((drawable == null) || (roundingParams == null)) {
      return drawable;
    }
    if ((roundingParams.i() == e_2.a_2.BITMAP_ONLY)) {
      if (drawable instanceof g_2) {
        // unwrap the root parent, wrapping children directly by emptying the root parent
        c_2 rootParent = findRootDrawable((g_2) drawable);
        // Setting the placeholder first means the root never holds the old child and its wrapper
        // at the same time.
        Drawable oldRootChild = rootParent.b(EMPTY_DRAWABLE);
        // create and set a new child
        Drawable newRootChild = wrapDrawable(oldRootChild, roundingParams, resources);
        rootParent.b(newRootChild);
      } else {
        // wrap a drawable that is not a parent
        drawable = wrapDrawable(drawable, roundingParams, resources);
      }
    }
    return drawable;
  }

  @Nullable
  static Drawable wrapWithMatrix(
      @Nullable Drawable drawable, @Nullable Matrix matrix) {
    // A null matrix means no wrapper, and a null drawable stays null.
    if (drawable == null || matrix == null) {
      return drawable;
    }
    drawable = new h_2(drawable,matrix);
    return drawable;
  }

  static Drawable wrapWithOverlayColor(
      @Nullable Drawable drawable, @Nullable e_2 roundingParams) {
    if ((drawable == null) || (roundingParams == null)) {
      return drawable;
    }
    // Only OVERLAY_COLOR mode adds an m_2, and f() supplies the value passed to p.
    if ((roundingParams.i() == e_2.a_2.OVERLAY_COLOR)) {
      m_2 overlayDrawable = new m_2(drawable);
      applyGenericOptions(overlayDrawable, roundingParams);
      overlayDrawable.p(roundingParams.f());
      return overlayDrawable;
    }
    return drawable;
  }

  @Nullable
  static Drawable wrapWithScaleType(
      @Nullable Drawable drawable, @Nullable o_2.b_2 scaleType) {
    // Same as wrapWithScaleTypeAndFocus with no focus point.
    return wrapWithScaleTypeAndFocus(drawable, scaleType, null);
  }

  @Nullable
  static Drawable wrapWithScaleTypeAndFocus(
      @Nullable Drawable drawable,
      @Nullable o_2.b_2 scaleType,
      @Nullable PointF scaleTypeFocusPoint) {
    // A null drawable or a null scaleType returns the input unwrapped. The focus point is applied
    // only when it is given.
    if (drawable == null) {
      return drawable;
    }
    if (scaleType == null) {
      return drawable;
    }

    n_2 scaleTypeDrawable = new n_2(drawable, scaleType);
    if (scaleTypeFocusPoint != null) {
      scaleTypeDrawable.s(scaleTypeFocusPoint);
    }
    return scaleTypeDrawable;
  }

  static void resetGenericOptions(j_2 wrapper) {
    wrapper.f(false);
    wrapper.h(0.0F);
    wrapper.a(0, 0.0F);
    wrapper.g(0.0F);
  }

  /**
   * Works on the innermost c_2. In BITMAP_ONLY mode an existing j_2 is updated in place, any other
   * image is wrapped once, and a null image is left alone. Any other mode resets an existing j_2
   * instead of unwrapping it.
   */
  static void updateRootBitmapOnly(
      c_2 rootParent, @Nullable e_2 roundingParams, Resources resources) {
    // unwrap the root parent, wrapping children directly
    rootParent = findRootDrawable(rootParent);
    // now that there are no parents, the root parent is the actual image
    Drawable actualImage = rootParent.j();
    if ((roundingParams != null)
        && (roundingParams.i() == e_2.a_2.BITMAP_ONLY)) {
      if (actualImage instanceof j_2) {
        // just update params
        applyGenericOptions((j_2) actualImage, roundingParams);
      } else {
        // remove the image, then wrap it and set it as the new child
        if (actualImage != null) {
          // Same placeholder swap as in wrapBitmapOnlyDrawable.
          rootParent.b(EMPTY_DRAWABLE);
          actualImage = wrapDrawable(actualImage, roundingParams, resources);
          rootParent.b(actualImage);
        }
      }
    } else {
      // reset params
      if (actualImage instanceof j_2) {
        resetGenericOptions((j_2) actualImage);
      }
    }
  }

  /**
   * Unlike updateRootBitmapOnly, this looks only at rootParent's direct child and does not call
   * findRootDrawable.
   */
  static void updateRootOverlayColor(
      c_2 rootParent, @Nullable e_2 roundingParams) {
    Drawable actualImage = rootParent.j();
    if ((roundingParams != null)
        && (roundingParams.i() == e_2.a_2.OVERLAY_COLOR)) {
      if (actualImage instanceof m_2) {
        // just update params
        m_2 overlayColorDrawable = (m_2) actualImage;
        applyGenericOptions(overlayColorDrawable, roundingParams);
        overlayColorDrawable.p(roundingParams.f());
      } else {
        // wrap the current child with an overlay color
        Drawable newRootChild = rootParent.b(EMPTY_DRAWABLE);
        // With the mode already OVERLAY_COLOR this yields an m_2, unless the child was null, which
        // is set back as null.
        newRootChild = wrapWithOverlayColor(newRootChild, roundingParams);
        rootParent.b(newRootChild);
      }
    } else {
      // remove the overlay color drawable
      if (actualImage instanceof m_2) {
        // Held as g_2 so that n() hands back the wrapped child in exchange for the placeholder.
        g_2 overlayClipDrawable = (m_2) actualImage;
        Drawable realChild = overlayClipDrawable.n(EMPTY_DRAWABLE);
        rootParent.b(realChild);
        // clear the placeholder's callback
        EMPTY_DRAWABLE.setCallback(null);
      }
    }
  }

  /**
   * scaleType must be non-null: otherwise the child is set back unwrapped and the n_2 cast below
   * throws.
   */
  static n_2 createScaleTypeChild(
      c_2 rootParent, o_2.b_2 scaleType) {
    Drawable newRootChild = rootParent.b(EMPTY_DRAWABLE);
    newRootChild = wrapWithScaleType(newRootChild, scaleType);
    rootParent.b(newRootChild);
    i_2.h(newRootChild,"Parent has no child drawable!");
    n_2 scaleTypeDrawable = (n_2) newRootChild;
    return scaleTypeDrawable;
  }
}
