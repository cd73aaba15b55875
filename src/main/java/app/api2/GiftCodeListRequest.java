/*
 * Loads a page of the current user's gift codes and delivers them as an ObjectList of
 * GiftCodeSimple. run checks the network and the saved login, then builds a signed GET with a page
 * length. The JSON reply goes through onResponse to parseGiftCodes. Offline and logged-out cases
 * never reach the server but still drive the callback through onStart, onFailure(0, null) and
 * onFinish, matching the lifecycle of a real request.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.GiftCodeSimple;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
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

public class GiftCodeListRequest extends NetworkTask {

    /**
     * Must be non-null; every branch of run calls it.
     */
    private RequestCallback<ObjectList<GiftCodeSimple>> callback;

    public GiftCodeListRequest(Activity context, RequestCallback<ObjectList<GiftCodeSimple>> cb) {
        super(context);
        this.callback = cb;
    }

    @Override
    public void run(Object... args) {
        boolean hasNetwork = NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context);

        // Offline path: a short toast, then the full start, failure, finish sequence is played
        // synchronously.
        if (!hasNetwork) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
        } else {
            // The user is reloaded from preferences on every run and kept local, so the token sent
            // reflects the login saved at the time of the call.
            User user = UserPrefs.loadUser(context);
            if (user != null && !StringUtil.isEmpty(user.getToken())) {
                // args[0] is the page length; a missing or non-String element throws before any
                // callback runs, and a null one is sent as "null" because of the concatenation
                // below.
                String length= (String) args[0];
                String v = "a" + AppInfo.getVersionName(activity);

                HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("v", v);
                queryParams.put("vc", "0");
                queryParams.put("vd", deviceId);
                queryParams.put("token", user.getToken());
                queryParams.put("length",""+length);
                // The signature is computed over v, vc, vd, token and length; sign itself is added
                // only after its value is computed, so new parameters belong above this line.
                queryParams.put("sign", SignUtils.signParams(queryParams));

                ApiUrls urls = new ApiUrls(context);
                String url = urls.userMyGiftListUrl();
                get(url, queryParams, new JsonResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                        // Any transport or HTTP error collapses to onFailure(0, null), losing the
                        // status code.
                        t.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        onResponse(response);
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
            } else {
                // Logged-out path, reached when there is no saved user or its token is empty.
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
            }
        }
    }

    /**
     * Walks data.my_gift_list.list and turns each entry's center_id, name, gift_code and end_time
     * into a GiftCodeSimple; a missing center_id reads as 0 and missing strings as null. For
     * example three entries with hasMore true and start "30" produce three codes, true and "30".
     */
    public ObjectList<GiftCodeSimple> parseGiftCodes(JSONObject data) {
        ArrayList<GiftCodeSimple> ms = new ArrayList<GiftCodeSimple>();
        JSONObject gl = data.getJSONObject("my_gift_list");
        JSONArray arr = gl.getJSONArray("list");
        for (int i = 0; i < arr.size(); i++) {
            JSONObject x = arr.getJSONObject(i);
            int center_id = x.getIntValue("center_id");
            String name = x.getString("name");
            String gift_code = x.getString("gift_code");
            String end_time = x.getString("end_time");
            GiftCodeSimple m = new GiftCodeSimple(center_id, name, gift_code, end_time);
            ms.add(m);
        }
        // The cursor is only taken when hasMore is true; otherwise it stays "" even if the server
        // sent a start value.
        boolean hasMore = gl.getBooleanValue("hasMore");
        String newStart = "";
        if (hasMore) {
            newStart = gl.getString("start");
        }

        ObjectList<GiftCodeSimple> os = new ObjectList<GiftCodeSimple>(ms, hasMore, newStart);
        return os;
    }

    /**
     * Separates the envelope's two outcomes: status "fail" forwards data.error_code and
     * data.error, anything else is parsed as a page. Malformed JSON, a missing status or data, or
     * missing list fields throw and end as onFailure(0, null).
     */
    public void onResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try {
            JSONObject jsonResponse = JSON.parseObject(response);
            String status = jsonResponse.getString("status");
            JSONObject data = jsonResponse.getJSONObject("data");
            if (status.equals("fail")) {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");
                callback.onFailure(error_code,error);
            } else {
                ObjectList<GiftCodeSimple> ms = parseGiftCodes(data);
                callback.onSuccess(0, ms);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0,null);
        }
    }
}
