/*
 * Fetches one page of the user's point change log. The constructor and each run load the stored
 * user; run requires a network and a token, sends start and length as a signed GET, and hands a
 * successful HTTP body to handleResponse. On success, parsePointLogs turns pointLogs.list into
 * Point entries and reads the paging cursor from the same object.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Point;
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

public class PointLogRequest extends NetworkTask {
	private RequestCallback<ObjectList<Point>> callback;
	
	private User currentUser;
	
	public PointLogRequest(Activity activity, RequestCallback<ObjectList<Point>> callback) {
		super(activity);
		
		this.callback = callback;
		
		// Loads the user at construction; run reloads it before sending, so this copy only holds
		// between construction and the first run.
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
		
		// Two String arguments are required, start then length; both are concatenated below, so a
		// null becomes "null".
		String start = (String) arg[0];
		String length = (String) arg[1];
		
		String versionName = "a" + AppInfo.getVersionName(activity);
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("v", versionName);
		params.put("vc", "0");
		params.put("vd", deviceId);
		
		params.put("token", currentUser.getToken());
		params.put("start", "" + start);
		params.put("length", "" + length);
		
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
		
		String url = new ApiUrls(context).userPointLogMoreUrl();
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
			
			// Only the literal "fail" counts as an error; error and error_code then come from
			// data, and a missing error_code reads as 0.
			if (status.equals("fail")) {
				// 获取错误码和信息
				String error = jsonData.getString("error");
				int errorCode = jsonData.getIntValue("error_code");
				
				callback.onFailure(errorCode, error);
			} else {
				ObjectList<Point> pointList = parsePointLogs(jsonData);
				
				callback.onSuccess(0, pointList);
			}
		} catch (Exception ex) {
			// 解析失败
			ex.printStackTrace();
			
			callback.onFailure(0, null);
		}
	}

	public ObjectList<Point> parsePointLogs(JSONObject jsonData) {
		ArrayList<Point> pointList = new ArrayList<Point>();

		// Requires a pointLogs object holding a list array; if either is absent the exception
		// makes handleResponse report onFailure(0, null).
		JSONObject pointLogsObject = jsonData.getJSONObject("pointLogs");
		
		JSONArray pointLogsArray = pointLogsObject.getJSONArray("list");
		
		for (int i = 0; i < pointLogsArray.size(); ++i) {
			JSONObject pointLogObject = pointLogsArray.getJSONObject(i);
			
			String time = pointLogObject.getString("time");
			int delta = pointLogObject.getIntValue("delta");
			String event = pointLogObject.getString("event");
			
			pointList.add(new Point(time, delta, event));
		}
		
		boolean hasMore = pointLogsObject.getBooleanValue("hasMore");
		// The cursor is read only when hasMore is true, otherwise start is "" even if the server
		// sent one. Example: hasMore true with start "20" gives ObjectList(list, true, "20"), a
		// value of the kind run sends under the start key.
		String start = hasMore ? pointLogsObject.getString("start") : "";
		
		return new ObjectList<Point>(pointList, hasMore, start);
	}
}
