package app.api;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;

import me.relex.photodraweeview.PhotoDraweeView;

import o2.f_2;

public class FrescoPhotoLoader extends cc.dagger.photopicker.b_2<SimpleDraweeView, PhotoDraweeView> {

    @Override
    public void b(final SimpleDraweeView view, final String url, int position, int viewWidth, int viewHeight) {
        u2.a_2 request = u2.b_2.o(new Uri.Builder().scheme("file").path(url).build()).p(new k2.d_2(viewWidth, viewHeight)).a();

        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().B(request).setOldController(view.getController());

        x1.c_2<f_2> listener = new x1.c_2<f_2>();

        builder.A(listener);
        view.setController(builder.a());
    }

    @Override
    public void c(final PhotoDraweeView photoView, String url, int viewWidth, int viewHeight) {

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        Uri uri = new Uri.Builder().scheme("file").path(url).build();
        builder.setUri(uri);
        builder.setOldController(photoView.getController());
        u2.a_2 imageRequest = u2.b_2.o(uri).p(new k2.d_2(viewWidth, viewHeight)).a();
        builder.B(imageRequest);

        x1.c_2<f_2> listener = new x1.c_2<f_2>() {
            @Override
            public void d(String id, f_2 imageInfo, Animatable anim) {
                super.d(id, imageInfo, anim);
                if (imageInfo == null || photoView == null) {
                    return;
                }
                photoView.update(imageInfo.b(), imageInfo.a());
            }
        };
        builder.A(listener);
        photoView.setController(builder.a());
    }

    @Override
    public SimpleDraweeView d(Context context) {

        return (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.photopicker_frsco_itemview, null);
    }

    @Override
    public PhotoDraweeView e(Context context) {
        PhotoDraweeView photoDraweeViewView = new PhotoDraweeView(context);
        return photoDraweeViewView;
    }

    @Override
    public void h(Context context, int position) {

    }

    @Override
    public void i(Context context, int position) {

    }
}
