/*
 * Publishes a thread by signed POST to the forum thread endpoint, with block type, subtype, title
 * and content and no guild id. run refuses when offline or logged out, replaying onStart,
 * onFailure(0, null) and onFinish itself. Otherwise the response handler forwards start and
 * finish, and onResponse maps the server status to onFailure with its error or to onSuccess with
 * an empty string.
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

public class PostThread extends NetworkTask {

    private ForumViewCallback callback;
    private User user;

    public PostThread(Activity activity, ForumViewCallback callback) {
        super(activity);
        this.callback = callback;
        // Preloads the user; run reloads it before building the request, so the token always comes
        // from current storage.
        loadUser();
    }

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

        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args needs four Strings in order: block type, subtype, title, content; fewer throws
        // before any callback.
        String blockType = (String) args[0];
        String subtype = (String) args[1];
        String title = (String) args[2];
        String content = (String) args[3];

        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        // "" plus a null value sends the text "null" for block type or subtype.
        params.put("block_type", "" + blockType);
        params.put("subtype", "" + subtype);
        params.put("title", title);
        params.put("content", content);

        // Signed after every field is in place; "sign" itself is not part of the signed set.
        String signed = SignUtils.signParams(params);
        params.put("sign", signed);

        post(new ApiUrls(context).forumThreadPublishUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                     String responseString) {
                onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                     String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Any transport error becomes code 0 with a null message.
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

    /**
     * Re-reads the stored user; the constructor calls it.
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }


    public void onResponse(String responseString) {

        DebugLog.logTruncated(logTag, "服务器返回JSON：" + responseString);

        try {

            JSONObject responseJson = JSON.parseObject(responseString);
            String status = responseJson.getString("status");
            JSONObject data = responseJson.getJSONObject("data");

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
