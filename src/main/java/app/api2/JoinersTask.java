/*
 * Loads one page of joiners for a guild and returns them as an ObjectList with a has-more flag and
 * the start value for the next page. run checks connectivity and the stored login token, reads
 * guild id, start and page length from its arguments, signs the parameter map and issues a GET
 * whose handler passes start and finish through to the callback. handleResponse separates a "fail"
 * status from success and lets parseJoiners build the list, while any parsing exception becomes a
 * failure with code 0.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.text.StringUtil;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class JoinersTask extends NetworkTask {
    
    public JoinersTask(Activity context, RequestCallback<ObjectList<UserInfoSimple>> callback) {
        super(context);
        this.callback = callback;
    }
    
    private RequestCallback<ObjectList<UserInfoSimple>> callback;

    @Override
    public void run(Object... params) {
        // 监测网络正常
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            // Without a connection the callback still gets start, failure and finish, matching the
            // sequence of a failed request.
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // 监测登录正常
        User user = UserPrefs.loadUser(context);
        if (user==null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // run expects at least three String arguments in the order guild id, start, page length;
        // fewer throw an index exception and a non-String throws a cast exception, both before any
        // callback is called.
        String guildId = (String) params[0];
        String start = (String) params[1];
        String joinerCountPerPage = (String) params[2];
        
        String v = "a"+AppInfo.getVersionName(activity);
        // 组装请求参数
        Map<String, String> params2 = new HashMap<String,String>();
        params2.put("v", v);
        params2.put("vc", "0");
        params2.put("vd", deviceId);
        params2.put("token", user.getToken());
        // The ""+ concatenation turns a null argument into the text "null" rather than a null map
        // value.
        params2.put("guild_id", ""+guildId);
        params2.put("start", ""+start);
        params2.put("length", ""+joinerCountPerPage);
        // Put last so guild_id, start and length are covered by the signature together with the
        // common keys.
        params2.put("sign", SignUtils.signParams(params2));
        // 发送请求
        get(new ApiUrls(context).guildAuditMoreUrl(), params2, new JsonResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                handleResponse(json);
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

    public ObjectList<UserInfoSimple> parseJoiners(JSONObject rst) {
        List<UserInfoSimple> rstUserInfos = new ArrayList<UserInfoSimple>();
        // Both joiners and its list are required; if either is absent a read on null throws and
        // handleResponse reports onFailure(0, null).
        JSONObject jsonUserinfos = rst.getJSONObject("joiners");
        JSONArray jsonUsers = jsonUserinfos.getJSONArray("list");
        for (int i=0; i<jsonUsers.size(); i++) {
            JSONObject jsonHerf = jsonUsers.getJSONObject(i);
            // Entries are appended in the server's order, so the page keeps that order.
            UserInfoSimple userInfo = ForumJsonParser.parseUserInfoSimple(jsonHerf);

            rstUserInfos.add(userInfo);
        }
        boolean hasMore = jsonUserinfos.getBooleanValue("hasMore");
        String start = "";
        // The cursor is read only when more pages exist; on the last page it stays "", and an
        // absent hasMore counts as false.
        if (hasMore) {
            start = jsonUserinfos.getString("start");
        }
        
        return new ObjectList<UserInfoSimple>(rstUserInfos, hasMore, start);
    }

    public void handleResponse(String responseJson) {
        DebugLog.logTruncated(logTag, "服务器返回JSON："+responseJson);
        try {
            JSONObject json = JSON.parseObject(responseJson);
            
            String status = json.getString("status");
            JSONObject rst = json.getJSONObject("data");
            // Any status other than "fail" goes to the success branch; a missing status throws
            // inside the try and ends as onFailure(0, null).
            if (status.equals("fail")) {
                //失败
                String errorMsg = rst.getString("error");
                int errno = rst.getIntValue("error_code");
                callback.onFailure(errno, errorMsg);
            } else {
                //成功
                ObjectList<UserInfoSimple> resultList = parseJoiners(rst);
                
                callback.onSuccess(0, resultList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

}
