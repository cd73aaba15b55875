/*
 * Loads a page of threads for a guild board by signed GET and returns them through a
 * RequestCallback. A successful reply also carries events, which are shown at once through
 * EventHandler, and a notice, which is stored in AppPrefs. Both happen before the callback sees
 * the threads. Connectivity and a stored login token are checked first; if either is missing, the
 * run ends with start, failure and finish on the callback.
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
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class ThreadListTask extends NetworkTask {

    private RequestCallback<ObjectList<ThreadFull>> callback;
    /**
     * Set only in run, from the same load that the login check uses.
     */
    private User user;

    public ThreadListTask(Activity _context, RequestCallback<ObjectList<ThreadFull>> callback) {
        super(_context);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        if (!NetworkUtil.isWifiConnected(context) && 
                !NetworkUtil.isMobileConnected(context)) {
            // Offline exit with code 0 and no message; onStart and onFinish are still called so
            // the caller's start and finish handling stays matched.
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        User user = UserPrefs.loadUser(context);
        this.user = user;
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // Five positional String params in order: guild id, block type, display mode, sort and
        // page length. Fewer elements throw before onStart is called.
        String guildId = (String) params[0];
        String blockType = (String) params[1];
        String display = (String) params[2];
        String sort = (String) params[3];
        String length = (String) params[4];

        String version = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("v", version);
        para.put("vc", "0");
        para.put("vd", deviceId);
        para.put("token", user.getToken());
        para.put("guild_id", guildId);
        para.put("block_type", blockType);
        // The display argument is sent under the key mode.
        para.put("mode", display);
        para.put("sort", sort);
        para.put("length", length);
        // The signature covers every entry put before it; sign itself is added afterwards.
        String sign = SignUtils.signParams(para);
        para.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.guildForumUrl();
        get(url, para, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // Any transport failure reaches the caller as code 0 with no message.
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

    /**
     * Any status other than fail is treated as success. Malformed JSON, a missing status, or fail
     * without data end in onFailure with code 0 and no message.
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
                // Events and the notice are applied before the thread page is parsed. If
                // parseThreadFullPage throws, the events have already been shown and the notice
                // stored, while the callback receives onFailure with code 0.
                ArrayList<Event> events = ForumJsonParser.parseEvents(data);
                EventHandler.showEvents(context, events);
                Notice notice = ForumJsonParser.parseNotice(data);
                AppPrefs.setNotice(context, notice);
                ObjectList<ThreadFull> threads = ForumJsonParser.parseThreadFullPage(data);
                
                callback.onSuccess(0, threads);

            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }


    
}
