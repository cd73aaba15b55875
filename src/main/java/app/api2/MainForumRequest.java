/*
 * Loads the main boutique page and delivers it as a MainForum. Its flow matches the block request:
 * connectivity check, a parameter map with version, device id, optional token and a page length,
 * then signing and a GET to the boutique URL. parseResponse either forwards the server's error or
 * shows events, stores the notice and builds a MainForum. Threads come from this class's own
 * parseThreads; the paged full threads come from the shared parser.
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

public class MainForumRequest extends NetworkTask {

    /**
     * Loaded by the constructor and reloaded at each online run, so a login between construction
     * and run is seen.
     */
    private User user;
    private RequestCallback<MainForum> callback;

    public MainForumRequest(Activity activity, RequestCallback<MainForum> requestCallback) {
        super(activity);
        this.callback = requestCallback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        // The offline path emits start, failure and finish itself, because no handler exists to do
        // it.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        this.user = UserPrefs.loadUser(context);

        // Only params[0], the page length, is required; a missing element throws before any
        // callback.
        String length = (String) params[0];

        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;
        // 未签的几个请求参数
        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);
        // The token is optional: guests get the page without it.
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            unSignedParams.put("token", user.getToken());
        }
        unSignedParams.put("length", length);
        
        // sign is computed over everything added before it and must stay the last entry put into
        // the map.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);
        
        ApiUrls urls = new ApiUrls(context);
        String url = urls.mainBoutiqueUrl();
        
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
            // A missing status or data field throws inside the try and becomes onFailure(0, null).
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                callback.onFailure(errorCode, errorMessage);
            } else {
                ArrayList<Event> events = ForumJsonParser.parseEvents(dataJsonObject);
                // Events are shown and the notice is saved before the later parse steps, so these
                // effects survive a later parsing exception.
                EventHandler.showEvents(context, events);
                Notice notice = ForumJsonParser.parseNotice(dataJsonObject);
                AppPrefs.setNotice(context, notice);
                User loginedUser = ForumJsonParser.parseUser(dataJsonObject);
                ArrayList<ThreadSimple> threads = parseThreads(dataJsonObject);
                ObjectList<ThreadFull> threadFullPage = ForumJsonParser.parseThreadFullPage(dataJsonObject);
                // The MainForum combines the notice, the events, the user returned by the server,
                // the threads and the full-thread page.
                MainForum mainForum = new MainForum(notice, events, loginedUser, threads, threadFullPage);
                callback.onSuccess(0, mainForum);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    public ArrayList<ThreadSimple> parseThreads(JSONObject dataJsonObject) {
        ArrayList<ThreadSimple> threads = new ArrayList<ThreadSimple>();
        return threads;
    }
}
