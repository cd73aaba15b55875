/*
 * Loads one page of game feedback entries for the signed-in user and delivers it to a
 * RequestCallback. run checks connectivity and login, builds a signed parameter map and sends a
 * GET request. The response handler forwards start and finish to the callback and passes the body
 * to handleResponse. handleResponse reads the JSON envelope and either reports the server error or
 * hands the data object to parseFeedbackList, which builds the page and the offset for the next
 * call. The early exits call onStart, onFailure and onFinish directly, so the caller sees the same
 * sequence as for a real request.
 */
package app.api2;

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
 * 加载游戏反馈列表
 */
public class FeedbackListTask extends NetworkTask {
    public FeedbackListTask(Activity activity, RequestCallback<ObjectList<GameFeedbackSimple>> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Receives every outcome of this task; it is set once in the constructor.
     */
    private RequestCallback<ObjectList<GameFeedbackSimple>> callback;

    @Override
    public void run(Object... args) {
        // Either Wi-Fi or mobile data must be connected. Otherwise a toast is shown and the
        // callback gets start, failure with code 0 and a null message, then finish, all
        // synchronously.
        if (!NetworkUtil.isWifiConnected(this.context) && !NetworkUtil.isMobileConnected(this.context)) {
            Toast.makeText(this.context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        User user = UserPrefs.loadUser(context);

        // A missing user or an empty token stops here the same way, because the request needs the
        // token.
        if ((user == null) || StringUtil.isEmpty((user.getToken()))) {
            Toast.makeText(this.context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args must hold at least three Strings in this order: game type, start offset and page
        // length. A shorter array or a non-String value throws before any callback method runs.
        String gameType = (String) args[0];
        String offest = (String) args[1];
        String length = (String) args[2];

        String v = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        params.put("type", gameType);
        params.put("start", offest + "");
        params.put("length", length + "");

        // The signature covers every parameter put so far, so any new parameter must be added
        // before this call. sign itself is added afterwards and is not part of its own input.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        String requestUrl = new ApiUrls(context).systemFeedbackMoreUrl();
        get(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP-level failures drop the status code and body, so they reach the caller as
                // code 0 with a null message, the same as the local failures above.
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

    /**
     * Expects data.feedbackNews.list. fastjson's getIntValue yields 0 for a missing number, while
     * a missing feedbackNews or list object throws, and handleResponse turns that into
     * onFailure(0, null).
     */
    public ObjectList<GameFeedbackSimple> parseFeedbackList(JSONObject dataObj) {
        ArrayList<GameFeedbackSimple> feedbackList = new ArrayList<>();

        JSONObject feedbackNewsObj = dataObj.getJSONObject("feedbackNews");
        JSONArray listArr = feedbackNewsObj.getJSONArray("list");
        for (int i = 0; i < listArr.size(); ++i) {
            JSONObject listObj = listArr.getJSONObject(i);
            int feedbackId = listObj.getIntValue("id");
            String gameName = listObj.getString("service_area");
            String userName = listObj.getString("nickname");
            String headline = listObj.getString("feedback_title");
            String mobile = listObj.getString("mobile");
            String qq = listObj.getString("qq");
            int status = listObj.getIntValue("status");
            String createTime = listObj.getString("create_time"); // 创建时间
            GameFeedbackSimple feedback = new GameFeedbackSimple(feedbackId, gameName, userName, headline, mobile, qq, status, createTime);
            feedbackList.add(feedback);
        }

        // The next offset is read only when hasMore is true; otherwise it stays empty. For
        // example, hasMore true with start "20" gives a list flagged as having more, with offset
        // "20".
        boolean hasMore = feedbackNewsObj.getBooleanValue("hasMore");
        String offset = "";
        if (hasMore) {
            offset = feedbackNewsObj.getString("start");
        }
        ObjectList<GameFeedbackSimple> feedbackLst = new ObjectList<GameFeedbackSimple>(feedbackList, hasMore, offset);
        return feedbackLst;
    }

    /**
     * Runs on a successful HTTP response and decides between server error and parsed page.
     */
    public void handleResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);

        try {
            JSONObject topObj = JSON.parseObject(response);
            String status = topObj.getString("status");
            JSONObject dataObj = topObj.getJSONObject("data");

            // Any status other than fail counts as success. A missing status makes equals throw,
            // which ends in the catch below.
            if (status.equals("fail")) {
                String error = dataObj.getString("error");
                int errorCode = dataObj.getIntValue("error_code");

                // The server's own error_code and message are passed through unchanged.
                callback.onFailure(errorCode, error);
            } else {
                ObjectList<GameFeedbackSimple> feedbackLst = parseFeedbackList(dataObj);
                callback.onSuccess(0, feedbackLst);
            }
        } catch (Exception e) {
            // Parse errors of any kind, including a body that is not JSON, become onFailure(0,
            // null).
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
