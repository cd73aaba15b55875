package imagepicker;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the image picker library's image loader base (shrunk in the first commit as
 * cc.dagger.photopicker.b_2, which app.api.FrescoPhotoLoader extends): how the picker's grid and
 * preview load pictures. The stand-in picker shows nothing, so it never calls a loader.
 *
 * @param <V> the grid's image view
 * @param <P> the preview's photo view
 */
public abstract class ImageLoader<V extends View, P extends View> {

    /** Loads the file at path into a grid cell (b). */
    public abstract void displayImage(V view, String path, int position, int width, int height);

    /** Loads the file at path into the full-size preview (c). */
    public abstract void displayPreview(P view, String path, int width, int height);

    /** A new grid cell view (d). */
    public abstract V createImageView(Context context);

    /** A new preview view (e). */
    public abstract P createPreviewView(Context context);

    /** The grid stops loading while it scrolls (h). */
    public abstract void pause(Context context, int position);

    /** The grid loads again (i). */
    public abstract void resume(Context context, int position);
}
