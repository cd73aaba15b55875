/*
 * Fetches a page of ThreadFull entries from the endpoint given by ApiUrls.userFavoriteMoreUrl,
 * using a start cursor and a page length. run checks connectivity and the saved token, sends a
 * signed GET, and hands the body to onResponse. onResponse leaves item parsing to
 * ForumJsonParser.parseThreadFullPage. All paths report through the callback as onStart, one
 * outcome, then onFinish.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class ThreadListRequest extends NetworkTask {

    /**
     * Must not be null; it gets every lifecycle call, including for requests that never leave the
     * device.
     */
    private RequestCallback<ObjectList<ThreadFull>> callback;

    private User user;

    public ThreadListRequest(Activity context,RequestCallback<ObjectList<ThreadFull>> cb) {
        super(context);
        this.callback = cb;
        // The constructor reads the saved user once; run reads it again before building the
        // request.
        this.loadUser();
    }

    @Override
    public void run(Object... args) {

        boolean hasNetwork = NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context);                      //有网状态

        // Offline: the same start, failure, finish sequence a failed request produces, with code 0
        // and no message.
        if (!hasNetwork) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
        } else {
            User u = UserPrefs.loadUser(context);
            this.user = u;
            if (u == null || StringUtil.isEmpty(u.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
            } else {
                // args[0] is the start cursor and args[1] the page length, both Strings; null ones
                // are sent as the text "null" through the concatenation below.
                String start = (String) args[0];
                String length = (String) args[1];

                String v = "a" + AppInfo.getVersionName(activity);

                HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("v", v);
                queryParams.put("vc", "0");
                queryParams.put("vd", deviceId);
                queryParams.put("token", user.getToken());
                queryParams.put("start",""+start);
                queryParams.put("length",""+length);
                // sign must come last so the other six parameters are present when it is computed.
                queryParams.put("sign", SignUtils.signParams(queryParams));

                ApiUrls urls = new ApiUrls(context);
                String url = urls.userFavoriteMoreUrl();
                get(url, queryParams, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                        // The HTTP status and response text are dropped; callers see code 0 and a
                        // null message.
                        t.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        onResponse(response);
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
        }
    }

    /**
     * Public refresh of the stored user; run reloads it on its own, so calling this first is not
     * required.
     */
    public void loadUser() {
        this.user = UserPrefs.loadUser(context);
    }

    public void onResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jr = JSON.parseObject(response);
            String status = jr.getString("status");
            JSONObject data = jr.getJSONObject("data");
            // Only "fail" is an error; other statuses go to the parser with the data object, which
            // is null if the reply had none.
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");

                callback.onFailure(error_code, error);
            } else {
                ObjectList<ThreadFull> ns = ForumJsonParser.parseThreadFullPage(data);
                callback.onSuccess(0, ns);
            }
        } catch (Exception e) {
            // Covers malformed JSON, a missing status, and anything parseThreadFullPage throws.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

}
