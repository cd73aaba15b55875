/*
 * Fetches a page of the logged-in user's mail conversations as an ObjectList of MailBox. run needs
 * both a network connection and a stored token. It signs the version, device, token and page
 * length parameters and sends a GET to the system mail list URL. parseResponse shows events and
 * stores the notice, then hands the data object to parseMailBoxes. parseMailBoxes turns
 * data.mailList into entries plus paging information.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.MailBox;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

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

public class MailBoxRequest extends NetworkTask {

    private RequestCallback<ObjectList<MailBox>> callback;
    /**
     * This field is set only inside run, not by the constructor, so it stays null until the first
     * online run.
     */
    private User user;

    public MailBoxRequest(Activity activity, RequestCallback<ObjectList<MailBox>> requestCallback) {
        super(activity);
        this.callback = requestCallback;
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

        this.user = UserPrefs.loadUser(context);

        // Without a token, the toast and the start, failure, finish sequence replace the request
        // entirely.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // Only params[0], the page length, is read.
        String length = (String) params[0];

        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;
        String token = user.getToken();

        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);
        unSignedParams.put("token", token);
        unSignedParams.put("length", "" + length);

        // The signature covers the five entries above. "sign" is added after it is computed.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        String url = urls.systemMailListUrl();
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

    public void parseResponse(String rawJsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawJsonResponse);
        try {
            JSONObject rootJsonObject = JSON.parseObject(rawJsonResponse);
            String status = rootJsonObject.getString("status");
            JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                callback.onFailure(errorCode, errorMessage);
            } else {
                ArrayList<Event> events = ForumJsonParser.parseEvents(dataJsonObject);
                // The event display and the stored notice happen before the mail list is parsed,
                // so they persist even if parseMailBoxes throws.
                EventHandler.showEvents(context, events);
                Notice notice = ForumJsonParser.parseNotice(dataJsonObject);
                AppPrefs.setNotice(context, notice);
                // The page is parsed here rather than in the shared parser, from the mailList
                // object.
                ObjectList<MailBox> mailList = parseMailBoxes(dataJsonObject);
                callback.onSuccess(0, mailList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Each element of mailList.list becomes one MailBox, built from its user object, last message,
     * last time and notice count. hasMore and start describe the next page. A missing mailList or
     * list throws, and parseResponse catches this as onFailure(0, null). An empty list yields an
     * empty page.
     */
    public ObjectList<MailBox> parseMailBoxes(JSONObject dataJsonObject) {
        ArrayList<MailBox> list = new ArrayList<MailBox>();
        JSONObject mailBoxListJsonObject = dataJsonObject.getJSONObject("mailList");
        JSONArray listJsonArray = mailBoxListJsonObject.getJSONArray("list");
        for (int i = 0; i < listJsonArray.size(); i++) {
            JSONObject mailBoxJsonObject = listJsonArray.getJSONObject(i);
            UserInfoSimple userInfoSimple = ForumJsonParser.parseUserInfoSimple(mailBoxJsonObject
                    .getJSONObject("user"));
            String lastMessage = mailBoxJsonObject.getString("last_message");
            String lastTime = mailBoxJsonObject.getString("last_time");
            // getIntValue gives 0 for a missing notice_num, so such a conversation counts as
            // having none.
            int noticeNum = mailBoxJsonObject.getIntValue("notice_num");
            MailBox mailBox = new MailBox(userInfoSimple, lastMessage, lastTime, noticeNum);
            list.add(mailBox);
        }
        boolean hasMore = mailBoxListJsonObject.getBooleanValue("hasMore");
        // start is read only when hasMore is true. With hasMore false, or absent (which
        // getBooleanValue reads as false), start is "" even if the server sent one. With hasMore
        // true and start "40", "40" is carried into the ObjectList for the next request.
        String start = hasMore ? mailBoxListJsonObject.getString("start") : "";
        ObjectList<MailBox> objectList = new ObjectList<MailBox>(list, hasMore, start);
        return objectList;
    }
}
