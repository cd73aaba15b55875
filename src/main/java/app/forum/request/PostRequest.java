/*
 * Loads a thread's post content through PostTask and drives a DataView. It calls showLoading on
 * start and showData with the Post on success. A failure shows an error toast and calls
 * onLoadFailed, and hideLoading runs at the end.
 */
package app.forum.request;

import android.app.Activity;

import com.ixtania.founqforum.entity.Post;

import app.api2.PostTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

public class PostRequest implements RequestCallback<Post> {
    private final String TAG = PostRequest.class.getName();
    private Activity activity;
    private PostTask api;
    private DataView view;

    /**
     * Registers itself as the PostTask callback, so the RequestCallback methods below handle that
     * task's results.
     */
    public PostRequest(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        api = new PostTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int status_code, String status_msg) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, status_code, status_msg);
        view.onLoadFailed();
    }

    public void loadPosts(int threadId, int ownerOnly, int replyDesc, int length) {
        // All four arguments are sent as decimal strings, e.g. length 15 as "15".
        api.start("" + threadId, "" + ownerOnly, "" + replyDesc, "" + length);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        view.showLoading();
    }

    @Override
    public void onSuccess(int status_code, Post content, Object... params) {
        DebugLog.logInfo(TAG, "请求成功");
        // Unlike the other DataView requests here, no extra params are passed on; only the Post
        // reaches the view.
        view.showData(content);
    }
}
