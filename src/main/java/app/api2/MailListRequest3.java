/*
 * Loads a page of private mails exchanged with another user, relative to a given mail id, and
 * reports them with the relationship between the two users. run checks connectivity and login,
 * signs the other user's id, the mail id and the page length, and sends a GET. handleResponse then
 * builds the mail page with parseMailList and the relationship with parseRelationship from the
 * same data object. It passes both to one onSuccess call.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Mail;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Relationship;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;
import app.text.StringUtil;

public class MailListRequest3 extends NetworkTask {
    private RequestCallback<ObjectList<Mail>> callback;
    private User user;

    public MailListRequest3(Activity activity, RequestCallback<ObjectList<Mail>> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Returns null when data has no relationship object. Each flag read with getBooleanValue is
     * false when its key is absent; other_in_blacklist and in_other_blacklist are passed to the
     * constructor in that order, after is_friend.
     */
    private Relationship parseRelationship(JSONObject jsonData) {
        Relationship relationship = null;
        if (jsonData.containsKey("relationship")) {
            JSONObject jsonRelationship = jsonData.getJSONObject("relationship");
            boolean isFriend = jsonRelationship.getBooleanValue("is_friend");
            boolean authorInBlacklist = jsonRelationship.getBooleanValue("other_in_blacklist");
            boolean authorByBlacklist = jsonRelationship.getBooleanValue("in_other_blacklist");
            relationship = new Relationship(isFriend, authorInBlacklist, authorByBlacklist);
        }
        return relationship;
    }

    @Override
    public void run(Object... parameters) {
        // No network means no request; the callback still gets onStart, onFailure(0, null) and
        // onFinish, synchronously and in that order.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        user = UserPrefs.loadUser(context);
        // A stored user with a non-empty token is required; otherwise the same start, failure,
        // finish sequence ends the call.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // Three String arguments are required: the other user's id, the mail id to page from, and
        // the page length. A missing one throws ArrayIndexOutOfBoundsException and a non-String
        // one ClassCastException, before any request.
        final String otherUid = (String) parameters[0];
        String rightMailId = (String) parameters[1];
        String length = (String) parameters[2];

        String version = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", version);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        params.put("other_uid", otherUid);
        params.put("mail_id", rightMailId);
        params.put("length", length);
        // The signature covers the seven entries already in the map; sign is added after it and is
        // not part of its own input.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        get(urls.systemMailPrevUrl(), params, new JsonResponseHandler() {
            @Override
            public void onFinish(){
                callback.onFinish();
                super.onFinish();
            }
            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // The HTTP status is not passed on; every transport failure arrives as code 0 with
                // a null message.
                e.printStackTrace();
                callback.onFailure(0, null);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
                handleResponse(jsonStr);
            }
        });
    }

    public void handleResponse(String jsonStr) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonStr);
        try {
            JSONObject object = JSON.parseObject(jsonStr);
            String status = object.getString("status");
            JSONObject jsonData = object.getJSONObject("data");
            // Only the exact status fail is treated as a server error, using error and error_code
            // (0 when absent).
            if (status.equals("fail")) {
                String error = jsonData.getString("error");
                int errorCode = jsonData.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                ObjectList<Mail> mails = parseMailList(jsonData);
                // The relationship is parsed after the mails, so a malformed mail list fails the
                // whole response; an absent relationship still succeeds, with null as the third
                // onSuccess argument.
                Relationship relationship = parseRelationship(jsonData);
                callback.onSuccess(0, mails, relationship);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Each element of mails.list becomes a Mail whose sender and recipient are parsed by
     * ForumJsonParser, kept in server order. mail_id and timestamp fall back to 0 when missing,
     * content and time to null.
     */
    public ObjectList<Mail> parseMailList(JSONObject jsonData) {
        List<Mail> list = new ArrayList<Mail>();

        JSONObject jsonMails = jsonData.getJSONObject("mails");
        JSONArray jsonList = jsonMails.getJSONArray("list");
        for (int i = 0; i < jsonList.size(); i++) {
            JSONObject jsonMail = jsonList.getJSONObject(i);
            int mailId = jsonMail.getIntValue("mail_id");
            JSONObject jsonFromUser = jsonMail.getJSONObject("from_user");
            UserInfoSimple fromUser = ForumJsonParser.parseUserInfoSimple(jsonFromUser);
            JSONObject jsonToUser = jsonMail.getJSONObject("to_user");
            UserInfoSimple toUser = ForumJsonParser.parseUserInfoSimple(jsonToUser);
            String content = jsonMail.getString("content");
            String time = jsonMail.getString("time");
            long timestamp = jsonMail.getLongValue("timestamp");

            list.add(new Mail(mailId, fromUser, toUser, content, time, timestamp));
        }
        // As with the other list pages, start is read only when hasMore is true; otherwise the
        // returned cursor is the empty string.
        boolean hasMore = jsonMails.getBooleanValue("hasMore");
        String start = "";
        if (hasMore) {
            start = jsonMails.getString("start");
        }
        return new ObjectList<Mail>(list, hasMore, start);
    }
}
