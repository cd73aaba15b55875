/*
 * Fetches one page of a forum section, its pinned threads and the section name, and delivers them
 * to the callback as a MainForum plus the name. run takes the URL, a pid and a page length. It
 * builds a signed query that includes the login token only when one is stored, then issues a GET.
 * The response handler forwards start and finish to the callback and passes the body to
 * handleResponse, which builds the result from three parts of the data object.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.MainForum;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.ThreadSimple;
import com.ixtania.founqforum.entity.User;

import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.ForumJsonParser;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class ForumDetailTask extends NetworkTask{
	private RequestCallback<MainForum> callback;

	public ForumDetailTask(Activity context, RequestCallback<MainForum> callback) {
		super(context);
		this.callback=callback;
		loadUser();
	}

	/**
	 * Loaded in the constructor and reloaded on each run, so a login or logout between creating
	 * the task and running it changes the token that is sent.
	 */
	private User user;

	public void loadUser() {
		user = UserPrefs.loadUser(context);
	}
	
	@Override
	public void run(Object... params) {
		// 检测网络状态
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			// With no connection the callback sees onStart, onFailure(0, null), onFinish, the same
			// as a failed request.
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}

		// 刷新userInfo
		user = UserPrefs.loadUser(context);

		// 获取数据
		String url=(String)params[0];
		// pid and length must already be Strings, or the cast throws.
		String pid = (String) params[1];
		String length = (String) params[2];

		// 获取签名
		String v = "a" + AppInfo.getVersionName(activity);
		String vc = "0";
		String vd = deviceId;
		// Login is optional here. An absent or empty token just leaves the token key out instead
		// of stopping the request.
		String token =null;
		if(user!=null && !StringUtil.isEmpty(user.getToken()))
			token=user.getToken();
		
		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("v", v);
		params1.put("vc", vc);
		params1.put("vd", vd);
		if (token != null)
			params1.put("token", token);
		params1.put("pid", pid);
		params1.put("length", length);

		// Signed after all keys are in. sign itself is added last, so it is not part of its own
		// input.
		String sign = SignUtils.signParams(params1);
		params1.put("sign", sign);
		
		// 请求网络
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
	
	private String parseSubjectName(JSONObject jobj_data){
		// Throws when subject_info is absent, and handleResponse turns that into onFailure(0,
		// null).
		JSONObject jobj_subject_info=jobj_data.getJSONObject("subject_info");
		return jobj_subject_info.getString("subject_name");
	}
	
	public void handleResponse(String s){
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + s);
		try {
			JSONObject jobj_res = JSON.parseObject(s);
			String status = jobj_res.getString("status");
			JSONObject jobj_data = jobj_res.getJSONObject("data");
			if (status.equals("fail")) {
				String error = jobj_data.getString("error");
				int error_code = jobj_data.getIntValue("error_code");
				callback.onFailure(error_code, error);
			} else {
				ArrayList<ThreadSimple> topThreads = ForumJsonParser.parseTopThreads(jobj_data);
				ObjectList<ThreadFull> fullThreads=ForumJsonParser.parseThreadFullPage(jobj_data);
				String subject_name=parseSubjectName(jobj_data);
				// Only the pinned threads and the thread page are filled in. The first three
				// MainForum arguments are null.
				MainForum forum=new MainForum(null, null, null, topThreads, fullThreads);
				// The section name goes to the callback next to the MainForum, not inside it.
				callback.onSuccess(0, forum,subject_name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
}
