/*
 * Fluent builder contract for an ImageController: the setters return the builder for chaining, and
 * build produces the controller.
 */
package app.image;

import android.net.Uri;

import javax.annotation.Nullable;

public interface ControllerBuilder {
    public ControllerBuilder setUri(Uri uri);
    public ControllerBuilder setCallerContext(Object context);
    public ControllerBuilder setController(@Nullable ImageController controller);

    public ImageController build();
}
