/*
 * Fetches the logged-in user's list of point tasks and returns it as a list of TiroTask. run stops
 * with a start, failure, finish sequence when offline or without a stored token; otherwise it
 * signs the common parameters plus the token and issues a GET whose handler forwards start and
 * finish to the callback. handleResponse routes a "fail" status to onFailure with the server's
 * error code and message, and otherwise hands the data object to parseTiroTasks.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.TiroTask;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.text.StringUtil;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/**
 * 用户-积分任务表
 *
 */
public class TiroTaskListTask extends NetworkTask {

	public TiroTaskListTask(Activity context, RequestCallback<List<TiroTask>> callback) {
		super(context);
		this.callback = callback;
	}

	private RequestCallback<List<TiroTask>> callback;

	@Override
	public void run(Object... params) {
		// 监测网络正常
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}
		User user = UserPrefs.loadUser(context);
		// 监测登录正常
    	if (user==null || StringUtil.isEmpty(user.getToken())) {
    		Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
    		return;
    	}

		String v = "a"+AppInfo.getVersionName(activity);
		// 组装请求参数
		Map<String, String> params2 = new HashMap<String,String>();
		params2.put("v", v);
		params2.put("vc", "0");
		params2.put("vd", deviceId);
		params2.put("token", user.getToken());
		// Added last so the signature covers v, vc, vd and token; any key put afterwards would not
		// be signed.
		params2.put("sign", SignUtils.signParams(params2));
		// 发送请求
		get(new ApiUrls(context).userTiroUrl(), params2, new JsonResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
				throwable.printStackTrace();
				callback.onFailure(0, null);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				handleResponse(json);
			}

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

		});
	}

	public void handleResponse(String responseJson) {
		DebugLog.logTruncated(logTag, "服务器返回JSON："+responseJson);
		try {
			JSONObject json = JSON.parseObject(responseJson);

	        String status = json.getString("status");
			JSONObject rst = json.getJSONObject("data");
			// A missing status or data object throws inside the try, in either branch, and ends as
			// onFailure(0, null).
			if (status.equals("fail")) {
				//失败
				String errorMsg = rst.getString("error");
				int errno = rst.getIntValue("error_code");
				callback.onFailure(errno, errorMsg);
			} else {
				//成功
				ArrayList<TiroTask> tiroTasks = this.parseTiroTasks(rst);
				callback.onSuccess(0, tiroTasks);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
		
	}

	public ArrayList<TiroTask> parseTiroTasks(JSONObject rst) {
		ArrayList<TiroTask> rstTiroTasks = new ArrayList<TiroTask>();
		// The tiroTask array is required; if it is absent the loop throws and the caller receives
		// a failure instead of an empty list.
		JSONArray jsonStatistics = rst.getJSONArray("tiroTask");
		for (int i=0; i<jsonStatistics.size(); i++) {
			JSONObject jsonTiroTask = jsonStatistics.getJSONObject(i);
			int tiroTaskId = jsonTiroTask.getIntValue("tiro_task_id");
			String tiroTaskName = jsonTiroTask.getString("tiro_task_name");
			// The point value is kept as the server's text, while id and status are read as ints
			// that default to 0 when absent.
			String tiroTaskPoint = jsonTiroTask.getString("tiro_task_point");
			int status = jsonTiroTask.getIntValue("status");
			TiroTask tiroTask = new TiroTask(tiroTaskId, tiroTaskName, tiroTaskPoint, status);
			rstTiroTasks.add(tiroTask);
		}
		return rstTiroTasks;
	}
	
}
