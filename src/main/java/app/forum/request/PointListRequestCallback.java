/*
 * Fetches a page of point log entries through PointLogRequest and reports each step of the request
 * to a ListLoadCallback. Start calls onListStart, success calls onListLoaded with the ObjectList,
 * failure calls onListFailure after an error toast, and finish calls onListFinish. The class holds
 * no UI state of its own.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.PointLogRequest;
import app.util.DebugLog;
import app.util.EventHandler;

import app.view.ListLoadCallback;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Point;

public class PointListRequestCallback implements RequestCallback<ObjectList<Point>> {

    private final String TAG = PointListRequestCallback.class.getName();
    private PointLogRequest api;
    private ListLoadCallback view;
    private Activity activity;

    public PointListRequestCallback(Activity activity, ListLoadCallback view) {
        this.activity = activity;
        this.view = view;
        this.api = new PointLogRequest(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(TAG, "请求结束");
        this.view.onListFinish();
    }

    @Override
    public void onFailure(int code, String reason) {
        DebugLog.logInfo(TAG, "请求失败");
        EventHandler.toastError(activity, code, reason);
        this.view.onListFailure();
    }

    public void loadPointList(String type, int chapter) {
        // Both values become strings by concatenation. type is already a String, so this only
        // turns null into the text "null", while chapter 3 becomes "3".
        this.api.start("" + type, "" + chapter);
    }

    @Override
    public void onSuccess(int uid, ObjectList<Point> object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        this.view.onListLoaded(object);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        this.view.onListStart();
    }

}
