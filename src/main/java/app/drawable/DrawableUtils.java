package app.drawable;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.drawable.DrawableParent;
import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.drawable.MatrixDrawable;
import com.facebook.drawee.drawable.Rounded;
import com.facebook.drawee.drawable.RoundedBitmapDrawable;
import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.drawable.RoundedCornersDrawable;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;

import javax.annotation.Nullable;

/** Helper methods for wrapping drawables. */
public class DrawableUtils {

  // An empty drawable used as a placeholder while the actual child is swapped.
  private static final Drawable EMPTY_DRAWABLE = new ColorDrawable(0);

  /**
   * Only a BitmapDrawable, or a ColorDrawable from HONEYCOMB on, gets a RoundedBitmapDrawable or RoundedColorDrawable wrapper with
   * the rounding options applied. Any other type comes back as is, so callers cannot assume a Rounded
   * result.
   */
  private static Drawable wrapDrawable(
      Drawable drawable, RoundingParams roundingParams, Resources resources) {
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      // The bitmap's own Paint goes into the wrapper along with the bitmap.
      RoundedBitmapDrawable roundedDrawable =
          new RoundedBitmapDrawable(resources, bitmapDrawable.getBitmap(), bitmapDrawable.getPaint());
      applyGenericOptions(roundedDrawable, roundingParams);
      return roundedDrawable;
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        && drawable instanceof ColorDrawable) {
      RoundedColorDrawable roundedDrawable = RoundedColorDrawable.fromColorDrawable((ColorDrawable) drawable);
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
      Rounded wrapper, RoundingParams roundingParams) {
    wrapper.setCircle(roundingParams.getRoundAsCircle());
    wrapper.setRadii(roundingParams.getCornersRadii());
    wrapper.setBorder(roundingParams.getBorderColor(), roundingParams.getBorderWidth());
    wrapper.setPadding(roundingParams.getPadding());
  }

  /**
   * Follows j() through nested DrawableParent parents and returns the innermost one. Stopping when a parent
   * reports itself as its child keeps a self-referencing parent from looping forever.
   */
  static DrawableParent findRootDrawable(DrawableParent parent) {
    while (true) {
      Drawable child = parent.getDrawable();
      if (child == parent || !(child instanceof DrawableParent)) {
        break;
      }
      parent = (DrawableParent) child;
    }
    return parent;
  }

