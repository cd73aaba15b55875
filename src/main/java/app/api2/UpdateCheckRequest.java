/*
 * Asks the server for update information and returns it as an UpdateInfo. run needs only
 * connectivity, not a login. It signs the version, device and constant vc parameters and issues a
 * GET to the update-check URL. parseResponse forwards server errors, or reads data.update through
 * parseUpdateInfo and passes the result to onSuccess.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.UpdateInfo;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import http.JsonResponseHandler;

/**
 * 版本更新
 * 
 */
public class UpdateCheckRequest extends NetworkTask {

    private RequestCallback<UpdateInfo> callback;

    public UpdateCheckRequest(Activity activity, RequestCallback<UpdateInfo> requestCallback) {
        super(activity);
        this.callback = requestCallback;
    }

    @Override
    public void run(Object... params) {
        // Offline, the callback gets onStart, onFailure(0, null) and onFinish directly, and no
        // request is sent.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // No caller params and no token are used, so the check works whether or not anyone is
        // logged in.
        String v = "a" + AppInfo.getVersionName(context);
        String vc = "0";
        String vd = deviceId;

        HashMap<String, String> unSignedParams = new HashMap<String, String>();
        unSignedParams.put("v", v);
        unSignedParams.put("vc", vc);
        unSignedParams.put("vd", vd);

        // The signature covers v, vc and vd, and is added to the map only after it is computed.
        String sign = SignUtils.signParams(unSignedParams);
        unSignedParams.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        String url = urls.systemCheckUpdateUrl();
        get(url, unSignedParams, new JsonResponseHandler() {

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

    public void parseResponse(String rawJsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + rawJsonResponse);
        try {
            JSONObject rootJsonObject = JSON.parseObject(rawJsonResponse);
            String status = rootJsonObject.getString("status");
            JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
            // A missing status or data field throws and ends as onFailure(0, null) through the
            // catch.
            if (status.equals("fail")) {
                String errorMessage = dataJsonObject.getString("error");
                int errorCode = dataJsonObject.getIntValue("error_code");
                callback.onFailure(errorCode, errorMessage);
            } else {
                UpdateInfo updateInfo = parseUpdateInfo(dataJsonObject);
                callback.onSuccess(0, updateInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
    
    /**
     * Reads version, change_log and url from data.update. Absent keys give null, since fastjson's
     * getString returns null for them. A missing update object throws, and parseResponse catches
     * that as onFailure(0, null).
     */
    public UpdateInfo parseUpdateInfo(JSONObject dataJsonObject){
        JSONObject updateJsonObject = dataJsonObject.getJSONObject("update");
        String version = updateJsonObject.getString("version");
        String changeLog = updateJsonObject.getString("change_log");
        String url = updateJsonObject.getString("url");
        return new UpdateInfo(version, changeLog, url);
    }
}
