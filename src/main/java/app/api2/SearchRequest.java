/*
 * Searches forum threads by keywords and returns one page of ThreadMiddle results to a
 * RequestCallback. run checks connectivity, signs v, vc, vd, an optional token, key_words and
 * length, and POSTs them to the forum search URL. The handler forwards start and finish and passes
 * the body to handleResponse, which leaves page parsing to ForumJsonParser.parseThreadMiddlePage.
 * Search works without a login, because the token is added only when one is stored.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadMiddle;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.text.StringUtil;
import app.util.UserPrefs;

public class SearchRequest
        extends NetworkTask {
    private User user;

    private RequestCallback<ObjectList<ThreadMiddle>> callback;

    public SearchRequest(Activity activity, RequestCallback<ObjectList<ThreadMiddle>> callback) {
        super(activity);
        this.callback = callback;

        // Fills the user field early; run reloads it before building the request.
        loadUser();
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

        user = UserPrefs.loadUser(context);
        // params must hold the keywords and then the page length, both as Strings.
        String key_words = (String)params[0];
        String length = (String)params[1];

        String os = "a";
        String app_version = AppInfo.getVersionName(activity);
        String v = os + app_version;
        String vc = "0";
        String vd = this.deviceId;

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("v", v);
        data.put("vc", vc);
        data.put("vd", vd);
        // With no stored user or an empty token the request goes out unauthenticated instead of
        // failing.
        if(user != null) {
            String token = user.getToken();

            if(!StringUtil.isEmpty(token)) {
                data.put("token", user.getToken());
            }
        }

        data.put("key_words", key_words);
        data.put("length", ""+ length);

        // Signed after key_words and length are added, so both are part of what signParams sees.
        String sign = SignUtils.signParams(data);
        data.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        String url = urls.forumSearchUrl();

        // Sent as a POST, while the home page, blacklist and mail requests use GET.
        post(url, data, new JsonResponseHandler() {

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
            public void onSuccess(int statusCode, Header[] headers, String json) {
                handleResponse(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                error.printStackTrace();
                callback.onFailure(0, null);
            }
        });
    }

    public void loadUser()
    {
        user = UserPrefs.loadUser(context);
    }

    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);

        try {
            JSONObject content = JSON.parseObject(json);
            String status = content.getString("status");

            JSONObject data = content.getJSONObject("data");

            // A "fail" status reports the server's error code and message; any other status is
            // parsed as a page, and any exception reports (0, null).
            if (status.equals("fail")) {
                String msg = data.getString("error");
                int err_code = data.getIntValue("error_code");

                callback.onFailure(err_code, msg);
            } else {
                ObjectList<ThreadMiddle> threads = ForumJsonParser.parseThreadMiddlePage(data);

                callback.onSuccess(0, threads);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

}
