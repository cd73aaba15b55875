/*
 * Uploads a list of local images in two steps: requestToken starts ImageUploadTask, and once
 * showMessage reports the token, the selected paths are handed to startUpload. upload stores the
 * images and the optional ForumViewCallback before starting. Every listener call is null-checked,
 * so requestToken alone still works. hideLoading opens the progress dialog, which showError,
 * onFailure and onSuccess cancel, so those three assume hideLoading ran earlier.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api2.ImageUploadTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import java.util.ArrayList;

public class ImageUploadCallback implements ImageUploadView {

    private final String TAG = ImageUploadCallback.class.getName();
    private Activity activity;
    private ProgressDialog progressDialog;
    private ArrayList<String> selectedImages;
    private ImageUploadTask api;
    private ForumViewCallback listener;

    public ImageUploadCallback(Activity activity) {
        this.activity = activity;
        this.api = new ImageUploadTask(activity, this);
    }

    @Override
    public void showError(int code, String reason) {
        // A token error reaches the listener with the code only. The reason is replaced by null
        // and, unlike onFailure, no toast is shown.
        DebugLog.logInfo(TAG, "获取token失败");
        this.progressDialog.cancel();
        if (this.listener != null) {
            this.listener.showError(code, null);
        }
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "上传结束");
        if (this.listener != null) {
            this.listener.dismissProgress();
        }
    }

    @Override
    public void hideLoading() {
        DebugLog.logInfo(TAG, "开始获取token");
        this.progressDialog = UiUtils.showProgressDialog(activity, "正在上传图片", "请稍后...");
        if (this.listener != null) {
            this.listener.showProgress();
        }
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "上传失败");
        this.progressDialog.cancel();
        EventHandler.toastError(activity, code, reason);
        if (this.listener != null) {
            this.listener.showError(code, reason);
        }
    }

    @Override
    public void showLoading() {
        DebugLog.logInfo(TAG, "结束获取token");
    }

    @Override
    public void showMessage(int code, String reason) {
        DebugLog.logInfo(TAG, "获取token成功");
        // With no stored images, or an empty list, nothing is uploaded after the token arrives.
        if (this.selectedImages != null && this.selectedImages.size() > 0) {
            this.api.startUpload(this.selectedImages);
        }
    }

    public void requestToken() {
        this.api.start();
    }

    @Override
    public void onSuccess(int uid, ArrayList<String> object, Object... others) {
        DebugLog.logInfo(TAG, "上传成功");
        this.progressDialog.cancel();
        if (this.listener != null) {
            // The uid and the list of results are forwarded unchanged to showList.
            this.listener.showList(uid, object);
        }
    }

    public void upload(ArrayList<String> selectedImages, ForumViewCallback listener) {
        this.selectedImages = selectedImages;
        this.listener = listener;
        this.requestToken();
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "上传开始");
    }
}
