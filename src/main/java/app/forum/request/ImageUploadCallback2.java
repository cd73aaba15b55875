/*
 * Sends a post whose content may hold [img]…[/img] tags, and uploads local image files first.
 * submitPost stores the post fields and collects the tagged strings that CommonUtils accepts as
 * image files. It then either starts the PostReplyTask at once or hands those paths to an
 * ImageUploadCallback with this object as listener. When URLs arrive in showList, each path in
 * content is rewritten and a message to uploadHandler starts the post. The fields hold one
 * submission between these steps, so a new submitPost before the upload returns overwrites them.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.api2.PostReplyTask;
import app.text.StringUtil;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.view.DataView;

import java.util.ArrayList;

public class ImageUploadCallback2 implements ForumViewCallback {

    private final String tag = ImageUploadCallback2.class.getName();

    private String content;

    /**
     * Saved by submitPost so that uploadHandler can send the same post after the uploads finish.
     */
    private int sourceId, targetId;

    private int kind;

    /** The local image paths sent for upload, in tag order; showList pairs the URLs with them. */
    private ArrayList<String> imagePaths;

    private Activity activity;

    private PostReplyTask request;

    private DataView view;

    /**
     * Created in onStart, cancelled in onSuccess and again in onFinish.
     */
    private ProgressDialog progressDialog;

    public ImageUploadCallback2(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new PostReplyTask(activity, this);
    }

    @Override
    public void onFinish() {
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, status, message);
    }

    /**
     * 显示上传返回结果列表
     * @param status 上传返回码
     * @param list 上传返回列表，前后顺序与提交的相同
     */
    @Override
    public void showList(int status, ArrayList<String> list) {
        // Tags are matched by position: the i-th returned URL replaces the i-th path sent for
        // upload. replace() rewrites every copy of that tag.
        for (int i = 0; i < list.size(); i++)
            content = content.replace("[img]" + imagePaths.get(i) + "[/img]", "[img]" + list.get(i) + "[/img]");
        // 65671 must match the value uploadHandler checks, or the rewritten post is never sent.
        uploadHandler.sendEmptyMessage(65671);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void showError(int status, String message) {

    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在发送", "请稍后...");
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }

    @Override
    public void onSuccess(int status, String data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
        progressDialog.cancel();
        this.view.showData(data);
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this callback and runs its messages there.
     */
    Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 图片上传完成后提交内容
            if (msg.what == 65671)
                request.start(sourceId + "", targetId + "", content + "", kind + "");
            super.handleMessage(msg);
        }
    };

    /**
     * 提交发帖
     * @param sourceId 来自分区id
     * @param targetId 目标分区id
     * @param content 主题内容
     * @param kind 帖子类型
     */
    public void submitPost(int sourceId, int targetId, String content, int kind) {
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.content = content;
        this.kind = kind;
        String[] imageUrls = StringUtil.substringsBetween(content, "[img]", "[/img]");
        // Rebuilt on every submitPost, so showList pairs URLs only with the paths of the latest
        // submission.
        imagePaths = new ArrayList<String>();
        if (imageUrls != null) {
            for (int i = 0; i < imageUrls.length; i++) {
                // Tags whose text CommonUtils does not accept as an image file stay in content
                // unchanged and are not uploaded.
                if (CommonUtils.isImageFile(imageUrls[i]))
                    imagePaths.add(imageUrls[i]);
            }
            // For content "a[img]/sd/x.jpg[/img]" with that path accepted, imagePaths is
            // ["/sd/x.jpg"] and the post waits for the upload; if no path is accepted, it is
            // posted at once.
            if (imagePaths.size() > 0)
                uploadImages(imagePaths);
            else
                request.start(sourceId + "", targetId + "", content, kind + "");
        } else
            request.start(sourceId + "", targetId + "", content, kind + "");
    }

    /**
     * 上传图片
     */
    public void uploadImages(ArrayList<String> imagePaths) {
        // This object is passed as the listener whose showList receives the uploaded URLs.
        new ImageUploadCallback(activity).upload(imagePaths, this);
    }

}
