/*
 * Fetches the details of one gift code for the logged-in user and hands them to the callback as a
 * GiftCodeStandard. run sends nothing without a network or a stored token. Otherwise it signs a
 * query built from the version, device id, token and a center_id, and sends a GET to the URL from
 * userMyGiftInfoUrl. handleResponse branches on the reply's status. On success, parseGiftCode
 * flattens gift_info and its nested extra_info into the entity.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.GiftCodeExtra;
import com.ixtania.founqforum.entity.GiftCodeStandard;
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

import java.util.HashMap;

import org.apache.http.Header;

public class GiftCodeTask extends NetworkTask{
	private RequestCallback<GiftCodeStandard> callback;

	public GiftCodeTask(Activity context, RequestCallback callback) {
		super(context);
		this.callback = callback;
	}

	/**
	 * Reads data.gift_info and its extra_info object. A missing object throws and ends in
	 * onFailure(0, null), while a missing number reads as 0 through getIntValue.
	 */
	private GiftCodeStandard parseGiftCode(JSONObject jobj_data){
		JSONObject jobj_info=jobj_data.getJSONObject("gift_info");
		String name=jobj_info.getString("name");
		int total_num=jobj_info.getIntValue("total_num");
		int remaining_num=jobj_info.getIntValue("remaining_num");
		String details=jobj_info.getString("details");
		String start_time=jobj_info.getString("start_time");
		String end_time=jobj_info.getString("end_time");
		JSONObject jobj_extra=jobj_info.getJSONObject("extra_info");
		String gift_code=jobj_extra.getString("gift_code");
		String condition=jobj_extra.getString("condition");
		String cost=jobj_extra.getString("cost");
		// This status comes from extra_info and is separate from the reply's top-level status
		// string.
		int status=jobj_extra.getIntValue("status");
		GiftCodeExtra extra=new GiftCodeExtra(gift_code, condition, cost, status);
		GiftCodeStandard code=new GiftCodeStandard(name,total_num,remaining_num,details, start_time, end_time, extra);
		return code;
	}
	
	@Override
	public void run(Object... params) {
		// 检测网络状态
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// 检测是否登录
		User user = UserPrefs.loadUser(context);
		// Login is required. No user or an empty token stops before any request, with the same
		// onStart, onFailure(0, null), onFinish sequence as the no-network case.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// center_id is the only caller argument and must be a String.
		String center_id=(String) params[0];
		
		// 获取签名
		String v = "a" + AppInfo.getVersionName(activity);
		String vc = "0";
		String vd = deviceId;
		String token = user.getToken();

		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("v", v);
		params1.put("vc", vc);
		params1.put("vd", vd);
		params1.put("token", token);
		params1.put("center_id", center_id);

		// All five keys are signed, then sign is added after them.
		String sign = SignUtils.signParams(params1);
		params1.put("sign", sign);
		
		// 请求网络
		ApiUrls apiUrls = new ApiUrls(context);
		String url = apiUrls.userMyGiftInfoUrl();
		get(url, params1, new JsonResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				handleResponse(responseString);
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
	
	public void handleResponse(String s) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + s);
		try {
			JSONObject jobj_res = JSON.parseObject(s);
			String status = jobj_res.getString("status");
			JSONObject jobj_data = jobj_res.getJSONObject("data");
			// A "fail" status passes error_code and error from data. A missing status throws and
			// is reported as onFailure(0, null), as is any exception from parseGiftCode or from
			// onSuccess.
			if (status.equals("fail")) {
				String error = jobj_data.getString("error");
				int error_code = jobj_data.getIntValue("error_code");
				callback.onFailure(error_code, error);
			} else {
				GiftCodeStandard code=parseGiftCode(jobj_data);
				callback.onSuccess(0, code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
}
