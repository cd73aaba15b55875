/*
 * Sends a signed POST to the forum thread favorite URL for the thread id given to run, and reports
 * success with an empty string. A stored user with a non-empty token is required; without one, or
 * without a connection, the callback gets onStart, onFailure(0, null) and onFinish right away. The
 * handler forwards start and finish, and handleResponse only separates a "fail" status, which
 * carries the server's error code and message, from any other status.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.text.StringUtil;
import app.util.UserPrefs;

public class ThreadActionRequest
        extends NetworkTask {
    private User user;

    /**
     * Typed as String, but success always passes an empty string, so callers only learn that the
     * server did not report "fail".
     */
    private RequestCallback<String> callback;

    public ThreadActionRequest(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;

        loadUser();
    }

    @Override
    public void run(Object... params) {
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        user = UserPrefs.loadUser(context);

        if(user != null && !StringUtil.isEmpty(user.getToken())) {

            // params[0] must be the thread id as a String.
            String thread_id = (String) params[0];

            String os = "a";
            String app_version = AppInfo.getVersionName(activity);
            String v = os + app_version;

            String vc = "0";
            String vd = this.deviceId;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("v", v);
            data.put("vc", vc);
            data.put("vd", vd);
            data.put("token", user.getToken());
            data.put("thread_id", "" + thread_id);

            // The map is signed before "sign" is added, so new parameters go above this line.
            String sign = SignUtils.signParams(data);
            data.put("sign", sign);

            ApiUrls urls = new ApiUrls(context);
            String url = urls.forumThreadFavoriteUrl();

            post(url, data, new JsonResponseHandler() {

                @Override
                public void onStart() {
                    callback.onStart();
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String json) {
                    handleResponse(json);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                    // The HTTP status and body are dropped and (0, null) is reported.
                    error.printStackTrace();
                    callback.onFailure(0, null);
                }
            });
        } else {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
    }

    /**
     * Fills the user field; run reloads it before use.
     */
    public void loadUser()
    {
        user = UserPrefs.loadUser(context);
    }

    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);

        try {
            JSONObject content = JSON.parseObject(json);
            String status = content.getString("status");

            JSONObject data = content.getJSONObject("data");

            if (status.equals("fail")) {
                String msg = data.getString("error");
                int err_code = data.getIntValue("error_code");

                callback.onFailure(err_code, msg);
            } else {
                callback.onSuccess(0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

}
