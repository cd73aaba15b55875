/*
 * Asks the server to change a guild member's level and reports the outcome through a
 * RequestCallback of String. When there is no network or no login token, run makes no request and
 * sends the caller onStart, onFailure(0, null) and onFinish. Otherwise it POSTs a signed map with
 * guild_id, member_id and level. handleResponse reports a "fail" status with the server's code and
 * message and treats any other status as success with an empty string. Parse exceptions are
 * reported as onFailure(0, null).
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

/**
 * 设置行会成员等级
 */
public class SetGuildMemberLevel extends NetworkTask {
	private User currentUser;
	private RequestCallback<String> callback;

	public SetGuildMemberLevel(Activity activity, RequestCallback<String> cb){
		super(activity);
		this.callback = cb;
	}

	@Override
	public void run(Object...params) {
		if (!NetworkUtil.isWifiConnected(context)
				&& !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		User user = UserPrefs.loadUser(context);
		this.currentUser = user;
		if (currentUser==null || StringUtil.isEmpty(currentUser.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// Parameter order here is guild id, member id, level, all Strings; RemoveGuildMember takes
		// the member id first.
		String guildId = (String)params[0];
		String memberId = (String)params[1];
		String level = (String)params[2];
		
		String vn = "a" + AppInfo.getVersionName(activity);

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("v", vn);
		p.put("vc", "0");
		p.put("vd", deviceId);
		p.put("token", currentUser.getToken());
		p.put("guild_id", guildId);
		p.put("member_id", memberId);
		p.put("level", level);
		// Signed after level is added, so all three values are covered by the signature.
		p.put("sign", SignUtils.signParams(p));

		ApiUrls api = new ApiUrls(context);
		post(api.guildMemberRegradeUrl(), p, new JsonResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				e.printStackTrace();
				SetGuildMemberLevel.this.callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				handleResponse(responseBody);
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

	public void handleResponse(String response){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
		try {
			JSONObject root = JSON.parseObject(response);
			String status = root.getString("status");
			JSONObject data = root.getJSONObject("data");

			if (status.equals("fail")) {
				String error = data.getString("error");
				int errorCode = data.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				
				// The response data is ignored on success; any status other than "fail" counts as
				// success.
				callback.onSuccess(0, "");
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
}
