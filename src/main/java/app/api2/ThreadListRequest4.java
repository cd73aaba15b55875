/*
 * Loads one page of full threads from a URL the caller supplies. run checks connectivity, reloads
 * the stored user, and sends a signed GET with pid, start and length. Unlike the guild requests, a
 * login is optional, and the token is added only when present. handleThreadsResponse turns a
 * non-fail reply into an ObjectList of ThreadFull via ForumJsonParser and passes it to onSuccess.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;

/**
 *@className: app.api2.ThreadListRequest4
 */
public class ThreadListRequest4 extends NetworkTask{
    private RequestCallback<ObjectList<ThreadFull>> callback;
    private User user;

    public ThreadListRequest4(Activity activity, RequestCallback<ObjectList<ThreadFull>> callback) {
        super(activity);
        this.callback = callback;
        // Loads the user at construction. run loads it again, so the token used is the one stored
        // when the request is sent.
        loadUser();
    }

    @Override
    public void run(Object ... params ) {
        /* 如果未联网 */
        if(!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context) ){
            Toast.makeText(context, "无网络,请连接网络",Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0,null);
            callback.onFinish();
            return ;
        }
        user = UserPrefs.loadUser(context);
        // params holds four Strings in order: the full request URL, pid, the start cursor and the
        // page length.
        String postListUrl = (String)params[0];//全路径
        String pid = (String)params[1];
        String start = (String)params[2];
        String length = (String)params[3];
        String v = "a" + AppInfo.getVersionName(activity);//客户端版本
        String vc = "0";
        String vd = deviceId;//设备普通ID
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", v); //客户端版本
        requestParams.put("vc", vc);
        requestParams.put("vd", vd);// 设备普通ID
        // Anonymous callers get a request without a token. The signature is then computed over the
        // remaining entries only.
        if(user!=null && !StringUtil.isEmpty(user.getToken()))
            requestParams.put("token", user.getToken());
        requestParams.put("pid", pid);
        requestParams.put("start", start);
        requestParams.put("length", length);
        // sign is added after signing, so it is not part of its own input.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        // Start and finish are forwarded before the base handler runs. Network failures reach the
        // callback as code 0 with a null message.
        JsonResponseHandler handler = new JsonResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleThreadsResponse(responseString);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0,null);
            }
        };
        get(postListUrl, requestParams, handler);
    }

    /**
     * Public, so a caller can refresh the user, though run reloads it itself before each request.
     */
    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    /**
     * 处理帖子列表回应
     * @param responseString 服务器返回的JSON
     */
    public void handleThreadsResponse(String responseString){
        DebugLog.logTruncated(logTag, "服务器返回JSON："+ responseString);
        try {
            JSONObject jsonObject = JSON.parseObject(responseString);
            String status = jsonObject.getString("status");
            JSONObject data = jsonObject.getJSONObject("data");
            // Only "fail" is an error, and any other status is parsed as a thread page. A parse
            // exception ends in onFailure(0, null).
            if(status.equals("fail")){
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");
                callback.onFailure(error_code,error);
            }else{
                ObjectList<ThreadFull> threads = ForumJsonParser.parseThreadFullPage(data);
                callback.onSuccess(0, threads);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0,null);
        }
    }
}
