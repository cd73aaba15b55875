/*
 * Loads a page of full threads by signed GET from the mainBoutiqueMoreUrl endpoint, for guests as
 * well as logged-in users. On success the data object is also read for events, which are shown at
 * once, and for a notice, which is stored in AppPrefs. ForumJsonParser then builds the ObjectList
 * that goes to the callback.
 */
package app.api2;

import app.forum.request.RequestCallback;
import app.api.ApiUrls;
import app.api.AppInfo;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.AppPrefs;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ThreadListLoader extends NetworkTask {

    private RequestCallback<ObjectList<ThreadFull>> callback;
    private User user;

    public ThreadListLoader(Activity activity, RequestCallback<ObjectList<ThreadFull>> callback) {
        super(activity);
        this.callback = callback;
        loadUser();
    }

    /**
     *
     * @param args *  String start = (String)
     *             *  String length = (String)
     */
    @Override
    public void run(Object... args) {

        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // There is no login exit here: a null user or empty token just leaves "token" out, and the
        // request goes anonymously.
        user = UserPrefs.loadUser(context);

        // start and length are the paging cursor and page size as Strings; the "" prefix below
        // sends a null as "null".
        String start = (String) args[0];
        String length = (String) args[1];

        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);

        // The token is added only when present, and before signing, so the signature covers
        // whichever key set is sent.
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            params.put("token", user.getToken());
        }
        params.put("start", "" + start);
        params.put("length", "" + length);

        String signed = SignUtils.signParams(params);
        params.put("sign", signed);

        get(new ApiUrls(context).mainBoutiqueMoreUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                     String responseString) {
                onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                     String responseString, Throwable throwable) {
                throwable.printStackTrace();
                // Network failures report code 0 with a null message, as on the offline path.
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

    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }


    public void onResponse(String responseString) {

        DebugLog.logTruncated(logTag, "服务器返回JSON：" + responseString);

        try {

            JSONObject responseJson = JSON.parseObject(responseString);
            String status = responseJson.getString("status");
            JSONObject data = responseJson.getJSONObject("data");

            if (status.equals("fail")) {
                String message = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, message);

            } else {



                // Events are shown and the notice saved before the thread page is parsed. If the
                // page parse then throws, those side effects have already happened and the catch
                // still reports failure.
                ArrayList<Event> events = ForumJsonParser.parseEvents(data);
                EventHandler.showEvents(context, events);

                Notice notice = ForumJsonParser.parseNotice(data);
                AppPrefs.setNotice(context, notice);


                ObjectList<ThreadFull> dataLoader = ForumJsonParser.parseThreadFullPage(data);

                callback.onSuccess(0, dataLoader);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }

    }

}
