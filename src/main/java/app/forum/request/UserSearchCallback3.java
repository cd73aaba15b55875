/*
 * Searches users by name through a FriendListRequest and reports to the activity, which must also
 * implement ListLoadCallback. The task is given this object as its callback. onStart, onSuccess
 * and onFinish call onListStart, onListLoaded and onListFinish. onFailure shows an error toast and
 * then calls onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.FriendListRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserSearchCallback3 implements RequestCallback<ObjectList<UserInfoSimple>> {

    private final String tag = UserSearchCallback3.class.getName();

    private Activity activity;

    private ListLoadCallback view;

    private FriendListRequest request;

    public UserSearchCallback3(Activity activity) {
        super();
        this.activity = activity;
        // Throws ClassCastException at construction if the activity is not a ListLoadCallback.
        this.view = (ListLoadCallback)activity;
        this.request = new FriendListRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        this.view.onListFinish();
    }

    @Override
    public void onFailure(int status, String message) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, status, message);
        this.view.onListFailure();
    }

    /**
     * 查找用户
     */
    public void searchUsers(String name, int page) {
        // The name and page go as strings in that order; a null name becomes "null", and page 1
        // becomes "1".
        this.request.start(name + "", page + "");
    }

    @Override
    public void onSuccess(int status, ObjectList<UserInfoSimple> data, Object... otherData) {
        DebugLog.logInfo(tag, "请求成功");
        this.view.onListLoaded(data);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        this.view.onListStart();
    }

}
