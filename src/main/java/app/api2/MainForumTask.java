/*
 * Loads the main forum page, optionally for a signed-in user, and assembles a MainForum from
 * several parts of one response. run checks connectivity, signs the page length together with the
 * token when one is stored, and issues a GET. handleResponse then parses events, notice, user, top
 * threads and the thread page through ForumJsonParser. A successful response also shows the parsed
 * events and stores the notice in app preferences before the result is returned.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.MainForum;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.ThreadSimple;
import com.ixtania.founqforum.entity.User;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class MainForumTask extends NetworkTask {
    private User user;
    private RequestCallback<MainForum> callback;

    public MainForumTask(Activity activity, RequestCallback<MainForum> callback) {
        super(activity);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... args) {
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // No login check follows: a null user or an empty token only leaves the token out of the
        // request.
        user = UserPrefs.loadUser(context);
        // args[0] is the page length as a String.
        String length = (String) args[0];
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        // The token is optional here: guests can load the main forum too
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            params.put("token", user.getToken());
        }
        params.put("length", length);
        // The signature covers the token only when it was added, so guest and logged-in requests
        // sign different parameter sets.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        get(apiUrls.forumGuildActiveUrl(), params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String rawJsonResponse, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse) {
                handleResponse(rawJsonResponse);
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

    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    /**
     * Status "fail" forwards the server's error code and message; any other status takes the
     * parsing branch, and any exception becomes onFailure(0, null).
     */
    public void handleResponse(String rawData) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawData);
        try {
            JSONObject json = JSON.parseObject(rawData);
            String status = json.getString("status");
            JSONObject data = json.getJSONObject("data");

            if (status.equals("fail")) {
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                // These side effects happen before the rest of the parsing. If a later parse
                // throws, the events have already been shown and the notice stored, yet the
                // callback receives onFailure(0, null).
                ArrayList<Event> events = ForumJsonParser.parseEvents(data);
                EventHandler.showEvents(context, events);
                Notice notice = ForumJsonParser.parseNotice(data);
                AppPrefs.setNotice(context, notice);
                // u is the user as reported in this response, separate from the stored user field
                // that supplied the token.
                User u = ForumJsonParser.parseUser(data);
                ArrayList<ThreadSimple> topThreads = ForumJsonParser
                        .parseTopThreads(data);
                ObjectList<ThreadFull> objectList = ForumJsonParser
                        .parseThreadFullPage(data);
                MainForum mainForum = new MainForum(notice, events, u,
                        topThreads, objectList);
                callback.onSuccess(0, mainForum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
