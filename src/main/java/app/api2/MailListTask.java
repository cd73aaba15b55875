/*
 * Fetches one page of the user's mail boxes by signed GET and returns them as an ObjectList
 * through a RequestCallback. Each mail box holds a user, the last message and its time, and a
 * notice count. run checks connectivity and login, then sends the page cursor and size. The
 * response handler passes the body to handleResponse, which parses it with parseMailList. The
 * ObjectList's start value is the cursor the caller passes back for the next page.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.MailBox;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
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

public class MailListTask extends NetworkTask {

    private RequestCallback<ObjectList<MailBox>> callback;
    private User user;

    public MailListTask(Activity _context, RequestCallback<ObjectList<MailBox>> callback) {
        super(_context);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        if (!NetworkUtil.isWifiConnected(context) && 
                !NetworkUtil.isMobileConnected(context)) {
            // Offline exit: onStart, onFailure with code 0 and no message, then onFinish, all
            // without a request.
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // Reloaded so a login change since construction is seen; a null user or an empty token
        // fails like the offline case.
        loadUser();
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // params[0] is the page cursor and params[1] the page size, both as Strings; at least two
        // elements are required.
        String start = (String) params[0];
        String length = (String) params[1];

        String version = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("v", version);
        para.put("vc", "0");
        para.put("vd", deviceId);
        para.put("token", user.getToken());
        // The "" + concatenation turns a null argument into the text null instead of leaving the
        // value out.
        para.put("start", "" + start);
        para.put("length", "" + length);

        // Signs all entries put so far; parameters added after this are not covered.
        String sign = SignUtils.signParams(para);
        para.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.systemMailMoreUrl();
        get(url, para, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // Transport failures are reported as code 0 with no message.
                throwable.printStackTrace();
                callback.onFailure(0, null);
                
            }
            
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
        });
    

    }

    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    
    /**
     * Any status other than fail counts as success. Malformed JSON, a missing status, or fail
     * without data are caught and reported as onFailure with code 0 and no message.
     */
    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);
        try {
            JSONObject response = JSON.parseObject(json);
            String status = response.getString("status");
            JSONObject data = response.getJSONObject("data");
            if (status.equals("fail")) {
                String msg = data.getString("error");
                int error = data.getIntValue("error_code");
                callback.onFailure(error, msg);

            } else {
                ObjectList<MailBox> objectList = parseMailList(data);
                callback.onSuccess(0, objectList);

            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
            
        }
    }

    /**
     * Expects data.mailList to hold a list array and a hasMore flag; a missing mailList or list
     * throws NullPointerException, which handleResponse turns into a failure. An empty list yields
     * an empty ObjectList.
     */
    public ObjectList<MailBox> parseMailList(JSONObject data) {
        ArrayList<MailBox> mailBoxs = new ArrayList<MailBox>();
        JSONObject mailList = data.getJSONObject("mailList");
        JSONArray list = mailList.getJSONArray("list");
        for (int i = 0; i < list.size(); i++) {
            JSONObject mail = list.getJSONObject(i);
            // Each entry's user object goes through the shared parser, and entries are added in
            // array order.
            JSONObject user = mail.getJSONObject("user");
            UserInfoSimple userInfo = ForumJsonParser.parseUserInfoSimple(user);
            String lastMessage = mail.getString("last_message");
            String lastTime = mail.getString("last_time");
            // A missing notice_num becomes 0 through getIntValue.
            int noticeNum = mail.getIntValue("notice_num");
            MailBox mailBox = new MailBox(userInfo, lastMessage, lastTime, noticeNum);
            mailBoxs.add(mailBox);
        }
        // start is read only when hasMore is true and otherwise stays empty, so the last page
        // carries no cursor. For example, hasMore true with start 20 gives 20 as the next cursor.
        boolean hasMore = mailList.getBooleanValue("hasMore");
        String start = "";
        if (hasMore) {
            start = mailList.getString("start");
        }
        ObjectList<MailBox> objectList = new ObjectList<MailBox>(mailBoxs, hasMore, start);
        return objectList;
    }
    
}
