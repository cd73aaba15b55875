/*
 * Submits a feedback form for the logged-in user by signed POST and reports only success or
 * failure to a RequestCallback of String. run checks connectivity and login, maps ten positional
 * arguments to form fields, signs them and posts. onResponse turns the server's status into
 * onFailure with its error code and message, or into onSuccess with an empty string. Every path
 * emits onStart, then one outcome, then onFinish.
 */
package app.api2;

import app.forum.request.RequestCallback;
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

public class FeedbackSubmit extends NetworkTask {

    private RequestCallback<String> callback;
    /**
     * Set in the constructor and again at the start of each run, so the token sent is the one
     * stored when the request goes out.
     */
    private User user;

    public FeedbackSubmit(Activity activity, RequestCallback<String> callback) {
        super(activity);
        this.callback = callback;
        // Preloads the user; run reloads it anyway before reading the token.
        loadUser();
    }

    /**
     * @param args String type
     *             String subtype
     *             String feedbackTitle
     *             String feedbackDescribe
     *             String feedbackImg
     *             String qq
     *             String occurrenceTime
     *             String serviceArea
     *             String gameAccount
     *             String nickname
     */
    @Override
    public void run(Object... args) {

        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            // Same synchronous start, failure, finish sequence as the network path, so the
            // caller's progress handling works the same offline.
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

        // args needs ten Strings in the order of the Javadoc; qq, occurrence time, service area,
        // game account and nickname may be null or empty.
        String type = (String) args[0];
        String subtype = (String) args[1];
        String feedbackTitle = (String) args[2];
        String feedbackDescribe = (String) args[3];
        String feedbackImg = (String) args[4];
        String qq = (String) args[5];
        String occurrenceTime = (String) args[6];
        String serviceArea = (String) args[7];
        String game_account = (String) args[8];
        String nickname = (String) args[9];

        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());


        //提交的参数
        params.put("type", type);
        // type, subtype, title and description are always put, even when null or empty. The image
        // and the fields that follow are left out when empty.
        params.put("subtype", subtype);
        params.put("feedback_title", feedbackTitle);
        params.put("feedback_describe", feedbackDescribe);
        if (!StringUtil.isEmpty(feedbackImg)) params.put("feedback_img", feedbackImg);

        if (!StringUtil.isEmpty(serviceArea)) params.put("service_area", serviceArea);
        if (!StringUtil.isEmpty(game_account)) params.put("game_account", game_account);
        if (!StringUtil.isEmpty(nickname)) params.put("nickname", nickname);
        if (!StringUtil.isEmpty(qq)) params.put("qq", qq);
        if (!StringUtil.isEmpty(occurrenceTime)) params.put("occurrence_time", occurrenceTime);


        // Signing happens after the optional fields are settled, so the signature covers exactly
        // the keys that are sent.
        String signed = SignUtils.signParams(params);
        params.put("sign", signed);

        post(new ApiUrls(context).systemFeedbackPublishUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                     String responseString) {
                onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                     String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Network errors reach the caller as code 0 with a null message; the stack trace
                // goes only to the log.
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
     * Refreshes the cached user from stored preferences; the constructor calls it.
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

            // On "fail" the server's error text and error_code go to the caller; a missing
            // error_code reads as 0. Any other status yields onSuccess(0, "") with no data from
            // the body.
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
