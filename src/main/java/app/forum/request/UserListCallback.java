/*
 * Loads one page of users through a FriendListTask and shows them in the activity, which must also
 * be a DataView. The task is given this object as its callback. onStart and onFinish switch the
 * loading state on and off, onSuccess passes the ObjectList on unchanged, and onFailure marks the
 * view failed and shows an error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FriendListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserListCallback implements RequestCallback<ObjectList<UserInfoSimple>> {

    private final String tag = UserListCallback.class.getName();

    private Activity activity;

    private DataView view;

    private FriendListTask request;

    public UserListCallback(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException at construction if the activity does not implement DataView.
        this.view = (DataView)activity;
        this.request = new FriendListTask(activity, this);
    }

    @Override
    public void onFinish() {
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
     * 加载用户列表
     */
    public void loadUserList(int page) {
        // The page number is sent as a decimal string, so 2 becomes "2".
        this.request.start(page + "");
    }

    @Override
    public void onSuccess(int status, ObjectList<UserInfoSimple> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        this.view.showData(data);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.showLoading();
    }
}
