/*
 * Submits a guild application as a signed POST and reports the server's answer through a
 * RequestCallback<String>. The application carries the guild's name, logo, description and
 * certificate, contact details, and the applicant's real name, ID card number and mobile. run
 * checks connectivity and a stored login token, then copies ten positional String arguments into
 * named request parameters, signs them and posts. The response handler forwards start and finish
 * to the callback and hands the body to handleResponse. On success the parsed ProgressInfo travels
 * as an extra argument to onSuccess, next to an empty string.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ProgressInfo;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class GuildApplyTask extends NetworkTask {

    private RequestCallback<String> callback;
    /**
     * Set only inside run; unlike ApplyProgressTask, the constructor does not load the user.
     */
    private User user;

    public GuildApplyTask(Activity _context, RequestCallback<String> callback) {
        super(_context);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        // Offline exit: the callback gets onStart, onFailure with code 0 and no message, and
        // onFinish, and no request is sent.
        if (!NetworkUtil.isWifiConnected(context) && 
                !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // The local and the field are set together, so handleResponse and later calls see the user
        // that this run checked.
        User user = UserPrefs.loadUser(context);
        this.user = user;
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return ;
        }
        // params must hold at least ten Strings in this order: guild name, logo, description,
        // certificate, QQ, WeChat, email, real name, ID card number, mobile. Fewer elements throw
        // ArrayIndexOutOfBoundsException and a non-String element throws ClassCastException, both
        // before onStart is called.
        String name = (String) params[0];
        String logo = (String) params[1];
        String description = (String) params[2];
        String certificate = (String) params[3];
        String qq = (String) params[4];
        String wechat = (String) params[5];
        String email = (String) params[6];
        String realname = (String) params[7];
        String idCard = (String) params[8];
        String mobile = (String) params[9];
        String version = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("v", version);
        para.put("vc", "0");
        para.put("vd", deviceId);
        para.put("token", user.getToken());
        // The keys differ from the argument names: the guild's name is sent as guild_name, while
        // the applicant's real name is sent as name.
        para.put("guild_name", name);
        para.put("logo", logo);
        para.put("description", description);
        para.put("certificate", certificate);
        para.put("qq", qq);
        para.put("wechat", wechat);
        para.put("email", email);
        para.put("name", realname);
        para.put("id_card", idCard);
        para.put("mobile", mobile);
        // Signs every entry put so far; sign is added afterwards, so a new field must be put above
        // this call to be covered.
        String sign = SignUtils.signParams(para);
        para.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        String url = apiUrls.guildApplyUrl();
        post(url, para, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                handleResponse(response);
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // Any transport failure becomes code 0 with no message; the status code and body
                // are ignored.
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
     * Same envelope as the other requests: any status other than fail is success. Parse errors, a
     * missing status, or fail without data are caught and become onFailure with code 0.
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
                ProgressInfo progressInfo = parseProgress(data);
                // The success payload is the empty string; the progress parsed from data is passed
                // as a third argument.
                callback.onSuccess(0, "", progressInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
    
    /**
     * Missing apply_status or apply_order default to 0 through getIntValue.
     */
    public ProgressInfo parseProgress(JSONObject data) {
        int status = data.getIntValue("apply_status");
        int order = data.getIntValue("apply_order");
        ProgressInfo progressInfo = new ProgressInfo(status, order);
        return progressInfo;
    }
    
}