  /**
   * A null drawable, null params or any mode other than BITMAP_ONLY returns the input unchanged.
   * For a ForwardingDrawable the same object is returned and the wrapping happens inside its innermost parent.
   */
  static Drawable wrapBitmapOnlyDrawable(
      @Nullable Drawable drawable, @Nullable RoundingParams roundingParams, Resources resources) {
    if ((drawable == null) || (roundingParams == null)) {
      return drawable;
    }
    if ((roundingParams.getRoundingMethod() == RoundingParams.RoundingMethod.BITMAP_ONLY)) {
      if (drawable instanceof ForwardingDrawable) {
        // unwrap the root parent, wrapping children directly by emptying the root parent
        DrawableParent rootParent = findRootDrawable((ForwardingDrawable) drawable);
        // Setting the placeholder first means the root never holds the old child and its wrapper
        // at the same time.
        Drawable oldRootChild = rootParent.setDrawable(EMPTY_DRAWABLE);
        // create and set a new child
        Drawable newRootChild = wrapDrawable(oldRootChild, roundingParams, resources);
        rootParent.setDrawable(newRootChild);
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
    drawable = new MatrixDrawable(drawable,matrix);
    return drawable;
  }

  static Drawable wrapWithOverlayColor(
      @Nullable Drawable drawable, @Nullable RoundingParams roundingParams) {
    if ((drawable == null) || (roundingParams == null)) {
      return drawable;
    }
    // Only OVERLAY_COLOR mode adds an RoundedCornersDrawable, and f() supplies the value passed to p.
    if ((roundingParams.getRoundingMethod() == RoundingParams.RoundingMethod.OVERLAY_COLOR)) {
      RoundedCornersDrawable overlayDrawable = new RoundedCornersDrawable(drawable);
      applyGenericOptions(overlayDrawable, roundingParams);
      overlayDrawable.setOverlayColor(roundingParams.getOverlayColor());
      return overlayDrawable;
    }
    return drawable;
  }

  @Nullable
  static Drawable wrapWithScaleType(
      @Nullable Drawable drawable, @Nullable ScalingUtils.ScaleType scaleType) {
    // Same as wrapWithScaleTypeAndFocus with no focus point.
    return wrapWithScaleTypeAndFocus(drawable, scaleType, null);
  }

  @Nullable
  static Drawable wrapWithScaleTypeAndFocus(
      @Nullable Drawable drawable,
      @Nullable ScalingUtils.ScaleType scaleType,
      @Nullable PointF scaleTypeFocusPoint) {
    // A null drawable or a null scaleType returns the input unwrapped. The focus point is applied
    // only when it is given.
    if (drawable == null) {
      return drawable;
    }
    if (scaleType == null) {
      return drawable;
    }

    ScaleTypeDrawable scaleTypeDrawable = new ScaleTypeDrawable(drawable, scaleType);
    if (scaleTypeFocusPoint != null) {
      scaleTypeDrawable.setFocusPoint(scaleTypeFocusPoint);
    }
    return scaleTypeDrawable;
  }

  static void resetGenericOptions(Rounded wrapper) {
    wrapper.setCircle(false);
    wrapper.setRadius(0.0F);
    wrapper.setBorder(0, 0.0F);
    wrapper.setPadding(0.0F);
  }

  /**
   * Works on the innermost DrawableParent. In BITMAP_ONLY mode an existing Rounded is updated in place, any other
   * image is wrapped once, and a null image is left alone. Any other mode resets an existing Rounded
   * instead of unwrapping it.
   */
  static void updateRootBitmapOnly(
      DrawableParent rootParent, @Nullable RoundingParams roundingParams, Resources resources) {
    // unwrap the root parent, wrapping children directly
    rootParent = findRootDrawable(rootParent);
    // now that there are no parents, the root parent is the actual image
    Drawable actualImage = rootParent.getDrawable();
    if ((roundingParams != null)
        && (roundingParams.getRoundingMethod() == RoundingParams.RoundingMethod.BITMAP_ONLY)) {
      if (actualImage instanceof Rounded) {
        // just update params
        applyGenericOptions((Rounded) actualImage, roundingParams);
      } else {
        // remove the image, then wrap it and set it as the new child
        if (actualImage != null) {
          // Same placeholder swap as in wrapBitmapOnlyDrawable.
          rootParent.setDrawable(EMPTY_DRAWABLE);
          actualImage = wrapDrawable(actualImage, roundingParams, resources);
          rootParent.setDrawable(actualImage);
        }
      }
    } else {
      // reset params
      if (actualImage instanceof Rounded) {
        resetGenericOptions((Rounded) actualImage);
      }
    }
  }

  /**
   * Unlike updateRootBitmapOnly, this looks only at rootParent's direct child and does not call
   * findRootDrawable.
   */
  static void updateRootOverlayColor(
      DrawableParent rootParent, @Nullable RoundingParams roundingParams) {
    Drawable actualImage = rootParent.getDrawable();
    if ((roundingParams != null)
        && (roundingParams.getRoundingMethod() == RoundingParams.RoundingMethod.OVERLAY_COLOR)) {
      if (actualImage instanceof RoundedCornersDrawable) {
        // just update params
        RoundedCornersDrawable overlayColorDrawable = (RoundedCornersDrawable) actualImage;
        applyGenericOptions(overlayColorDrawable, roundingParams);
        overlayColorDrawable.setOverlayColor(roundingParams.getOverlayColor());
      } else {
        // wrap the current child with an overlay color
        Drawable newRootChild = rootParent.setDrawable(EMPTY_DRAWABLE);
        // With the mode already OVERLAY_COLOR this yields an RoundedCornersDrawable, unless the child was null, which
        // is set back as null.
        newRootChild = wrapWithOverlayColor(newRootChild, roundingParams);
        rootParent.setDrawable(newRootChild);
      }
    } else {
      // remove the overlay color drawable
      if (actualImage instanceof RoundedCornersDrawable) {
        // Held as ForwardingDrawable so that n() hands back the wrapped child in exchange for the placeholder.
        ForwardingDrawable overlayClipDrawable = (RoundedCornersDrawable) actualImage;
        Drawable realChild = overlayClipDrawable.setCurrent(EMPTY_DRAWABLE);
        rootParent.setDrawable(realChild);
        // clear the placeholder's callback
        EMPTY_DRAWABLE.setCallback(null);
      }
    }
  }

  /**
   * scaleType must be non-null: otherwise the child is set back unwrapped and the ScaleTypeDrawable cast below
   * throws.
   */
  static ScaleTypeDrawable createScaleTypeChild(
      DrawableParent rootParent, ScalingUtils.ScaleType scaleType) {
    Drawable newRootChild = rootParent.setDrawable(EMPTY_DRAWABLE);
    newRootChild = wrapWithScaleType(newRootChild, scaleType);
    rootParent.setDrawable(newRootChild);
    Preconditions.checkNotNull(newRootChild,"Parent has no child drawable!");
    return (ScaleTypeDrawable) newRootChild;
  }
}
