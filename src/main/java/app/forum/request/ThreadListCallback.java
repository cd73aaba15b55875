/*
 * Loads a user's threads through UserThreadsRequest and drives a ListLoadCallback. onStart calls
 * onListStart and onFinish calls onListFinish. On success the list goes to onListLoaded; on
 * failure an error toast comes before onListFailure.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.UserThreadsRequest;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;

public class ThreadListCallback implements RequestCallback<ObjectList<ThreadFull>> {
    private UserThreadsRequest request;
    private ListLoadCallback view;
    private Activity activity;
    private final String tag = ThreadListCallback.class.getName();
    public ThreadListCallback(Activity activity, ListLoadCallback view){
        this.activity = activity;
        this.view = view;
        // The request receives this object, so its lifecycle calls arrive below.
        request = new UserThreadsRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.onListFinish();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);
        view.onListFailure();
    }

    public void loadThreads(int userId,String action,int mode,boolean reset){
        // Every argument becomes a string, including reset as "true" or "false" and a null action
        // as "null"; for example, (5, "post", 1, true) sends "5", "post", "1", "true".
        request.start(""+userId ,""+action,""+mode,""+reset);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<ThreadFull> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.onListLoaded(result);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.onListStart();
    }
}
