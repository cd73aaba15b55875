/*
 * Publishes a reply to a thread, optionally aimed at a specific reply, on behalf of the logged-in
 * user. run checks connectivity and login, then signs the thread id, the content and, unless type
 * is "0", the reply id. It sends them by POST. handleResponse reports a "fail" status with the
 * server's error code and message. Any other status produces onSuccess with an empty string,
 * because nothing else in the response body is read.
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
import app.forum.request.ForumViewCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

/**
 * 发表回复
 */
public class PostReplyTask extends NetworkTask {
    /**
     * Receives the same start, failure, finish and success calls as the other tasks, in the order
     * those calls are made.
     */
    private ForumViewCallback callback;
    private User currentUser;

    public PostReplyTask(Activity activity, ForumViewCallback callback) {
        super(activity);
        this.callback = callback;
        loadCurrentUser();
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
        currentUser = UserPrefs.loadUser(context);
        // A null user or an empty token fails locally with code 0 before anything is sent.
        if (currentUser == null || StringUtil.isEmpty(currentUser.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // Expects four String params: thread id, reply id, content and type.
        String threadId = (String) params[0];
        String replyId = (String) params[1];
        String content = (String) params[2];
        String type = (String) params[3];
        String version = "a"+AppInfo.getVersionName(activity);

        // 创建请求所需参数
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", version);
        requestParams.put("vc", "0");
        requestParams.put("vd", deviceId);
        requestParams.put("token", currentUser.getToken());
        requestParams.put("thread_id", "" + threadId);
        // Only a type of exactly "0" leaves reply_id out of both the request and the signature;
        // any other value sends it. A null type throws a NullPointerException here, which is not
        // caught.
        if (!type.equals("0")) {
            requestParams.put("reply_id", "" + replyId);
        }
        requestParams.put("content", content);
        // The signature covers every key set above, including content, so the content is sent
        // exactly as passed in.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        // Uses POST rather than GET, unlike the fetch tasks.
        post(new ApiUrls(context).forumReplyPublishUrl(), requestParams, new JsonResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, String jsonResponse) {
                // 根据响应结果更新界面
                handleResponse(jsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // 请求失败
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }
        });
    }

    public void loadCurrentUser() {
        currentUser = UserPrefs.loadUser(context);
    }

    /**
     * 解析来自服务器的JSON并更新界面
     *
     * @param jsonResponse 服务器返回的JSON
     */
    public void handleResponse(String jsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonResponse);

        try {
            JSONObject jsonObj = JSON.parseObject(jsonResponse);
            String status = jsonObj.getString("status");
            JSONObject data = jsonObj.getJSONObject("data");

            if (status.equals("fail")) {
                // 响应失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                // 响应成功
                callback.onSuccess(0, "");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // 解析失败
            callback.onFailure(0, null);
        }
    }
}
