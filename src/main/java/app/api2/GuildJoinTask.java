/*
 * Sends a signed request asking the server to add the logged-in user to a guild, and reports the
 * result through a RequestCallback<String>. run checks for a network connection and a stored login
 * token, then builds the parameter map, signs it and posts it. The anonymous handler passes start
 * and finish on to the callback and hands a successful body to handleGuildJoinResponse, which
 * turns the JSON status into onSuccess or onFailure. run reads deviceId, which NetworkTask.start
 * sets, so callers should go through start rather than calling run directly.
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
import http.JsonResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import app.text.StringUtil;

/**
 * 公会申请加入请求处理类
 *
 *
 */
public class GuildJoinTask extends NetworkTask {

    private RequestCallback<String> callback;

    private User user;

    public GuildJoinTask(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        // The request goes ahead when either the Wi-Fi check or the mobile check reports a
        // connection. With neither, the else branch calls start, failure and finish itself and
        // sends nothing.
        boolean isNetWorkConnect = NetworkUtil.isWifiConnected(context);
        boolean isWifiConnect = NetworkUtil.isMobileConnected(context);
        if (isNetWorkConnect || isWifiConnect) {

            this.user = UserPrefs.loadUser(context);
            if (user == null || StringUtil.isEmpty(user.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
                return;
            }

            // params[0] must be the guild id as a String. With no argument this throws
            // ArrayIndexOutOfBoundsException, and with another type it throws ClassCastException,
            // before any callback runs.
            String guildId = (String) params[0];

            String version = "a" + AppInfo.getVersionName(activity);

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("v", version);
            requestParams.put("vc", 0 + "");
            requestParams.put("vd", deviceId);
            requestParams.put("token", user.getToken());
            requestParams.put("guild_id", guildId);

            // The signature is computed over every entry added so far and only then stored under
            // "sign", so it never covers itself.
            String sign = SignUtils.signParams(requestParams);
            requestParams.put("sign", sign);

            post(new ApiUrls(context).guildJoinUrl(), requestParams, new JsonResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {

                    throwable.printStackTrace();

                    callback.onFailure(0, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    handleGuildJoinResponse(response);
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
     * 处理公会申请加入返回数据
     *
     * @param response
     */
    public void handleGuildJoinResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // For example, {"status":"fail","data":{"error":"...","error_code":3}} gives
            // onFailure(3, "..."). Any other status counts as success. A missing status, or
            // missing data on failure, throws NullPointerException, which the catch turns into
            // onFailure(0, null).
            if (status.equals("fail")) {// 失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {// 成功
                callback.onSuccess(0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
