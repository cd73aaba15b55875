/*
 * Searches guild members by a text query through SearchGuildMembers, paging by chapter. Each step
 * of the request goes to a DataView the same way as a plain list load: loading, data, failure with
 * a toast, then hide.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.SearchGuildMembers;
import app.util.DebugLog;
import app.util.EventHandler;

import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoSimple;

public class UserSearchCallback implements RequestCallback<ObjectList<UserInfoSimple>> {

    private final String TAG = UserSearchCallback.class.getName();
    private Activity activity;
    private DataView view;
    private SearchGuildMembers api;

    public UserSearchCallback(Activity activity, DataView view) {
        this.activity = activity;
        this.view = view;
        this.api = new SearchGuildMembers(activity, this);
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

    public void searchUsers(String search, int chapter) {
        // The query is passed through unchanged and only the page number is converted, so chapter
        // 1 becomes "1".
        this.api.start(search, "" + chapter);
    }

    @Override
    public void onSuccess(int uid, ObjectList<UserInfoSimple> object, Object... others) {
        DebugLog.logInfo(TAG, "请求成功");
        // Only the ObjectList reaches the view; the uid argument is ignored.
        this.view.showData(object);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(TAG, "请求开始");
        this.view.showLoading();
    }
}
