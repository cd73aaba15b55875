/*
 * Submits edited guild application details for the signed-in user with a signed POST request. The
 * request's status and step come back through a RequestCallback. run checks connectivity and
 * login, copies eleven positional string arguments into named form parameters, signs them and
 * posts them. handleResponse reads the envelope, and on success parseProgress turns apply_status
 * and apply_order into a ProgressInfo.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ProgressInfo;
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

/**
 * 家族申请信息修改
 */

public class GuildApplyTask2 extends NetworkTask {
    public GuildApplyTask2(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Set once in the constructor and used by every path in run and handleResponse.
     */
    private RequestCallback<String> callback;

    /**
     * Filled in run, and only read after the login check has passed.
     */
    private User user;

    @Override
    public void run(Object... args) {
        // Without Wi-Fi or mobile data, the callback gets start, failure with code 0 and a null
        // message, then finish, right away.
        if (!NetworkUtil.isWifiConnected(this.context) && !NetworkUtil.isMobileConnected(this.context)) {
            Toast.makeText(this.context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        user = UserPrefs.loadUser(context);

        // A null user or an empty token ends the call the same way, after a toast.
        if ((user == null) || StringUtil.isEmpty((user.getToken()))) {
            Toast.makeText(this.context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args must hold at least eleven Strings in exactly this order. Values are mapped by index
        // only, so swapping two arguments sends them under each other's parameter names.
        String applyOrder = (String) args[0];
        String guildName = (String) args[1];
        String logo = (String) args[2];
        String description = (String) args[3];
        String certificate = (String) args[4];
        String qq = (String) args[5];
        String wechat = (String) args[6];
        String email = (String) args[7];
        String name = (String) args[8];
        String idCard = (String) args[9];
        String mobile = (String) args[10];

        String v = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", this.user.getToken());
        params.put("apply_order", applyOrder);
        params.put("guild_name", guildName);
        params.put("logo", logo);
        params.put("description", description);
        params.put("certificate", certificate);
        params.put("qq", qq);
        params.put("wechat", wechat);
        params.put("email", email);
        params.put("name", name);
        params.put("id_card", idCard);
        params.put("mobile", mobile);

        // Every form field above is covered by the signature; a field added after this line would
        // not be.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        String requestUrl = new ApiUrls(context).guildApplyEditUrl();
        // The parameters go out as a POST request, unlike the list tasks, which use GET.
        post(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP failures are reported as code 0 with a null message, like the local
                // failures.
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

            // Anything but fail counts as success; a missing status throws inside the try.
            if (status.equals("fail")) {
                String error = dataObj.getString("error");
                int errorCode = dataObj.getIntValue("error_code");

                callback.onFailure(errorCode, error);
            } else {
                ProgressInfo progressInfo = parseProgress(dataObj);
                // The String result is an empty string, and the parsed progress is passed as an
                // extra argument after it.
                callback.onSuccess(0, "", progressInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Missing apply_status or apply_order read as 0 under fastjson's getIntValue, so an empty data
     * object still yields ProgressInfo(0, 0).
     */
    public ProgressInfo parseProgress(JSONObject dataObj) {
        int status = dataObj.getIntValue("apply_status");
        int progress = dataObj.getIntValue("apply_order");

        ProgressInfo info = new ProgressInfo(status, progress);
        return info;
    }
}
