/*
 * Fetches one page of feedback entries for the logged-in user and hands them to a RequestCallback
 * as an ObjectList. run checks connectivity and login, then sends a signed GET. Its handler passes
 * the body to onResponse, which either reports the server's error or gives the data object to
 * parseFeedbackList. Every path, including the early exits, drives the callback through onStart,
 * then onSuccess or onFailure, then onFinish.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.GameFeedbackSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class FeedbackListLoader extends NetworkTask {

    /**
     * Receives every outcome; run, the response handler and onResponse all report through it.
     */
    private RequestCallback<ObjectList<GameFeedbackSimple>> callback;

    public FeedbackListLoader(Activity activity, RequestCallback<ObjectList<GameFeedbackSimple>> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * @param args  String type
     *              String length
     */
    @Override
    public void run(Object... args) {

        // The offline check runs first, so a device with neither Wi-Fi nor mobile data never
        // reaches the login check or the network.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            // The early exit replays the start, failure and finish sequence the network path
            // produces, so callers can end progress UI in onFinish whichever path ran; the failure
            // carries code 0 and a null message.
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        User user = UserPrefs.loadUser(context);

        // A missing user and an empty token both count as logged out, and the request is never
        // sent.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args must hold at least two Strings, in the order type then length; fewer throws
        // ArrayIndexOutOfBoundsException and a non-String throws ClassCastException, both before
        // any callback fires.
        String type = (String) args[0];
        String length = (String) args[1];

        // The version sent is the app's version name with "a" in front; "vc" is fixed at "0" and
        // "vd" is the deviceId inherited from NetworkTask.
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());

        params.put("type", type);
        params.put("length", length);

        // The signature is computed over every parameter put so far and only then added as "sign",
        // so a parameter added after this point would be sent without being covered by it.
        String signed = SignUtils.signParams(params);
        params.put("sign", signed);

        get(new ApiUrls(context).systemFeedbackUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                     String responseString) {
                onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                     String responseString, Throwable throwable) {
                // Transport failures drop the HTTP status: the callback sees code 0 and a null
                // message.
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

            // Any status other than "fail" counts as success. If the body lacks "status", status
            // is null and equals throws, and the catch below turns that, like any parse error,
            // into onFailure(0, null).
            if (status.equals("fail")) {
                String message = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, message);

            } else {

                ObjectList<GameFeedbackSimple> dataLoader = parseFeedbackList(data);

                callback.onSuccess(0, dataLoader);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Reads data.feedbackNews.list into GameFeedbackSimple objects in array order, then the paging
     * flag and cursor. Missing int fields become 0 and missing strings null, per fastjson's
     * getIntValue and getString; a missing feedbackNews or list throws, and onResponse reports
     * that as a failure.
     */
    public ObjectList<GameFeedbackSimple> parseFeedbackList(JSONObject responseJson) {

        ArrayList<GameFeedbackSimple> list = new ArrayList<GameFeedbackSimple>();
        JSONObject feedbackNews = responseJson.getJSONObject("feedbackNews");
        JSONArray listArray = feedbackNews.getJSONArray("list");

        for (int i = 0; i < listArray.size(); i++) {
            JSONObject feedbackSimle = listArray.getJSONObject(i);
            int id = feedbackSimle.getIntValue("id");
            String serviceArea = feedbackSimle.getString("service_area");
            String nickname = feedbackSimle.getString("nickname");
            String feedbackTitle = feedbackSimle.getString("feedback_title");
            String mobile = feedbackSimle.getString("mobile");
            String qq = feedbackSimle.getString("qq");
            int status = feedbackSimle.getIntValue("status");
            String createTime = feedbackSimle.getString("create_time");

            GameFeedbackSimple simple = new GameFeedbackSimple(id, serviceArea, nickname, feedbackTitle, mobile, qq, status, createTime);
            list.add(simple);
        }
        // A missing hasMore reads as false. When it is false, start stays "" even if the server
        // sent one, so an empty cursor means there is no further page. When it is true, start is
        // whatever the server sent, possibly null.
        boolean hasMore = feedbackNews.getBooleanValue("hasMore");
        String start = "";
        if (hasMore) start = feedbackNews.getString("start");

        return new ObjectList<>(list, hasMore, start);
    }
}
