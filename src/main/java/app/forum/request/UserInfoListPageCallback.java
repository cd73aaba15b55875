/*
 * Pages through the user entries tied to a thread id via JoinersListTask, using an offset and a
 * limit, and reports each stage to a ListLoadCallback. The task is created in the constructor with
 * this object as its callback. Its results arrive in onSuccess and are passed on as an ObjectList
 * of UserInfoSimple.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.JoinersListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserInfoListPageCallback implements RequestCallback<ObjectList<UserInfoSimple>> {
    private final String tag = UserInfoListPageCallback.class.getName();
    private Activity activity;
    private ListLoadCallback listener;
    private JoinersListTask request;

    public UserInfoListPageCallback(Activity activity, ListLoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
        request = new JoinersListTask(activity, this);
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

    public void fetchList(String threadId,String offset,int limit) {
        // threadId is passed unchanged, while "" + offset turns a null offset into "null". Thread
        // "t1" with offset "0" and limit 10 sends "t1", "0", "10".
        request.start(threadId,""+offset,""+limit);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.onListStart();
    }

}
