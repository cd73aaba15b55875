/*
 * A DrawableProvider that also takes load progress, an intermediate and a final image, failure and
 * retry states, and can be reset.
 */
package app.image;

import android.graphics.drawable.Drawable;

public interface ImageDisplay extends DrawableProvider {
    public void setProgress(float progress, boolean immediate);
    public void setIntermediateImage(Drawable intermediate);
    public void setFinalImage(Drawable finalImage, float progress, boolean immediate);
    public void showFailure(Throwable throwable);
    public void showRetry(Throwable throwable);
    public void reset();
}
