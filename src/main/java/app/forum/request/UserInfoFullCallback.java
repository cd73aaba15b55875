/*
 * Fetches full user information for a user id through UserInfoTask. The DataView gets the
 * UserInfoFull along with the first extra value the task reports. Loading is shown on start and
 * hidden on finish, and a failure gives an error toast followed by onLoadFailed.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.UserInfoTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.UserInfoFull;

public class UserInfoFullCallback implements RequestCallback<UserInfoFull> {
    private final String tag = UserInfoFullCallback.class.getName();
    private Activity activity;
    private DataView listener;
    private UserInfoTask request;

    public UserInfoFullCallback(Activity activity, DataView listener) {
        this.activity = activity;
        this.listener = listener;
        request = new UserInfoTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        listener.hideLoading();
    }

    @Override
    public void onSuccess(int i, UserInfoFull data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        // param must hold at least one element, otherwise param[0] throws
        // ArrayIndexOutOfBoundsException.
        listener.showData(data, param[0]);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
        listener.onLoadFailed();
    }

    public void fetchFull(int userId) {
        // The id is sent as decimal text: 1001 becomes "1001".
        request.start(""+userId);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        listener.showLoading();
    }

}
