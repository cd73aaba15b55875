/*
 * Submits a certification application for an existing guild through GuildApplyTask2. submit sorts
 * the ApplyInfo images into remote urls and local paths, and with no local paths it calls the task
 * at once. Otherwise it uploads the local paths through ImageUploadCallback and resumes in
 * showList. showList swaps the uploaded urls in for the local paths and posts message 65670, so
 * handleMessage sends the same request. A progress dialog spans onStart to onFinish, and success
 * opens GuildWaitActivity with the returned ProgressInfo and calls exit on the hosting
 * GuildBuiltActivity.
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

import app.api2.GuildApplyTask2;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class GuildApplyRequest implements ForumViewCallback {
    private final String TAG = GuildApplyRequest.class.getName();
    private Activity activity;
    private GuildApplyTask2 api;
    private ProgressDialog progressDialog;
    /**
     * Holds the local image paths from the latest submit, in list order, and is rebuilt on each
     * call.
     */
    private ArrayList<String> pendingImageUrls;
    private ApplyInfo applyInfo;
    private int guildId;

    @Override
    public void showError(int status_code, String status_msg) {

    }

    /**
     * Created on the constructing thread, so handleMessage and its api.start call run on that
     * thread's looper, whatever thread showList is called from.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Needs at least one image url. The first goes as its own argument and the rest as
                // a JSON array, so [u1, u2, u3] sends "u1" and ["u2","u3"].
                case 65670:
                    // the first image is sent on its own, the rest as a JSON list
                    List<String> ts = new ArrayList<>();
                    ts.addAll(applyInfo.getImgUrlList());
                    ts.remove(0);
                    api.start(guildId+"", applyInfo.getGuildName(), applyInfo.getImgUrlList()
                                    .get(0), applyInfo.getDescription(),
                            JSON.toJSONString(ts), applyInfo.getQq(), applyInfo.getWeChat(),
                            applyInfo.getEmail(), applyInfo.getName(),
                            applyInfo.getIdCard(), applyInfo.getMobile());
                    break;
            }
            super.handleMessage(msg);
        }

    };

    public GuildApplyRequest(Activity activity) {
        this.activity = activity;
        api = new GuildApplyTask2(activity, this);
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
        ArrayList<String> imgList = applyInfo.getImgUrlList();
        int number = 0;
        for (int i = 0; i < imgList.size(); i++) {
            String prePath = imgList.get(i);
            if (!StringUtil.startsWith(prePath, "http://")) {
                // replace the local path with the uploaded url
                imgList.remove(i);
                imgList.add(i, urls.get(number));
                number++;

            }
        }
        applyInfo.setImgUrlList(imgList);
        handler.sendEmptyMessage(65670);
    }

    /**
     * 提交公会认证申请
     * @param guildId 公会id
     * @param applyInfo 公会审核信息列表
     */
    public void submit(int guildId, ApplyInfo applyInfo) {
        // Kept in fields because, on the upload path, the request is sent later from
        // handleMessage, which reads them there.
        this.applyInfo = applyInfo;
        this.guildId = guildId;
        pendingImageUrls = new ArrayList<>();
        List<String> temp = new ArrayList<>();
        temp.addAll(applyInfo.getImgUrlList());
        for (String item : temp) {
            if (StringUtil.startsWith(item, "http://")) {
                // 网络图片不做上传处理
            } else {
                pendingImageUrls.add(item);
            }
        }
        // Local paths are uploaded before the application is sent, while remote urls are sent as
        // they are.
        if (pendingImageUrls.size() > 0) {
            uploadImages(pendingImageUrls);
        } else {
            List<String> tempImages = new ArrayList<>();
            tempImages.addAll(applyInfo.getImgUrlList());
            tempImages.remove(0);
            api.start(guildId+"", applyInfo.getGuildName(), applyInfo.getImgUrlList()
                            .get(0), applyInfo.getDescription(),
                    JSON.toJSONString(tempImages), applyInfo.getQq(), applyInfo.getWeChat(),
                    applyInfo.getEmail(), applyInfo.getName(),
                    applyInfo.getIdCard(), applyInfo.getMobile());
        }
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
     * Expects params[0] to be a ProgressInfo and the activity to be a GuildBuiltActivity, because
     * both are cast here.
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
