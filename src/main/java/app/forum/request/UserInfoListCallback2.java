/*
 * Loads a page of simple user entries through JoinersTask for a page number, a user id and a type.
 * It reports to a ListLoadCallback in four stages: start, loaded, failure and finish. The task is
 * tied to this object in the constructor, and fetchList converts its arguments to strings.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.JoinersTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserInfoListCallback2 implements RequestCallback<ObjectList<UserInfoSimple>> {
    private final String tag = UserInfoListCallback2.class.getName();
    private Activity activity;
    private ListLoadCallback listener;
    private JoinersTask request;

    public UserInfoListCallback2(Activity activity, ListLoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
        request = new JoinersTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.onListFinish();
    }

    @Override
    public void onSuccess(int i, ObjectList<UserInfoSimple> data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        listener.onListLoaded(data);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onListFailure();
    }

    public void fetchList(int currPage,String userId,int type) {
        // The order is page, user id, type: page 1, userId "u7" and type 2 give "1", "u7", "2". A
        // null userId becomes "null" through the concatenation.
        request.start(""+currPage,""+userId,""+type);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.onListStart();
    }

}
