/*
 * Fetches one forum block page for the main-forum screen and hands it to a RequestCallback as a
 * MainForum. run checks connectivity and builds a parameter map from the app version, the device
 * id, an optional login token and five caller strings. It signs that map and issues a GET. The
 * response handler forwards start and finish to the callback and routes the body to parseResponse.
 * parseResponse either reports the server's error or shows events, stores the notice and assembles
 * the MainForum from the data object.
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

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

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

/**
 * 主论坛板块
 * 
 */
public class ForumBlockRequest extends NetworkTask {

    /**
     * Login state is loaded at construction and reloaded at the start of every online run. A token
     * is sent only when this is non-null and its token is non-empty.
     */
    private User user;
    private RequestCallback<MainForum> callback;

    public ForumBlockRequest(Activity activity, RequestCallback<MainForum> requestCallback) {
        super(activity);
        this.callback = requestCallback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        // With neither Wi-Fi nor mobile data, no HTTP call is made. The callback still receives
        // onStart, onFailure(0, null) and onFinish in that order, so callers see the same
        // lifecycle as a request that failed.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        this.user = UserPrefs.loadUser(context);

        // params must hold at least five Strings in this order: block type, subtype, mode, sort,
        // length. A shorter array or a non-String element throws here, before any callback fires.
        String blockType = (String) params[0];
        String subType = (String) params[1];
        String mode = (String) params[2];
        String sort = (String) params[3];
        String length = (String) params[4];

        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;
        // 未签的几个请求参数
        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);
        // Anonymous requests are allowed: without a stored token the key is left out rather than
        // sent empty.
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            unSignedParams.put("token", user.getToken());
        }

        unSignedParams.put("block_type", blockType);
        unSignedParams.put("subtype", subType);
        unSignedParams.put("mode", mode);
        unSignedParams.put("sort", sort);
        unSignedParams.put("length", length);

        // The signature covers every entry added so far. "sign" itself is added afterwards, so any
        // parameter put into the map after this line would be sent without being covered by it.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        String url = urls.mainForumUrl();
        get(url, unSignedParams, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String rawJsonResponse, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse) {
                parseResponse(rawJsonResponse);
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

    public void parseResponse(String rawJsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawJsonResponse);
        try {
            JSONObject rootJsonObject = JSON.parseObject(rawJsonResponse);
            String status = rootJsonObject.getString("status");
            JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
            // A missing status or data field makes these lookups throw, and the catch turns that
            // into onFailure(0, null). getIntValue yields 0 when error_code is absent.
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                callback.onFailure(errorCode, errorMessage);
            } else {
                ArrayList<Event> events = ForumJsonParser.parseEvents(dataJsonObject);
                // Events are shown and the notice is persisted before the remaining fields are
                // parsed. These side effects therefore remain even if a later parse step throws
                // and the callback gets onFailure.
                EventHandler.showEvents(context, events);
                Notice notice = ForumJsonParser.parseNotice(dataJsonObject);
                AppPrefs.setNotice(context, notice);
                User loginedUser = ForumJsonParser.parseUser(dataJsonObject);
                ArrayList<ThreadSimple> threads = ForumJsonParser.parseTopThreads(dataJsonObject);
                ObjectList<ThreadFull> threadFullPage = ForumJsonParser.parseThreadFullPage(dataJsonObject);
                // The MainForum bundles the notice, the events, the user returned by the server,
                // the top threads and the paged full threads.
                MainForum mainForum = new MainForum(notice, events, loginedUser, threads, threadFullPage);
                callback.onSuccess(0, mainForum);
            }
        } catch (Exception e) {
            // Every parsing exception ends as code 0 with a null message, the same values used for
            // the offline and transport failures.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
