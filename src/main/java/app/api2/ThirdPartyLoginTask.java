/*
 * Logs a user in with an access token and open id from an outside provider, through a signed POST
 * request. run checks connectivity and sends the two values. handleLoginResponse parses the
 * returned user, stores it in UserPrefs, registers the uid as a push alias with the Umeng
 * PushAgent and passes the user to onSuccess. Unlike the other tasks, run does not need a stored
 * login, because this request is what creates one.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * 用户第三方登录任务。
 *
 *
 */
public class ThirdPartyLoginTask extends NetworkTask {


    /**
     * 回调处理者
     */
    private RequestCallback<User> callback;

    public ThirdPartyLoginTask(Activity activity, RequestCallback<User> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        boolean isNetWorkConnect = NetworkUtil.isWifiConnected(context);
        boolean isWifiConnect = NetworkUtil.isMobileConnected(context);
        // No stored-token check happens here: the request carries access_token and openid in place
        // of the forum token that the other tasks send.
        if (isNetWorkConnect || isWifiConnect) {
            // params[0] is the provider's access token and params[1] the open id, both as Strings.
            // Missing or non-String arguments throw before any callback runs.
            String accessToken = (String) params[0];

            String openId = (String) params[1];

            String version = "a" + AppInfo.getVersionName(activity);

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("v", version);
            requestParams.put("vc", 0 + "");
            requestParams.put("vd", deviceId);
            requestParams.put("access_token", accessToken);
            requestParams.put("openid", openId);

            // The sign covers the version, device id, access token and open id, because it is
            // computed after all of them are put in the map.
            String sign = SignUtils.signParams(requestParams);
            requestParams.put("sign", sign);

            post(new ApiUrls(context).userSdkLoginUrl(), requestParams, new JsonResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                    throwable.printStackTrace();

                    callback.onFailure(0, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    handleLoginResponse(response);
                }

                @Override
                public void onFinish() {
                    callback.onFinish();

                    super.onFinish();
                }

                @Override
                public void onStart() {
                    callback.onStart();

                    super.onStart();
                }
            });
        } else {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
    }

    /**
     * 处理登陆返回数据
     *
     * @param response
     */
    public void handleLoginResponse(String response) {
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // A "fail" status sends the server's error_code and error to onFailure. A missing
            // status or missing data throws and is reported as onFailure(0, null).
            if (status.equals("fail")) {// 失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {// 成功
                // saveUser runs before the alias call and before onSuccess, so UserPrefs already
                // holds the new user, token included, when the callback runs.
                User user = ForumJsonParser.parseUser(data);
                // 保存用户
                UserPrefs.saveUser(context, user);

                PushAgent mPushAgent = PushAgent.getInstance(context);
                // The alias is the uid as a string, registered under the alias type
                // "IXTANIA_FORUM". The result reaches only the ICallBack, which logs its message.
                // onSuccess is called straight after addAlias returns and does not wait for that
                // result.
                mPushAgent.addAlias(user.getUid() + "", "IXTANIA_FORUM", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {
                        DebugLog.logInfo(logTag, s);
                    }
                });

                callback.onSuccess(0, user);
            }
        } catch (Exception e) {
            // An exception here, whether from parsing, saving or alias registration, is reported
            // as onFailure(0, null). A user saved before the exception stays in UserPrefs.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
