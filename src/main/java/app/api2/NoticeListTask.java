/*
 * Loads one page of the user's notices with a signed GET request and delivers them as an
 * ObjectList<UserNotice> with paging data. run checks connectivity and the stored token, sends
 * start and length, and passes a successful body to handleNoticeListResponse. That method picks
 * failure or success from the status and uses parseNotices to turn data.notices into UserNotice
 * objects. Each author is parsed by ForumJsonParser.parseUserInfoSimple.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.entity.UserNotice;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import app.text.StringUtil;

public class NoticeListTask extends NetworkTask {

    /**
     * Receives the two-argument onSuccess with only the notice list; unlike the guild tasks, no
     * user info is passed.
     */
    private RequestCallback<ObjectList<UserNotice>> callback;

    private User user;

    public NoticeListTask(Activity activity, RequestCallback<ObjectList<UserNotice>> callback) {
        super(activity);

        this.callback = callback;
        // The user is loaded here at construction, and run loads it again before checking the
        // token. A login or logout between construction and run therefore takes effect.
        loadUser();
    }

    /**
     * 加载用户信息
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    @Override
    public void run(Object... params) {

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

            // params[0] is the paging start and params[1] the page length, both as Strings. The
            // start that parseNotices returns is a String in the same form, so it can be passed
            // back to fetch the next page.
            String start = (String) params[0];
            String length = (String) params[1];

            String version = "a" + AppInfo.getVersionName(activity);

            HashMap<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("v", version);
            requestParams.put("vc", 0 + "");
            requestParams.put("vd", deviceId);
            requestParams.put("token", user.getToken());

            requestParams.put("start", start + "");
            requestParams.put("length", length + "");

            String sign = SignUtils.signParams(requestParams);
            requestParams.put("sign", sign);

            get(new ApiUrls(context).userNoticeMoreUrl(), requestParams, new JsonResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                    throwable.printStackTrace();

                    callback.onFailure(0, null);
                }

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    handleNoticeListResponse(response);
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
     * 处理通知列表请求
     *
     * @param response
     */
    public void handleNoticeListResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // For example, {"status":"fail","data":{"error":"...","error_code":7}} gives
            // onFailure(7, "..."). Any other status is parsed as a notice page. A missing status
            // throws, and the catch reports it as onFailure(0, null).
            if (status.equals("fail")) {// 失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {// 成功

                ObjectList<UserNotice> notices = parseNotices(data);

                callback.onSuccess(0, notices);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * 解析用户通知列表
     *
     * @param data
     * @return
     */
    public ObjectList<UserNotice> parseNotices(JSONObject data) {
        ArrayList<UserNotice> userNotices = new ArrayList<UserNotice>();

        // The list sits at data.notices.list. A missing object or list throws inside the try of
        // handleNoticeListResponse.
        JSONObject noticesObj = data.getJSONObject("notices");
        JSONArray jsonArray = noticesObj.getJSONArray("list");

        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            int id = jsonObject.getIntValue("id");
            // The author object is passed to ForumJsonParser as it is, and a failure there ends in
            // the same catch as the other parsing.
            UserInfoSimple userInfoSimple = ForumJsonParser.parseUserInfoSimple(jsonObject.getJSONObject("author"));
            int type = jsonObject.getIntValue("type");
            int objectId = jsonObject.getIntValue("object_id");
            String content = jsonObject.getString("content");
            String threadTitle = jsonObject.getString("thread_title");
            int threadId = jsonObject.getIntValue("thread_id");
            String time = jsonObject.getString("time");

            // The constructor slot between threadId and time gets a fixed 0L. Nothing in the
            // response feeds it.
            UserNotice userNotice = new UserNotice(id, userInfoSimple, type, objectId, content, threadTitle, threadId, 0L, time);
            userNotices.add(userNotice);
        }

        // With hasMore true and start "40", the list is returned with true and "40". With hasMore
        // false or absent, start is "" whatever the server sent.
        boolean hasMore = noticesObj.getBooleanValue("hasMore");
        String start = hasMore ? noticesObj.getString("start") : "";

        ObjectList<UserNotice> userNoticeList = new ObjectList<UserNotice>(userNotices, hasMore, start);
        return userNoticeList;

    }


}
