/*
 * Fetches a page of gift codes and passes it to a RequestCallback. run checks connectivity, sends
 * a signed GET request and hands the response to handleResponse, which splits server errors from
 * data. A signed-out user is not rejected; the request goes out without a token. parseGiftCodeList
 * reads data.my_gift_list and returns its entries with a hasMore flag and the offset for the next
 * call.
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

/**
 * 游戏礼包码列表
 */
public class GiftCodeListTask extends NetworkTask {
    public GiftCodeListTask(Activity activity, RequestCallback<ObjectList<GiftCodeSimple>> callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * Set once in the constructor; it receives start, finish and the single result or failure.
     */
    private RequestCallback<ObjectList<GiftCodeSimple>> callback;

    @Override
    public void run(Object... args) {
        // Offline calls get start, failure with code 0 and a null message, then finish,
        // synchronously after a toast.
        if (!NetworkUtil.isWifiConnected(this.context) && !NetworkUtil.isMobileConnected(this.context)) {
            Toast.makeText(this.context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();

            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // user may be null here; it is only read inside the token check below.
        User user = UserPrefs.loadUser(context);

        // args must hold at least two Strings: the start offset, then the page length.
        String offset = (String) args[0];
        String length = (String) args[1];

        String v = "a" + AppInfo.getVersionName(activity);

        HashMap<String, String> params = new HashMap<>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        // 未登录时不带 token 请求
        if ((user != null) && !StringUtil.isEmpty((user.getToken()))) {
            params.put("token", user.getToken());
        }
        params.put("start", offset);
        params.put("length", length);

        // Signing happens after the optional token, so the signed set differs between signed-in
        // and signed-out requests.
        String sign = SignUtils.signParams(params);
        params.put("sign", sign);

        String requestUrl = new ApiUrls(context).userMyGiftListMoreUrl();
        get(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Network or HTTP failures reach the caller as code 0 and a null message.
                throwable.printStackTrace();
                callback.onFailure(0, null);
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                handleResponse(responseString);
            }
        });
    }

    /**
     * Each entry maps center_id to the id, name to the game name and gift_code to the code.
     * end_time fills the slot the local variable calls createTime. Missing numbers read as 0, and
     * a missing my_gift_list or list throws.
     */
    public ObjectList<GiftCodeSimple> parseGiftCodeList(JSONObject dataObj) {
        ArrayList<GiftCodeSimple> giftCodeLst = new ArrayList<GiftCodeSimple>();
        JSONObject myGiftListObj = dataObj.getJSONObject("my_gift_list");
        JSONArray listArr = myGiftListObj.getJSONArray("list");
        for (int i = 0; i < listArr.size(); ++i) {
            JSONObject objectObj = listArr.getJSONObject(i);
            int giftCodeId = objectObj.getIntValue("center_id");
            String gameName = objectObj.getString("name");
            String giftCode = objectObj.getString("gift_code");
            String createTime = objectObj.getString("end_time");
            giftCodeLst.add(new GiftCodeSimple(giftCodeId, gameName, giftCode, createTime));
        }

        // When hasMore is false the offset stays empty; when true it is the server's start value,
        // for example "10".
        boolean hasMore = myGiftListObj.getBooleanValue("hasMore");
        String offset = "";
        if (hasMore) {
            offset = myGiftListObj.getString("start");
        }
        return new ObjectList<GiftCodeSimple>(giftCodeLst, hasMore, offset);
    }

    /**
     * Called only for a successful HTTP response; every failure it finds goes through the catch or
     * the fail branch.
     */
    public void handleResponse(String response) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);

        try {
            JSONObject topObj = JSON.parseObject(response);
            String status = topObj.getString("status");
            JSONObject dataObj = topObj.getJSONObject("data");

            // Only the exact status fail is treated as an error. A missing status throws and ends
            // in onFailure(0, null).
            if (status.equals("fail")) {
                String error = dataObj.getString("error");
                int errorCode = dataObj.getIntValue("error_code");

                callback.onFailure(errorCode, error);
            } else {
                ObjectList<GiftCodeSimple> giftCodeLst = parseGiftCodeList(dataObj);
                callback.onSuccess(0, giftCodeLst);
            }
        } catch (Exception e) {
            // Any parse exception is reported as code 0 with a null message.
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }
}
