/*
 * Fetches the signed-in user's notices and delivers them as an ObjectList to a RequestCallback.
 * run checks connectivity and login, sends a signed GET request carrying only a page length, and
 * passes the body to handleResponse. On success handleResponse shows server events and stores the
 * notice before parseNoticeList turns data.notices.list into UserNotice entries with a hasMore
 * flag and the next offset. The user is loaded in the constructor and loaded again on each run.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;
import com.ixtania.founqforum.entity.UserNotice;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/**
 * 消息列表
 */
public class NoticeListTask2 extends NetworkTask {
    public NoticeListTask2(Activity activity, RequestCallback<ObjectList<UserNotice>> callback) {
        super(activity);
        this.callback = callback;

        // The stored user is available right after construction; run replaces it before sending.
        this.loadUser();
    }

    private RequestCallback<ObjectList<UserNotice>> callback;

    /**
     * Set by loadUser and by run; it may be null until the login check has passed.
     */
    private User user;

    @Override
    public void run(Object... args) {
        // When offline, the callback gets start, failure with code 0 and a null message, then
        // finish, synchronously after a toast.
        if (!NetworkUtil.isWifiConnected(this.context) && !NetworkUtil.isMobileConnected(this.context)) {
            Toast.makeText(this.context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // Reloading picks up a login or logout that happened after construction.
        user = UserPrefs.loadUser(context);

        if ((user == null) || StringUtil.isEmpty((user.getToken()))) {
            Toast.makeText(this.context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // args must hold at least one String, the page length. This method sends no start
        // parameter, even though parseNoticeList returns an offset.
        String length = (String) args[0];

        String v = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", this.user.getToken());
        params.put("length", length + "");

        // The token and length are both covered by the signature; sign is added afterwards.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        String requestUrl = new ApiUrls(context).userNoticeUrl();
        get(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // HTTP failures reach the caller as code 0 and a null message.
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
     * Replaces the cached user with the one UserPrefs holds now, possibly null.
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    public void handleResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);

        try {
            JSONObject topObj = JSON.parseObject(response);
            String status = topObj.getString("status");
            JSONObject dataObj = topObj.getJSONObject("data");

            // Only the status fail is treated as a server error; a missing status throws into the
            // catch.
            if (status.equals("fail")) {
                String error = dataObj.getString("error");
                int errorCode = dataObj.getIntValue("error_code");

                callback.onFailure(errorCode, error);
            } else {
                // Events are shown and the notice saved before the list is parsed. A later parse
                // error still leaves those side effects in place while the caller gets
                // onFailure(0, null).
                ArrayList<Event> events = ForumJsonParser.parseEvents(dataObj);
                EventHandler.showEvents(context, events);

                Notice notice = ForumJsonParser.parseNotice(dataObj);
                AppPrefs.setNotice(context, notice);

                ObjectList<UserNotice> userNoticeLst = parseNoticeList(dataObj);
                callback.onSuccess(0, userNoticeLst);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * A missing notices object or list throws, which handleResponse reports as onFailure(0, null).
     * Missing numbers in an entry read as 0.
     */
    public ObjectList<UserNotice> parseNoticeList(JSONObject dataObj) {
        ArrayList<UserNotice> userNoticeLst = new ArrayList<>();
        JSONObject noticesObj = dataObj.getJSONObject("notices");
        JSONArray listArr = noticesObj.getJSONArray("list");
        for (int i = 0; i < listArr.size(); ++i) {
            JSONObject listObj = listArr.getJSONObject(i);
            int id = listObj.getIntValue("id");
            JSONObject authorObj = listObj.getJSONObject("author");
            // Each author object is turned into a UserInfoSimple by ForumJsonParser.
            UserInfoSimple userInfo = ForumJsonParser.parseUserInfoSimple(authorObj);
            int type = listObj.getIntValue("type");
            int objectId = listObj.getIntValue("object_id");
            String content = listObj.getString("content");
            String threadTitle = listObj.getString("thread_title");
            int threadId = listObj.getIntValue("thread_id");
            // postId is always 0 here; no post id is read from the entry.
            long postId = 0;
            String time = listObj.getString("time");
            UserNotice n = new UserNotice(id, userInfo, type, objectId, content, threadTitle, threadId, postId, time);

            userNoticeLst.add(n);
        }

        // The offset stays empty unless hasMore is true; for example, hasMore true with start "15"
        // yields offset "15".
        boolean hasMore = noticesObj.getBooleanValue("hasMore");
        String offset = "";
        if (hasMore) {
            offset = noticesObj.getString("start");
        }
        return new ObjectList<UserNotice>(userNoticeLst, hasMore, offset);
    }
}
