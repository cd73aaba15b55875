/*
 * Sends a reply to a thread through a ReplyPostRequest and shows a progress dialog while it runs.
 * sendReply first builds a local Remark from the saved user profile and the reply text, then
 * starts the request with this object as its callback. On success the view receives that local
 * Remark, not the server's string. onFailure marks the view failed and shows an error toast, and
 * onFinish closes the dialog and the loading state.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import app.api2.ReplyPostRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;
import app.util.UserPrefs;
import app.view.DataView;
import com.ixtania.founqforum.entity.Remark;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

/**
 * 跟帖回调类
 */
public class ReplyCallback implements RequestCallback<String> {

    private final String tag = ReplyCallback.class.getName();

    private Activity activity;

    private DataView view;

    private ReplyPostRequest request;

    private ProgressDialog progressDialog;

    /**
     * Replaced by each sendReply call; onSuccess shows whichever Remark was built last.
     */
    private Remark remark;

    public ReplyCallback(Activity activity, DataView view) {
        super();
        this.activity = activity;
        this.view = view;
        this.request = new ReplyPostRequest(activity, this);
    }

    /**
     * 结束
     */
    @Override
    public void onFinish() {
        // progressDialog exists only after onStart, so this depends on onStart running first.
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity, "正在发送", "请稍后...");
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }

    /**
     * 发送回复
     * @param threadId 帖子ID
     * @param userId 用户ID
     * @param content 内容
     */
    public void sendReply(int threadId, int userId, String content) {
        User user = UserPrefs.loadUser(activity);
        // The Remark takes id 0, the saved user's uid, nickname, badge, level and image, and a
        // time in whole seconds, so 5500 ms gives 5.
        remark =
                new Remark(0, new UserInfoSimple(
                        user.getUid(), user.getNickname(), user.getBadge(),
                        user.getUserLevel(), user.getUserImg()), content, threadId,
                        userId, System.currentTimeMillis() / 1000, "刚刚");
        // The request gets the thread id, user id and content as strings, in that order.
        request.start(threadId + "", userId + "", content);
    }

    @Override
    public void onFailure(int status, String errorMessage) {
        DebugLog.logInfo(tag, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, status, errorMessage);
    }

    @Override
    public void onSuccess(int status, String data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
        progressDialog.cancel();
        // data is not passed on; the view gets the Remark that sendReply built.
        this.view.showData(remark);
    }
}
