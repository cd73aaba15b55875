/*
 * Shows one image full screen with pinch zoom, from a URI passed as the imgUri string extra.
 * Tapping the photo closes the screen. The download button asks for write-storage permission,
 * fetches the decoded bitmap through the Fresco image pipeline and inserts it into MediaStore. It
 * then has the media scanner index the file's path and posts a message to saveHandler, which shows
 * a toast and hides the button. A fetch failure is handled in the subscriber, and a failed
 * MediaStore insert is handled in the handler.
 */
package com.ixtania.founqforum.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixtania.founqforum.R;

import app.util.DebugLog;
import app.util.ImageUploader;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import me.relex.photodraweeview.PhotoDraweeView;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import me.relex.photodraweeview.OnPhotoTapListener;

public class PhotoPreviewActivity extends BaseActivity {

    private ImageView downloadButton;//下载按钮
    private PhotoDraweeView photoView;//显示图片的View
    /**
     * The runtime class name, used as the log tag when a saved path is logged.
     */
    private final String logTag = getClass().getName();

    private void saveImage(final Uri uri) {
        // The fetch runs only inside onGranted, so nothing is downloaded without the permission. A
        // denial only shows a toast.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                // Builds the request from the same URI that is on screen, so the saved image
                // matches the one displayed.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
                Fresco.getImagePipeline()
                        .fetchDecodedImage(imageRequest, null)
                        .subscribe(new BaseBitmapDataSubscriber() {

                            // A failed fetch shows a failure toast. The download button stays
                            // visible so the save can be tried again.
                            @Override
                            public void onFailureImpl(DataSource dataSource) {
                                Toast.makeText(PhotoPreviewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNewResultImpl(Bitmap bitmap) {
                                Message msg = new Message();
                                // insertImage returns the new image's content URI as a string, or
                                // null if it could not be stored. The null case sets the failure
                                // code and skips the path lookup and the scan.
                                String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
                                if (url != null) {
                                    // The content URI is turned into a path by
                                    // ImageUploader.getRealPath. That path is passed to the media
                                    // scanner and later shown in the success toast.
                                    url = ImageUploader.getRealPath(PhotoPreviewActivity.this, Uri.parse(url));
                                    MediaScannerConnection.scanFile(PhotoPreviewActivity.this, new String[]{url}, null, null);
                                    msg.what = 10086;
                                    msg.obj = url;
                                } else {
                                    msg.what = 10087;
                                }
                                // Both outcomes report through saveHandler, which shows the toast
                                // and changes the button.
                                saveHandler.sendMessage(msg);
                            }
                        }, UiThreadImmediateExecutorService.getInstance());
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(PhotoPreviewActivity.this, "需要权限才能保存！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存图片的handler
     */
    @SuppressLint("HandlerLeak")
    Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both codes hide the download button, so after a stored or failed insert the image
            // cannot be saved again from this screen. Only the success code logs the saved path.
            if (msg.what == 10086) {
                downloadButton.setVisibility(View.GONE);
                Toast.makeText(PhotoPreviewActivity.this, "成功保存图片到" + msg.obj, Toast.LENGTH_SHORT).show();
                DebugLog.logInfo(logTag, "保存图片到" + msg.obj);
            } else if (msg.what == 10087) {
                downloadButton.setVisibility(View.GONE);
                Toast.makeText(PhotoPreviewActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * 绑定布局控件
     *
     */
    private void bindViews(){
        photoView = (PhotoDraweeView)findViewById(R.id.photo_drawee_view);
        downloadButton = (ImageView) findViewById(R.id.iv_download_img);
    }

    private void setupPhotoView(){
        // The same Uri object is captured by the download listener below.
        final Uri uri = Uri.parse(getIntent().getStringExtra("imgUri"));
        // Allows zooming up to five times the base scale.
        photoView.setMaximumScale(5);
        photoView.setPhotoUri(uri);

        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage(uri);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        bindViews();
        setupPhotoView();
    }

}
