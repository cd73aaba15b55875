/*
 * Sends one signed, logged-in action against a forum thread and reports only whether the server
 * accepted it. run checks connectivity and the stored token, then POSTs the thread id to the URL
 * from forumThreadGoodUrl. handleResponse turns the reply into onFailure with the server's code
 * and message, or into onSuccess with an empty string. No data from a successful reply is read.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

public class ThreadActionTask extends NetworkTask {
    private User user;
    private RequestCallback<String> callback;

    public ThreadActionTask(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... args) {
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // A missing user or an empty token ends the run with a toast and the three callback calls,
        // without a request.
        user = UserPrefs.loadUser(context);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // args[0] is the thread id as a String; the "" + below turns a null id into the text null.
        String threadId = (String) args[0];
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        params.put("thread_id", "" + threadId);
        // The signature is computed over the five entries present at this point, before the sign
        // entry is added.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        // Sent as a POST. The handler forwards onStart and onFinish to the callback and then calls
        // the superclass versions.
        post(apiUrls.forumThreadGoodUrl(), params,
                new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String rawJsonResponse, Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String rawJsonResponse) {
                        handleResponse(rawJsonResponse);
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
    }

    /**
     * Fills the user field from preferences. The constructor calls it, and run overwrites the
     * field with a fresh load anyway.
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    /**
     * On a non-fail status, data is never read, so a successful reply without a data object still
     * reaches onSuccess(0, ""). A missing status throws and becomes onFailure(0, null).
     */
    public void handleResponse(String rawData) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawData);
        try {
            JSONObject json = JSON.parseObject(rawData);
            String status = json.getString("status");
            JSONObject data = json.getJSONObject("data");
            if (status.equals("fail")) {
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                callback.onSuccess(0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
