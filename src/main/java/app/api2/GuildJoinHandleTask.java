/*
 * Sends a signed POST request that handles one request to join a guild, identified by the guild id
 * and the joiner id. Only success or failure is reported, through a RequestCallback. run checks
 * connectivity and login before building the parameters. handleResponse reads the envelope status
 * and carries no data back on success.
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
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/** 处理家族加入申请 */

public class GuildJoinHandleTask extends NetworkTask {
    public GuildJoinHandleTask(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Set once in the constructor; it receives start, finish and one success or failure.
     */
    private RequestCallback<String> callback;

    /**
     * Filled in run and read only after the login check.
     */
    private User user;

    @Override
    public void run(Object... args) {
        // Offline calls get start, failure with code 0 and a null message, then finish, right
        // away.
        if (!NetworkUtil.isWifiConnected(this.context) && !NetworkUtil.isMobileConnected(this.context)) {
            Toast.makeText(this.context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        user = UserPrefs.loadUser(context);

        // No stored user or an empty token ends the call the same way.
        if ((user == null) || StringUtil.isEmpty((user.getToken()))) {
            Toast.makeText(this.context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args must hold at least three Strings in this order: the handle value, the guild id and
        // the joiner id. They are sent as given, without any check of their content.
        String handle = (String) args[0];
        String guildId = (String) args[1];
        String joinerId = (String) args[2];

        String v = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", this.user.getToken());
        params.put("handle", handle);
        params.put("guild_id", guildId);
        params.put("joiner_id", joinerId);

        // The signature covers all seven parameters put above.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        String requestUrl = new ApiUrls(context).guildAuditHandleUrl();
        post(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP failures are reported as code 0 with a null message.
                throwable.printStackTrace();
                callback.onFailure(0, null);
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleResponse(responseString);
            }
        });
    }

    public void handleResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);

        try {
            JSONObject topObj = JSON.parseObject(response);
            String status = topObj.getString("status");
            JSONObject dataObj = topObj.getJSONObject("data");

            // Anything other than fail counts as success. A missing status throws and is reported
            // by the catch.
            if (status.equals("fail")) {
                String error = dataObj.getString("error");
                int errorCode = dataObj.getIntValue("error_code");

                callback.onFailure(errorCode, error);
            } else {
                // On success the data object is not read; the caller only gets an empty string.
                callback.onSuccess(0, "");
            }
        } catch (Exception e) {
            // Parse errors become code 0 with a null message.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
