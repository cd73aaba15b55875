/*
 * Loads a paged list of simple user records through GuildMembersTask and passes each step of the
 * request to a DataView. Start calls showLoading, success calls showData with the ObjectList,
 * failure calls onLoadFailed and then shows an error toast, and finish calls hideLoading.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.GuildMembersTask;
import app.util.DebugLog;
import app.util.EventHandler;

import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserListRequestCallback implements RequestCallback<ObjectList<UserInfoSimple>> {

    private final String TAG = UserListRequestCallback.class.getName();
    private Activity activity;
    private DataView view;
    private GuildMembersTask api;

    public UserListRequestCallback(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        this.api = new GuildMembersTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        this.view.hideLoading();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        this.view.onLoadFailed();
        EventHandler.toastError(activity, code, reason);
    }

    public void loadUserList(int uid, int chapter) {
        // uid and chapter are sent as decimal text, so loadUserList(5, 2) starts the task with "5"
        // and "2".
        this.api.start("" + uid, "" + chapter);
    }

    @Override
    public void onSuccess(int uid, ObjectList<UserInfoSimple> object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        // The uid reported by the request is not used; only the list reaches the view.
        this.view.showData(object);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        this.view.showLoading();
    }
}
