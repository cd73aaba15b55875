/*
 * Posts to the URL from ApiUrls.userSignDoUrl through EventListTask with no parameters, showing a
 * progress dialog meanwhile. On success it cancels the dialog and asks the SignActivity to
 * refresh; on failure it shows an error toast.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;

import app.api.ApiUrls;
import app.api2.EventListTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import com.ixtania.founqforum.ui.SignActivity;

/**
 * Implemented as a raw RequestCallback, so onSuccess receives the result as Object and ignores it.
 */
public class SignInCallback implements RequestCallback {

    private EventListTask request;
    private SignActivity signInActivity;
    private ProgressDialog progressDialog;
    /**
     * The same activity is held twice: as Activity for dialogs and toasts, and as SignActivity for
     * refreshSign.
     */
    private Activity activity;
    private final String tag = SignInCallback.class.getName();

    public SignInCallback(SignActivity activity){
        this.activity = activity;
        this.signInActivity = activity;
        request = new EventListTask(activity,this);
    }


    @Override
    public void onFinish() {
        // Relies on onStart having created the dialog.
        progressDialog.cancel();
        DebugLog.logInfo(tag, "请求结束");
    }

    @Override
    public void onSuccess(int statusCode, Object result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        progressDialog.cancel();
        // The server result is not read; the activity is simply asked to refresh.
        signInActivity.refreshSign();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        EventHandler.toastError(activity, statusCode, error_msg);

    }

    public void signIn(){
        ApiUrls urls = new ApiUrls(activity);
        String url = urls.userSignDoUrl();
        // The URL is built on each call from a new ApiUrls for this activity.
        request.requestPost(url,null, true);
    }

    @Override
    public void onStart() {
        progressDialog = UiUtils.showProgressDialog(activity,"正在签到","请稍后...");
        DebugLog.logInfo(tag, "请求开始");
    }
}
