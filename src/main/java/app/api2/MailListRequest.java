/*
 * Fetches the mails exchanged with the user given by other_uid, returning a page of Mail entries
 * and, when present, the relationship between the two users. run requires a connection and a
 * stored token, signs the parameters, and sends a GET to the system mail URL. The handler forwards
 * start and finish and hands the body to handleResponse. handleResponse parses mails through
 * parseMails and the relationship through parseRelationship, then calls the three-argument
 * onSuccess. Offline, logged-out, transport and parse failures all end in onFailure with code 0
 * and a null message.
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
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.text.StringUtil;
import app.util.UserPrefs;

public class MailListRequest
        extends NetworkTask {
    private User user;

    private RequestCallback<ObjectList<Mail>> callback;

    public MailListRequest(Activity activity, RequestCallback<ObjectList<Mail>> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Returns null when the response has no "relationship" key, so the callback must accept a null
     * third argument; flags missing inside it read as false.
     */
    private Relationship parseRelationship(JSONObject data) {
        Relationship newRelation = null;
        if (data.containsKey("relationship")) {
            JSONObject relationship = data.getJSONObject("relationship");
            boolean is_friend = relationship.getBooleanValue("is_friend");
            boolean other_in_blacklist = relationship.getBooleanValue("other_in_blacklist");
            boolean in_other_blacklist = relationship.getBooleanValue("in_other_blacklist");
            newRelation = new Relationship(is_friend, other_in_blacklist, in_other_blacklist);
        }
        return newRelation;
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

        // A stored user with a non-empty token is required; otherwise the callback gets onStart,
        // onFailure(0, null) and onFinish right away.
        if(user != null && !StringUtil.isEmpty(user.getToken())) {

            // params[0] must be the other user's id as a String.
            String other_uid = (String) params[0];

            String os = "a";
            String app_version = AppInfo.getVersionName(activity);
            String v = os + app_version;

            String vc = "0";
            String vd = this.deviceId;

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("v", v);
            data.put("vc", vc);
            data.put("vd", vd);
            data.put("token", user.getToken());
            data.put("other_uid", other_uid);

            // The map is signed before "sign" is added, so new parameters belong above this call.
            String sign = SignUtils.signParams(data);
            data.put("sign", sign);

            ApiUrls urls = new ApiUrls(context);
            String url = urls.systemMailUrl();

            get(url, data, new JsonResponseHandler() {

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
                    // Transport errors discard the status and body and report (0, null).
                    error.printStackTrace();
                    callback.onFailure(0, null);
                }
            });
        } else {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
    }

    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);

        try {
            JSONObject content = JSON.parseObject(json);
            String status = content.getString("status");

            JSONObject data = content.getJSONObject("data");

            if (status.equals("fail")) {
                String msg = data.getString("error");
                int err_code = data.getIntValue("error_code");

                callback.onFailure(err_code, msg);
            } else {
                ObjectList<Mail> list = parseMails(data);
                Relationship relationship = parseRelationship(data);
                // The relationship is passed alongside the list and is null when the server left
                // it out.
                callback.onSuccess(0, list, relationship);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Reads "mails.list"; each entry supplies an id, sender, recipient, content, display time and
     * numeric timestamp, and a missing mail_id or timestamp reads as 0 through fastjson's value
     * getters.
     */
    public ObjectList<Mail> parseMails(JSONObject mailObject) {
        List<Mail> usersList = new ArrayList<>();
        JSONObject mailList = mailObject.getJSONObject("mails");
        JSONArray mails = mailList.getJSONArray("list");
        for (int i = 0; i < mails.size(); ++i) {
            JSONObject json_user = mails.getJSONObject(i);

            int mail_id = json_user.getIntValue("mail_id");
            JSONObject from_user_json = json_user.getJSONObject("from_user");

            UserInfoSimple from_user = ForumJsonParser.parseUserInfoSimple(from_user_json);

            JSONObject to_user_json = json_user.getJSONObject("to_user");
            UserInfoSimple to_user = ForumJsonParser.parseUserInfoSimple(to_user_json);


            String content = json_user.getString("content");

            String time = json_user.getString("time");

            long timestamp = json_user.getLongValue("timestamp");

            Mail mail = new Mail(mail_id, from_user, to_user, content, time, timestamp);

            usersList.add(mail);
        }
        // The next-page cursor is read only when hasMore is true; with hasMore false the
        // ObjectList carries an empty start.
        boolean has_more = mailList.getBooleanValue("hasMore");
        String start = "";
        if (has_more) {
            start = mailList.getString("start");
        }
        return new ObjectList<Mail>(usersList, has_more, start);
    }
}
