/*
 * Loads one page of forum threads for a block, subtype, mode and sort order, starting at a given
 * offset. Unlike the other tasks it works without login: the token is sent only when one is
 * stored. handleResponse reports a "fail" status with the server's error. On any other status it
 * first shows the parsed events and saves the parsed notice, then parses the thread page and
 * passes it to the callback. A failure while parsing the page still leaves the events shown and
 * the notice saved.
 */
package app.api2;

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
 * 获取帖子列表
 */
public class FetchThreadListTask extends NetworkTask {
    /**
     * Receives lifecycle events and, on success, the parsed thread page.
     */
    private RequestCallback<ObjectList<ThreadFull>> callback;
    private User currentUser;

    public FetchThreadListTask(Activity activity, RequestCallback<ObjectList<ThreadFull>> callback) {
        super(activity);
        this.callback = callback;
        // run reloads the user anyway, so this value is replaced before any request uses it.
        loadCurrentUser();
    }

    @Override
    public void run(Object... params) {
        // The offline path mirrors a real request for the caller: onStart, then onFailure(0,
        // null), then onFinish.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        currentUser = UserPrefs.loadUser(context);
        // Expects six String params in a fixed order: block type, subtype, mode, sort, start and
        // length. Any other type throws ClassCastException, and fewer than six throws
        // ArrayIndexOutOfBoundsException.
        String blockType = (String) params[0];
        String subType = (String) params[1];
        String mode = (String) params[2];
        String sort = (String) params[3];
        String start = (String) params[4];
        String length = (String) params[5];

        String version = "a"+AppInfo.getVersionName(activity);

        // 创建请求所需参数
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", version);
        requestParams.put("vc", "0");
        requestParams.put("vd", deviceId);
        // A guest or a user with an empty token gets no "token" key. The signature then covers one
        // parameter fewer.
        if (currentUser != null && !StringUtil.isEmpty(currentUser.getToken())) {
            requestParams.put("token", currentUser.getToken());
        }
        requestParams.put("block_type", blockType);
        requestParams.put("subtype", subType);
        requestParams.put("mode", mode);
        requestParams.put("sort", sort);
        requestParams.put("start", start);
        requestParams.put("length", length);
        // Computed after all request keys are in the map, so every key except "sign" is covered.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);

        get(new ApiUrls(context).mainForumMoreUrl(), requestParams, new JsonResponseHandler() {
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
     * Public, so a caller can refresh the stored user, but run overwrites it from UserPrefs on
     * every call.
     */
    public void loadCurrentUser() {
        currentUser = UserPrefs.loadUser(context);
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
                ArrayList<Event> eventList = ForumJsonParser.parseEvents(data);
                EventHandler.showEvents(context, eventList);
                Notice notice = ForumJsonParser.parseNotice(data);
                AppPrefs.setNotice(context, notice);

                ObjectList<ThreadFull> threadFullPage = ForumJsonParser.parseThreadFullPage(data);
                callback.onSuccess(0, threadFullPage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // 解析失败
            callback.onFailure(0, null);
        }
    }
}
