/*
 * Loads one page of the logged-in user's point log, together with the user data returned in the
 * same response. run aborts with a failure sequence when the device is offline or no token is
 * stored. Otherwise it signs the page length and token and sends a GET. handleResponse reports a
 * "fail" status with the server's error code and message. On any other status it parses the user
 * with ForumJsonParser and the page with parsePointLogs, then passes both to the callback in one
 * onSuccess call.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Point;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

public class FetchPointLogTask extends NetworkTask {
    /**
     * Its onSuccess receives the point page first and the parsed User as an extra argument.
     */
    private RequestCallback<ObjectList<Point>> callback;
    private User currentUser;

    public FetchPointLogTask(Activity activity, RequestCallback<ObjectList<Point>> callback) {
        super(activity);
        this.callback = callback;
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
        // A null user or an empty token fails locally with code 0, and no request is sent.
        if (currentUser == null || StringUtil.isEmpty(currentUser.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // Only params[0], the page length, is read, and it must be a String. No start offset is
        // sent, so each call asks the server without a position.
        String length = (String) params[0];
        String version = "a"+AppInfo.getVersionName(activity);

        // 创建请求所需参数
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", version);
        requestParams.put("vc", "0");
        requestParams.put("vd", deviceId);
        requestParams.put("token", currentUser.getToken());
        requestParams.put("length", "" + length);
        // The signature covers v, vc, vd, token and length.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        get(new ApiUrls(context).userPointLogUrl(), requestParams, new JsonResponseHandler() {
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 请求失败
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }
        });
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
                User user = ForumJsonParser.parseUser(data);
                ObjectList<Point> pointLogs = parsePointLogs(data);
                callback.onSuccess(0, pointLogs, user);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // 解析失败
            callback.onFailure(0, null);
        }
    }

    /**
     * Builds Point entries from data.pointLogs.list, reading time, delta and event from each. A
     * missing pointLogs or list object throws a NullPointerException into the caller's catch.
     */
    public ObjectList<Point> parsePointLogs(JSONObject data) {
        // 解析积分记录列表
        ArrayList<Point> pointList = new ArrayList<Point>();
        JSONObject pointLogs = data.getJSONObject("pointLogs");
        JSONArray pointLogArray = pointLogs.getJSONArray("list");
        for (int i = 0; i < pointLogArray.size(); i++) {
            JSONObject obj = pointLogArray.getJSONObject(i);
            String time = obj.getString("time");
            // A missing delta reads as 0 through getIntValue.
            int delta = obj.getIntValue("delta");
            String event = obj.getString("event");
            Point point = new Point(time, delta, event);
            pointList.add(point);
        }
        // An absent "hasMore" counts as false, and then start stays "".
        boolean hasMore = pointLogs.getBooleanValue("hasMore");
        // 有下一页时取下一页的起始位置
        String start = "";
        if (hasMore) {
            start = pointLogs.getString("start");
        }
        return new ObjectList<Point>(pointList, hasMore, start);
    }

}
