/*
 * Fetches the system configuration from the server and merges the parsed values into the Configs
 * stored through AppPrefs. run first checks connectivity, then builds a signed parameter map and
 * issues a GET. The GET's handler forwards start and finish to the callback and passes the body to
 * handleResponse. handleResponse branches on the response status: "fail" reports the server's
 * error code and message. Any other status parses topics, guild topics, share settings, the splash
 * image URL and the privacy agreement URL, saves them, and hands the saved Configs to the
 * callback.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.ShareConfig;
import com.ixtania.founqforum.entity.ThreadTopic;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.ForumJsonParser;
import app.util.SignUtils;
import http.JsonResponseHandler;

/**
 * 获取设置信息
 */
public class FetchConfigTask extends NetworkTask {
    /**
     * Receives every lifecycle event. On the offline path the task itself calls onStart, onFailure
     * and onFinish in that order, so the caller sees the same sequence as for a real request.
     */
    private RequestCallback<Configs> callback;

    public FetchConfigTask(Activity activity, RequestCallback<Configs> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        // Fails only when neither Wi-Fi nor mobile data is connected. No request is made and the
        // callback gets code 0 with a null message.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // The version name gets an "a" prefix, so version name "2.1" is sent as "a2.1".
        String version = "a" + AppInfo.getVersionName(activity);

        // 创建请求所需参数
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", version);
        requestParams.put("vc", "0");
        requestParams.put("vd", deviceId);
        // The signature covers only v, vc and vd, because "sign" is added after it is computed.
        // Any parameter put into the map after this line would not be covered by the signature.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        get(new ApiUrls(context).systemConfigUrl(), requestParams, new JsonResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, String jsonResponse) {
                // 根据响应结果更新界面
                handleResponse(jsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 请求失败
                throwable.printStackTrace();
                // Transport failures report code 0 and a null message, the same as a parse failure
                // in handleResponse. The callback cannot tell the two apart.
                callback.onFailure(0, null);
            }
        });
    }

    /**
     * 解析来自服务器的JSON并更新界面
     *
     * @param jsonResponse 服务器返回的JSON
     */
    public void handleResponse(String jsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonResponse);

        try {
            JSONObject jsonObj = JSON.parseObject(jsonResponse);
            String status = jsonObj.getString("status");
            JSONObject data = jsonObj.getJSONObject("data");

            // A missing "status" key makes getString return null, so equals throws. The catch
            // below then reports it as code 0 with a null message.
            if (status.equals("fail")) {
                // 响应失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                // 响应成功
                ArrayList<ThreadTopic> topicList = ForumJsonParser.parseThreadTopics(data);
                ArrayList<ThreadTopic> guildThreadTopicList =
                        ForumJsonParser.parseGuildThreadTopics(data);
                ShareConfig shareConfig = ForumJsonParser.parseShareConfig(data);
                String splashScreenUrl = ForumJsonParser.parseSplashScreenUrl(context, data);
                JSONObject configObj = data.getJSONObject("config");
                // Throws if the "config" object is absent. In that case nothing is saved, because
                // the save happens further down.
                String privacyAgreementUrl = configObj.getString("privacy_yc");

                // Previously saved configs are loaded first, so any field this response does not
                // set keeps its stored value. Only the five setters below overwrite data.
                Configs configs = AppPrefs.getConfigs(context);
                if (configs == null) {
                    configs = new Configs();
                }
                configs.setThreadTopicList(topicList);
                configs.setGuildThreadTopicList(guildThreadTopicList);
                configs.setShareConfig(shareConfig);
                configs.setSplashScreenUrl(splashScreenUrl);
                configs.setPrivacyAgreementUrl(privacyAgreementUrl);
                AppPrefs.setConfigs(context, configs);

                // The callback receives the same instance that was just written to AppPrefs.
                callback.onSuccess(0, configs);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // 解析失败
            callback.onFailure(0, null);
        }
    }
}
