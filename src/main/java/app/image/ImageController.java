package app.image;

import android.view.MotionEvent;

import javax.annotation.Nullable;

/**
 * A controller bound to an optional DrawableProvider hierarchy.
 */
public interface ImageController {
    public void attach();

    public void detach();

    /** Sets a {@link DrawableProvider} on the controller. */
    public void setHierarchy(@Nullable DrawableProvider hierarchy);
    /**
     * May be null, per the annotation, so check before use.
     */
    @Nullable
    public DrawableProvider getHierarchy();

    /**
     * Controller can optionally use touch events to dispatch some actions as appropriate.
     *
     * @param event info about the touch
     * @return true if event is handled, otherwise false
     */
    public boolean onTouchEvent(MotionEvent event);
}
