/*
 * Searches users by nickname and returns one page of results as an ObjectList of UserInfoFull. run
 * checks connectivity and reloads the stored user. It builds and signs a map with version, device
 * id, optional token, nickname, start and length, then sends it with POST. The handler forwards
 * start and finish to the callback and passes the body to parseResponse. parseResponse reads the
 * page from the user_list key of data.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoFull;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

public class UserSearchRequest extends NetworkTask{
    
    private RequestCallback<ObjectList<UserInfoFull>> callback;
    /**
     * Reloaded at every online run; the token it carries is optional for this search.
     */
    private User user;

    public UserSearchRequest(Activity activity, RequestCallback<ObjectList<UserInfoFull>> requestCallback) {
        super(activity);
        this.callback = requestCallback;
        loadUser();
    }

    @Override
    public void run(Object... params) {
        // Offline calls still produce the full start, failure, finish sequence on the callback.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        this.user = UserPrefs.loadUser(context);
        
        // params must hold three Strings in this order: nickname, start offset, page length.
        String nickname = (String) params[0];
        String start = (String) params[1];
        String length = (String) params[2];
        
        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;

        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);
        // A guest search omits the token key instead of sending an empty value.
        if(user != null && !StringUtil.isEmpty(user.getToken())){
            unSignedParams.put("token", user.getToken());
        }
        unSignedParams.put("nickname", nickname);
        unSignedParams.put("start", ""+start);
        unSignedParams.put("length", ""+length);
        
        // The signature covers every entry above, and "sign" is put in only afterwards.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);
        
        ApiUrls urls = new ApiUrls(context);
        String url = urls.userSearchMoreUrl();
        
        // This request is sent with post rather than get, passing the same signed map.
        post(url, unSignedParams, new JsonResponseHandler(){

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

    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    public void parseResponse(String rawJsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawJsonResponse);
        try {
            JSONObject rootJsonObject = JSON.parseObject(rawJsonResponse);
            String status = rootJsonObject.getString("status");
            JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
            // A missing status or data field throws inside the try and becomes onFailure(0, null).
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                callback.onFailure(errorCode, errorMessage);
            } else {
                // The page, including its paging state, is parsed by ForumJsonParser from data
                // under the key user_list.
                ObjectList<UserInfoFull> userList = ForumJsonParser.parseUserInfoFullPage(dataJsonObject,"user_list");
                callback.onSuccess(0, userList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
