/*
 * Handles login in two layers: LoginManager runs a third-party authorization, and
 * ThirdPartyLoginTask sends the resulting token and uid to the server. loginWithRemembered and the
 * delayed retry in refreshLogin pass loginListener, whose success calls loginWithCredentials to
 * start the server request. The request callbacks then drive the progress dialog and the
 * SimpleCallback view. checkLogin and refreshLogin check stored login info and network state
 * first. A server failure clears the login session and saves an empty User.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

import app.api2.ThirdPartyLoginTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.NetworkUtil;
import app.util.UiUtils;
import app.util.UserPrefs;
import callback.LoginCheckListener;
import callback.SimpleCallback;
import app.auth.AuthListener;
import app.auth.LoginManager;
import app.sdk.LoginCancelException;

import com.ixtania.founqforum.entity.User;

public class LoginCallback implements RequestCallback<User> {
    private ThirdPartyLoginTask request;
    private Activity activity;
    private SimpleCallback view;
    private LoginManager loginManager;
    /**
     * Created only when the activity isn't finishing, which is why onFailure checks for null.
     */
    private ProgressDialog progressDialog;
    private final String tag = LoginCallback.class.getName();

    public LoginCallback(Activity activity, SimpleCallback view){
        this.activity = activity;
        this.view = view;
        request = new ThirdPartyLoginTask(activity,this);
        loginManager = new LoginManager();
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        view.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        DebugLog.logInfo(tag,"请求失败");
        // Failure clears the LoginManager session and overwrites the saved user with an empty
        // User.
        clearLoginInfo();
        UserPrefs.saveUser(activity, new User());
        EventHandler.toastError(activity, statusCode, error_msg);
        if(progressDialog != null)
            progressDialog.cancel();
        view.onLoadFailed();

    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        view.showLoading();
        // On a finishing activity no dialog is shown, and progressDialog keeps its earlier value,
        // or null.
        if(!activity.isFinishing())
            progressDialog = UiUtils.showProgressDialog(activity, "正在登录","请稍后...");
    }

    /**
     * The arguments go straight to the task. loginListener supplies the token as username and the
     * uid as password.
     */
    public void loginWithCredentials(String username, String password){
        request.start(username,password);
    }

    /**
     * Reports only through the listener. It calls onCancel when login info already exists or when
     * neither Wi-Fi nor mobile data is connected. Otherwise it runs a fresh authorization, whose
     * success maps to onSuccess and whose failure maps to onExpired. It never starts the server
     * request.
     */
    public void checkLogin(final LoginCheckListener callback){
        if(loginManager.getLoginInfo() != null)
        {
            callback.onCancel();
            return;
        }
        if(!NetworkUtil.isWifiConnected(activity) && !NetworkUtil.isMobileConnected(activity))
        {
            callback.onCancel();
            return;
        }
        loginManager.loginFresh(activity, "YOUR_APP_KEY", new AuthListener() {

            @Override
            public void onSuccess(String token, String uid) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                callback.onExpired();
            }
        });

    }

    public void clearLoginInfo(){
        loginManager.clear(activity);
    }

    public void loginWithRemembered(){
        loginManager.loginRemembered(activity, "YOUR_APP_KEY", loginListener);
    }

    /**
     * With stored info, it only refreshes the token. Otherwise it needs a connection, runs a fresh
     * authorization and refreshes the token on success. On failure it clears the session and saved
     * user, then starts a remembered login 200 ms later.
     */
    public void refreshLogin(){
        if(loginManager.getLoginInfo() != null)
            loginManager.refreshToken(activity);
        else {
            if (!NetworkUtil.isWifiConnected(activity) && !NetworkUtil.isMobileConnected(activity)) {
                Toast.makeText(activity, "无网络，请连接网络", Toast.LENGTH_SHORT).show();
                return;
            }
            loginManager.loginFresh(activity, "YOUR_APP_KEY", new AuthListener() {
                @Override
                public void onSuccess(String token, String uid) {
                    loginManager.refreshToken(activity);
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(activity, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                    clearLoginInfo();
                    UserPrefs.saveUser(activity, new User());
                    // new Handler() binds to the Looper of the thread running onFailure, so the
                    // retry runs there after the 200 ms delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginManager.loginRemembered(activity, "YOUR_APP_KEY", loginListener);
                        }
                    }, 200);
                }
            });

        }
    }

    /**
     * Shared by loginWithRemembered and the refreshLogin retry. Success forwards to the server
     * request. A LoginCancelException is only logged; any other error also shows a toast with its
     * message.
     */
    private AuthListener loginListener = new AuthListener() {
        @Override
        public void onSuccess(String token, String uid) {
            loginWithCredentials(token, uid);
        }

        @Override
        public void onFailure(Exception e) {
            if (e instanceof LoginCancelException) {
                DebugLog.logInfo(tag, "用户取消登录");
            } else {
                Toast.makeText(activity, "登录失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            DebugLog.logInfo(tag, e.getMessage());
        }
    };

    @Override
    public void onSuccess(int statusCode, User result, Object... extra) {
        DebugLog.logInfo(tag, "请求成功");
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
        if(!activity.isFinishing())
            progressDialog.cancel();
        // The view receives the User returned by the server.
        view.showData(result);
    }

}
