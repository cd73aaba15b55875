/*
 * Publishes a text reply to a forum thread for the signed-in user and reports only success or
 * failure. run checks connectivity and the saved token, then sends a signed post request with the
 * thread id, the id to reply to and the content. onResponse reads the server envelope and calls
 * onSuccess with an empty string on success, ignoring any returned data.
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

public class ReplyPostRequest extends NetworkTask {

    /**
     * Must not be null; it is called on every path of run, including the offline and logged-out
     * ones.
     */
    private RequestCallback<String> callback;

    private User user;

    public ReplyPostRequest(Activity context, RequestCallback<String> cb) {
        super(context);
        this.callback = cb;
        // Reads the saved user at construction; run reads it again, so the token sent is the one
        // saved when run is called.
        this.loadUser();
    }

    @Override
    public void run(Object... args) {
        boolean hasNetwork = NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context);

        // No network: no request is sent, yet onStart, onFailure(0, null) and onFinish are still
        // delivered in order.
        if (!hasNetwork) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
        } else {
            User u = UserPrefs.loadUser(context);
            this.user = u;
            // A missing user or an empty token stops here with the same three callbacks as the
            // offline case.
            if (u == null || StringUtil.isEmpty(u.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
            } else {
                // Expects three String arguments: thread id, the id sent as reply_id, and the
                // reply text; fewer or non-String arguments throw before any callback.
                String thread_id = (String) args[0];
                String page_id= (String) args[1];
                String reply = (String) args[2];
                String v = "a" + AppInfo.getVersionName(activity);

                HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("v", v);
                queryParams.put("vc", "0");
                queryParams.put("vd", deviceId);
                queryParams.put("token", user.getToken());
                // Prefixing with "" sends a null id as the text "null", while a null content stays
                // null in the map.
                queryParams.put("thread_id",""+thread_id);
                queryParams.put("reply_id",""+page_id);
                queryParams.put("content",reply);
                // The signature is taken over every entry already in the map, including the reply
                // content.
                queryParams.put("sign", SignUtils.signParams(queryParams));

                ApiUrls urls = new ApiUrls(context);
                String url = urls.forumRemarkPublishUrl();
                post(url, queryParams, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                        t.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        onResponse(response);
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
        }
    }

    /**
     * Public, so a caller can refresh the stored user; run reloads it anyway before each request.
     */
    public void loadUser() {
        this.user = UserPrefs.loadUser(context);
    }

    public void onResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jr = JSON.parseObject(response);
            String status = jr.getString("status");
            JSONObject data = jr.getJSONObject("data");
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");
                callback.onFailure(error_code, error);
            } else {
                // The reply's data object is not read; callers only learn that the server did not
                // answer "fail".
                callback.onSuccess(0, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A non-JSON body, a missing status, or a fail reply without data all end here as
            // onFailure(0, null).
            callback.onFailure(0, null);
        }
    }


}
