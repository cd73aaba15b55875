/*
 * Sends a new guild application through GuildApplyTask. submit builds an ApplyInfo without image
 * urls and always uploads the given images first through ImageUploadCallback. showList then stores
 * the returned urls as the image list and posts message 65670. handleMessage sends the request
 * with the first url on its own and the rest as a JSON array. A progress dialog spans onStart to
 * onFinish, and success opens GuildWaitActivity with the returned ProgressInfo and calls exit on
 * the hosting GuildBuiltActivity.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixtania.founqforum.entity.ApplyInfo;
import com.ixtania.founqforum.entity.ProgressInfo;
import com.ixtania.founqforum.ui.GuildBuiltActivity;
import com.ixtania.founqforum.ui.GuildWaitActivity;

import app.api2.GuildApplyTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GuildCreateRequest implements ForumViewCallback {
    private final String TAG = GuildCreateRequest.class.getName();
    private Activity activity;
    private GuildApplyTask api;
    private ProgressDialog progressDialog;
    private ApplyInfo applyInfo;

    @Override
    public void showError(int status_code, String status_msg) {

    }

    /**
     * Bound to the constructing thread's looper, so the task starts on that thread even when
     * showList runs elsewhere.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65670:
                    // the first image is sent on its own, the rest as a JSON list
                    List<String> ts = new ArrayList<>();
                    ts.addAll(applyInfo.getImgUrlList());
                    // Requires a non-empty url list, so [u1, u2] sends "u1" and ["u2"]. Unlike
                    // GuildApplyRequest, no guild id argument is sent.
                    ts.remove(0);
                    api.start(
                            applyInfo.getGuildName(), applyInfo.getImgUrlList().get(0),
                            applyInfo.getDescription(), JSON.toJSONString(ts), applyInfo.getQq(),
                            applyInfo.getWeChat(), applyInfo.getEmail(), applyInfo.getName(),
                            applyInfo.getIdCard(), applyInfo.getMobile());
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public GuildCreateRequest(Activity activity) {
        this.activity = activity;
        api = new GuildApplyTask(activity, this);
    }

    @Override
    public void onFinish() {
        progressDialog.cancel();
        DebugLog.logInfo(TAG, "请求结束");
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
    }

    @Override
    public void showList(int mTag, ArrayList<String> urls) {
        // The uploaded urls replace the whole image list, so their order decides which image is
        // sent on its own.
        applyInfo.setImgUrlList(urls);
        handler.sendEmptyMessage(65670);
    }

    /**
     * 提交公会认证申请
     *
     * @param images 待上传的图片列表
     */
    public void submit(String guildName, ArrayList<String> images, String intro, String qq,
            String weChat, String mail,  String realName, String idCard, String mobile) {
        // Image urls are filled in only later, by showList, once the upload returns.
        applyInfo = new ApplyInfo(guildName, intro, null, qq, weChat, mail, realName, idCard, mobile);
        uploadImages(images);
    }

    @Override
    public void showProgress() {
        // nothing
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在提交申请", "请稍后...");
        DebugLog.logInfo(TAG, "请求开始");
    }

    /**
     * Expects params[0] to be a ProgressInfo and the activity to be a GuildBuiltActivity, as both
     * are cast.
     */
    @Override
    public void onSuccess(int status_code, String status_msg, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        Toast.makeText(activity, "公会信息提交成功，请耐心等待审核", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent();
        intent.setClass(activity, GuildWaitActivity.class);
        intent.putExtra("progress_info", (ProgressInfo) params[0]);
        activity.startActivity(intent);
        ((GuildBuiltActivity) activity).exit();
    }

    @Override
    public void dismissProgress() {
        // nothing
    }

    public void uploadImages(ArrayList<String> images) {
        new ImageUploadCallback(activity).upload(images, this);
    }

}
