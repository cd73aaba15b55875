/*
 * run checks connectivity, then login, and only then reads five positional arguments into a signed
 * form. The POST handler forwards start and finish to the callback and passes the body to
 * onResponse. onResponse maps the server status to onFailure or to onSuccess with an empty string.
 * The early exits emit onStart, onFailure(0, null) and onFinish synchronously, so the callback
 * sees the same sequence either way.
 */
package app.api2;

import app.forum.request.ForumViewCallback;
import app.api.ApiUrls;
import app.api.AppInfo;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Publishes a thread in a guild's forum by POST to the guild thread endpoint. A login token is
 * required. The outcome goes to the ForumViewCallback.
 */
public class PostReport extends NetworkTask {

    /**
     * Gets every outcome; success carries only an empty string.
     */
    private ForumViewCallback callback;
    /**
     * Loaded only inside run, not by the constructor, so it is null until the first run.
     */
    private User user;

    public PostReport(Activity activity, ForumViewCallback callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     *  @param args
     * String guildId = (String)
     * String blockType = (String)
     * String subtype = (String)
     * String title = (String)
     * String content = (String)
     */
    @Override
    public void run(Object... args) {


        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        user = UserPrefs.loadUser(context);

        // A null user or empty token stops here with a "not logged in" toast; no request is sent.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args needs five Strings in order: guild id, block type, subtype, title, content.
        String guildId = (String) args[0];
        String blockType = (String) args[1];
        String subtype = (String) args[2];
        String title = (String) args[3];
        String content = (String) args[4];

        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        // Prefixing with "" turns a null guild id, block type or subtype into the text "null"
        // rather than a null value; title and content go in unchanged.
        params.put("guild_id", "" + guildId);
        params.put("block_type", "" + blockType);
        params.put("subtype", "" + subtype);
        params.put("title", title);
        params.put("content", content);


        // The signature covers all the fields above, so it is added last.
        String signed = SignUtils.signParams(params);
        params.put("sign", signed);

        post(new ApiUrls(context).guildThreadPublishUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                     String responseString) {
                onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                     String responseString, Throwable throwable) {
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
        });

    }

    public void onResponse(String responseString) {

        DebugLog.logTruncated(logTag, "服务器返回JSON：" + responseString);

        try {

            JSONObject responseJson = JSON.parseObject(responseString);
            String status = responseJson.getString("status");
            JSONObject data = responseJson.getJSONObject("data");

            // A null status or an unparsable body throws, and the catch reports onFailure(0,
            // null).
            if (status.equals("fail")) {
                String message = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, message);

            } else {

                //提交成功直接返回
                callback.onSuccess(0, "");
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }

    }

}
