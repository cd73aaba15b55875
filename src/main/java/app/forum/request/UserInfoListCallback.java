/*
 * Looks up user info through UserSearchRequest2 and forwards the lifecycle to a DataView. Loading
 * is shown on start and hidden on finish. On success the list goes to showData; on failure
 * onLoadFailed is called before an error toast.
 */
package app.forum.request;

import android.app.Activity;

import app.api2.UserSearchRequest2;
import app.util.DebugLog;
import app.util.EventHandler;
import app.view.DataView;

import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.UserInfoFull;

public class UserInfoListCallback implements RequestCallback<ObjectList<UserInfoFull>> {


    private UserSearchRequest2 request;
    private DataView view;
    private Activity activity;
    private final String tag = UserInfoListCallback.class.getName();

    public UserInfoListCallback(Activity activity, DataView view){
        this.activity = activity;
        this.view = view;
        // The request receives this object, so its lifecycle calls arrive in the methods below.
        request = new UserSearchRequest2(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        view.onLoadFailed();
        EventHandler.toastError(activity, statusCode, error_msg);
    }

    @Override
    public void onSuccess(int statusCode, ObjectList<UserInfoFull> result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        view.showData(result);
    }

    public void loadUserInfo(String value,int type_s){
        // value is passed unchanged and type_s as a decimal string; for example, ("alice", 2)
        // sends "alice" and "2".
        request.start(value ,""+type_s);
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
    }
}
