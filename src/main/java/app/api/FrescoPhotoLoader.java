/*
 * Adapts the image picker's ImageLoader to Fresco, loading local files into grid cells and into a
 * zoomable preview. Both display methods turn the path into a file-scheme Uri and request a decode
 * resized to the given view size. They also reuse the view's current controller, so the view swaps
 * images in place. The preview also passes the decoded size back to the PhotoDraweeView once the
 * final image is set.
 */
package app.api;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtania.founqforum.R;

import imagepicker.ImageLoader;
import me.relex.photodraweeview.PhotoDraweeView;

public class FrescoPhotoLoader extends ImageLoader<SimpleDraweeView, PhotoDraweeView> {

    @Override
    public void displayImage(final SimpleDraweeView view, final String url, int position, int viewWidth, int viewHeight) {
        // The url argument is used as a filesystem path, not a web address. ResizeOptions lets
        // Fresco downsample to viewWidth by viewHeight, for example a 4000x3000 photo into a
        // 200x200 cell.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(new Uri.Builder().scheme("file").path(url).build()).setResizeOptions(new ResizeOptions(viewWidth, viewHeight)).build();

        // Passing the old controller lets Fresco reuse it when a recycled cell is rebound. The
        // position argument is not used.
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(view.getController());

        // This listener overrides nothing, so load events here are ignored.
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>();

        builder.setControllerListener(listener);
        view.setController(builder.build());
    }

    @Override
    public void displayPreview(final PhotoDraweeView photoView, String url, int viewWidth, int viewHeight) {

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        Uri uri = new Uri.Builder().scheme("file").path(url).build();
        builder.setUri(uri);
        builder.setOldController(photoView.getController());
        // Set after setUri, this resized request replaces the one setUri built, so the resize
        // applies to the preview as well.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(viewWidth, viewHeight)).build();
        builder.setImageRequest(imageRequest);

        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // A missing result leaves the zoom view's current state as it is.
                if (imageInfo == null || photoView == null) {
                    return;
                }
                // Gives the zoom view the decoded pixel size so that its scaling matches the
                // image's aspect ratio.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        };
        builder.setControllerListener(listener);
        photoView.setController(builder.build());
    }

    @Override
    public SimpleDraweeView createImageView(Context context) {

        // Inflated with no parent. The cast requires the root of this layout to be a
        // SimpleDraweeView.
        return (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.photopicker_frsco_itemview, null);
    }

    @Override
    public PhotoDraweeView createPreviewView(Context context) {
        return new PhotoDraweeView(context);
    }

    @Override
    public void pause(Context context, int position) {

    }

    @Override
    public void resume(Context context, int position) {

    }
}
