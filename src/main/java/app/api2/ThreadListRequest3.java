/*
 * Requests a page of forum threads posted by a user, either a given one or the logged-in one. run
 * requires a network and a token, builds a signed GET from three String arguments and sends it.
 * handleResponse checks the status and delegates page parsing to
 * ForumJsonParser.parseThreadFullPage.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;

import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class ThreadListRequest3 extends NetworkTask {
	private RequestCallback<ObjectList<ThreadFull>> callback;
	
	private User currentUser;
	
	public ThreadListRequest3(Activity activity, RequestCallback<ObjectList<ThreadFull>> callback) {
		super(activity);
		
		this.callback = callback;
		
		// The user is loaded here and again in run; the copy loaded in run supplies the token and
		// uid that are sent.
		loadCurrentUser();
	}
	
	@Override
	public void run(Object... arg) {
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		currentUser = UserPrefs.loadUser(context);
		
		if (currentUser == null || StringUtil.isEmpty(currentUser.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			
			callback.onStart();
			
			callback.onFailure(0, null);
			
			callback.onFinish();
			
			return;
		}
		
		// Three String arguments are required: the other user's uid, a page value, and a boolean
		// flag as text.
		String otherUid = (String) arg[0];
		String start = (String) arg[1];
		// Boolean.parseBoolean is true only for "true" ignoring case; null or any other text gives
		// false.
		boolean other = Boolean.parseBoolean((String) arg[2]);
		
		// Logs the raw flag text followed by the parsed value, e.g. "TRUEtrue" or "yesfalse".
		DebugLog.logInfo(logTag, (String) arg[2] + other);
		
		String versionName = "a" + AppInfo.getVersionName(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("v", versionName);
		params.put("vc", "0");
		params.put("vd", deviceId);
		
		params.put("token", currentUser.getToken());
		// true 时使用当前用户的 uid
		params.put("other_uid", ""+(other ? ""+currentUser.getUid() : otherUid));
		// The second argument is sent under the length key.
		params.put("length", "" + start);
		
		// 生成sign
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);
		
		JsonResponseHandler handler = new JsonResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				handleResponse(json);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorMessage, Throwable error) {
				error.printStackTrace();
				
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
		};
		
		String url = new ApiUrls(context).userThreadUrl();
		get(url, params, handler);
	}
	
	public void loadCurrentUser() {
		currentUser = UserPrefs.loadUser(context);
	}
	
	public void handleResponse(String json) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);
		
		try {
			JSONObject jsonRoot = JSON.parseObject(json);
			
			String status = jsonRoot.getString("status");
			JSONObject jsonData = jsonRoot.getJSONObject("data");
			
			if (status.equals("fail")) {
				// 获取错误码和信息
				String error = jsonData.getString("error");
				int errorCode = jsonData.getIntValue("error_code");
				
				callback.onFailure(errorCode, error);
			} else {
				// Page structure and fields are handled entirely by ForumJsonParser; any exception
				// it throws is caught below and reported as onFailure(0, null).
				ObjectList<ThreadFull> objectList = ForumJsonParser.parseThreadFullPage(jsonData);
				
				callback.onSuccess(0, objectList);
			}
		} catch (Exception ex) {
			// 解析失败
			ex.printStackTrace();
			
			callback.onFailure(0, null);
		}
	}
}
