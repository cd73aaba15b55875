/*
 * Requests a list of mails for another user's uid and a mail id, each mail with its sender and
 * recipient, plus the relationship flags between the two users. run guards on connectivity and a
 * saved login token, then sends a signed GET carrying other_uid and mail_id. onResponse builds the
 * list with parseMails and the optional relationship with parseRelationship, and passes both to
 * the three-argument onSuccess. Every path calls the callback's onStart, then one outcome, then
 * onFinish.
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
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class MailListRequest2 extends NetworkTask {

    /**
     * Must not be null; it receives both the mail list and the relationship result.
     */
    private RequestCallback<ObjectList<Mail>> callback;
    /**
     * Replaced on each run with the user read from preferences.
     */
    private User user;

    public MailListRequest2(Activity context, RequestCallback<ObjectList<Mail>> cb) {
        super(context);
        this.callback = cb;
    }

    /**
     * Returns null when data has no relationship key, so the success callback can receive a null
     * Relationship. Absent flags default to false: for example {"is_friend":true} gives friend
     * true and both blacklist flags false.
     */
    private Relationship parseRelationship(JSONObject data) {
        Relationship r = null;
        if (data.containsKey("relationship")) {
            JSONObject rmp = data.getJSONObject("relationship");
            boolean is_friend = rmp.getBooleanValue("is_friend");
            boolean other_in_blacklist = rmp.getBooleanValue("other_in_blacklist");
            boolean in_other_blacklist = rmp.getBooleanValue("in_other_blacklist");

            r = new Relationship(is_friend, other_in_blacklist, in_other_blacklist);
        }
        return r;
    }

    @Override
    public void run(Object... args) {
        boolean hasNetwork = NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context);

        if (!hasNetwork) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
        } else {
            User u = UserPrefs.loadUser(context);
            this.user = u;
            // Treated as logged out when there is no saved user or its token is empty.
            if (u == null || StringUtil.isEmpty(u.getToken())) {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
            } else {
                // args[0] is the other user's uid and args[1] the mail id, both Strings. Unlike
                // the length-style parameters in the other requests they are put into the map
                // as-is, so a null value stays null.
                String otherUid = (String) args[0];
                String mailId = (String) args[1];

                String v = "a" + AppInfo.getVersionName(activity);

                HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("v", v);
                queryParams.put("vc", "0");
                queryParams.put("vd", deviceId);
                queryParams.put("token", user.getToken());
                queryParams.put("other_uid", otherUid);
                queryParams.put("mail_id", mailId);
                // The signature covers all six entries above and must be computed last.
                queryParams.put("sign", SignUtils.signParams(queryParams));

                ApiUrls urls = new ApiUrls(context);
                String url = urls.systemMailNextUrl();
                get(url, queryParams, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                        // Network errors are reported as onFailure(0, null), without the HTTP
                        // status.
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

    public void onResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jr = JSON.parseObject(response);
            String status = jr.getString("status");
            JSONObject data = jr.getJSONObject("data");
            // status "fail" reports data.error_code and data.error; any other status is treated as
            // success.
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");
                callback.onFailure(error_code, error);
            } else {
                ObjectList<Mail> ms = parseMails(data);
                // Runs after the mails are parsed, so a malformed mail list fails the whole
                // response before the relationship is read.
                Relationship r = parseRelationship(data);
                callback.onSuccess(0, ms, r);
            }
        } catch (Exception e) {
            // Catches JSON errors and the NullPointerExceptions thrown for a missing status, data
            // or mails, all reported as code 0 with no message.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Converts data.mails entry by entry: mail_id, from_user and to_user through ForumJsonParser,
     * then content, time and timestamp, where missing numbers read as 0.
     */
    public ObjectList<Mail> parseMails(JSONObject data) {
        List<Mail> ms = new ArrayList<Mail>();
        JSONArray ml = data.getJSONArray("mails");
        for (int i = 0; i < ml.size(); i++) {
            JSONObject x = ml.getJSONObject(i);
            int id = x.getIntValue("mail_id");
            JSONObject from_user_obj = x.getJSONObject("from_user");
            JSONObject to_user_obj = x.getJSONObject("to_user");

            UserInfoSimple from_user = ForumJsonParser.parseUserInfoSimple(from_user_obj);
            UserInfoSimple to_user = ForumJsonParser.parseUserInfoSimple(to_user_obj);
            String content = x.getString("content");
            String time = x.getString("time");
            long timestamp = x.getLongValue("timestamp");
            Mail m = new Mail(id, from_user, to_user, content, time, timestamp);
            ms.add(m);
        }
        // No paging is read from this reply: the list is always marked as having no more items,
        // with an empty start cursor.
        ObjectList<Mail> os = new ObjectList<Mail>(ms, false, "");
        return os;
    }
}
