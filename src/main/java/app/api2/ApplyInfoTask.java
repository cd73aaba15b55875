/*
 * Fetches one guild application record for the signed-in user and turns it into an ApplyInfo for a
 * RequestCallback. run checks connectivity and the stored login, builds a signed parameter map
 * that includes the apply_order argument, and issues a GET. The response handler forwards start
 * and finish to the callback and hands the body to handleResponse. handleResponse either reports
 * the server's error or builds the result through parseApplyInfo. Every failure, local or remote,
 * ends in callback.onFailure, with code 0 and a null message unless the server supplied its own.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ApplyInfo;
import com.ixtania.founqforum.entity.User;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ApplyInfoTask extends NetworkTask {
    private User user;
    private RequestCallback<ApplyInfo> callback;

    public ApplyInfoTask(Activity activity, RequestCallback<ApplyInfo> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Copies the fields of the data object into an ApplyInfo, with the logo at index 0 of the
     * certificate list: a logo L and a certificate array [A, B] give [L, A, B]. A missing
     * certificate array makes getJSONArray return null and size() throw, which handleResponse
     * catches and reports as onFailure(0, null).
     */
    private ApplyInfo parseApplyInfo(JSONObject json) {
        @SuppressWarnings("unused")
        int applyOrder = json.getIntValue("apply_order");
        String guildName = json.getString("guild_name");
        String logo = json.getString("logo");
        JSONArray certificateArray = json.getJSONArray("certificate");
        // The logo comes first, followed by the certificate images
        ArrayList<String> certificate = new ArrayList<String>();
        certificate.add(logo);
        for (int i = 0; i < certificateArray.size(); i++) {
            certificate.add(certificateArray.getString(i));
        }
        String description = json.getString("description");
        String qq = json.getString("qq");
        String wechat = json.getString("wechat");
        String email = json.getString("email");
        String name = json.getString("name");
        String idCard = json.getString("id_card");
        String mobile = json.getString("mobile");
        ApplyInfo applyInfo = new ApplyInfo(guildName, description, certificate, qq,
                wechat, email, name, idCard, mobile);
        return applyInfo;
    }

    @Override
    public void run(Object... args) {
        // With neither Wi-Fi nor mobile data connected, no request is made. The callback still
        // receives onStart, onFailure(0, null) and onFinish in that order, the same sequence a
        // real request produces.
        if (!NetworkUtil.isWifiConnected(context)
                && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // The user is reread from preferences on every run, so a login or logout after
        // construction is seen here. A missing user or an empty token stops the run the same way
        // as the offline case.
        user = UserPrefs.loadUser(context);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // args[0] must be a String holding the application order. A missing or non-String argument
        // throws here, before any callback method is called.
        String applyOrder = (String) args[0];
        // The version parameter is the app's version name prefixed with "a"; version name 1.2
        // gives "a1.2".
        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        params.put("token", user.getToken());
        params.put("apply_order", applyOrder);
        // The signature is computed over the map before sign is added, so the sign entry is not
        // part of its own input. Any parameter put after this line would be sent unsigned.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);
        ApiUrls apiUrls = new ApiUrls(context);
        get(apiUrls.guildApplyInfoUrl(), params,
                new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String rawJsonResponse, Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String rawJsonResponse) {
                        // Only a transport-level success reaches here; whether the server accepted
                        // the request is decided inside handleResponse from the status field.
                        handleResponse(rawJsonResponse);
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

    /**
     * Any status other than "fail" is treated as success. A body that is not JSON, a missing
     * status (calling equals on null throws) or a missing data object when the status is "fail"
     * all land in the catch block and become onFailure(0, null).
     */
    public void handleResponse(String rawData) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawData);
        try {
            JSONObject json = JSON.parseObject(rawData);
            String status = json.getString("status");
            JSONObject data = json.getJSONObject("data");
            // On "fail" the server's error_code and error text are passed through; getIntValue
            // yields 0 when error_code is absent.
            if (status.equals("fail")) {
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                ApplyInfo applyInfo = parseApplyInfo(data);
                callback.onSuccess(0, applyInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
