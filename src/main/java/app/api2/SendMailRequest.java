/*
 * Sends a private mail to another user and returns the resulting mail together with the current
 * relationship to that user. run checks connectivity and login, signs the recipient id and the
 * content, and POSTs them. The handler feeds the body to handleResponse. On success handleResponse
 * builds the Mail with parseMail and the relationship with parseRelationship and reports both in
 * one onSuccess call.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Mail;
import com.ixtania.founqforum.entity.Relationship;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import http.JsonResponseHandler;
import app.text.StringUtil;

public class SendMailRequest extends NetworkTask{
	private RequestCallback<Mail> callback;
	/**
	 * Loaded in the constructor and again at the start of run, so the token sent is the one stored
	 * when run is called.
	 */
	private User user;

	public SendMailRequest(Activity activity, RequestCallback<Mail> callback){
		super(activity);
		this.callback = callback;
		loadUser();
	}

	/**
	 * Returns null when data has no relationship object; each of the three flags is false when its
	 * key is missing.
	 */
	private Relationship parseRelationship(JSONObject jsonData) {
		Relationship relationship = null;
		if (jsonData.containsKey("relationship")) {
			JSONObject jsonRelationship = jsonData.getJSONObject("relationship");
			boolean isFriend = jsonRelationship.getBooleanValue("is_friend");
			boolean authorInBlacklist = jsonRelationship.getBooleanValue("other_in_blacklist");
			boolean authorByBlacklist = jsonRelationship.getBooleanValue("in_other_blacklist");
			relationship = new Relationship(isFriend, authorInBlacklist, authorByBlacklist);
		}
		return relationship;
	}

	@Override
	public void run(Object ... parameters) {
		// Without a network nothing is posted; the callback still receives onStart, onFailure(0,
		// null) and onFinish inside run.
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return ;
		}
		user = UserPrefs.loadUser(context);
		// A null user or empty token stops the send with the same start, failure, finish sequence.
		if (user == null || StringUtil.isEmpty(user.getToken())) {
			Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
    		return ;
		}

		// parameters[0] is the recipient's id and parameters[1] the mail text, both Strings; fewer
		// than two arguments throw ArrayIndexOutOfBoundsException.
		String toUserId = (String) parameters[0];
		String content = (String) parameters[1];

		String version = "a" + AppInfo.getVersionName(activity);

		HashMap<String,String> params = new HashMap<String, String>();
		params.put("v",         version);
		params.put("vc",        "0");
		params.put("vd",  		deviceId);
		params.put("token",     user.getToken());
		params.put("other_uid", toUserId);
		params.put("content",   content);
		// The content is part of the signed map, so neither it nor any other entry may change
		// after this line.
		String sign = SignUtils.signParams(params);
		params.put("sign", sign);

		ApiUrls urls = new ApiUrls(context);
		// Uses post rather than get; the signed map is sent as the request parameters.
		post(urls.systemMailSendUrl(), params, new JsonResponseHandler() {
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
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				// No response body is parsed on this path; the callback receives code 0 and a null
				// message.
				e.printStackTrace();
				callback.onFailure(0, null);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
				handleResponse(jsonStr);
			}
		});
	}

	public void loadUser() {
		this.user = UserPrefs.loadUser(context);
	}
	
	public void handleResponse(String jsonStr) {
		DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonStr);
		try {
			JSONObject object   = JSON.parseObject(jsonStr);
			String status 	    = object.getString("status");
			JSONObject jsonData = object.getJSONObject("data");
			// Only a status of exactly fail is reported with the server's error text and code;
			// other values go to parsing.
			if (status.equals("fail")) {
				String error   = jsonData.getString("error");
				int errorCode  = jsonData.getIntValue("error_code");
				callback.onFailure(errorCode, error);
			} else {
				Mail mail 		     = parseMail(jsonData);
				Relationship relationship = parseRelationship(jsonData);
				callback.onSuccess(0, mail, relationship);
			}
		} catch(Exception e) {
			// Bad JSON, a missing status or a missing mail object all end here as onFailure(0,
			// null).
			e.printStackTrace();
			callback.onFailure(0, null);
		}
	}


	/**
	 * Reads the single data.mail object; a missing mail makes jsonMail null and the first
	 * getIntValue throw, which handleResponse turns into onFailure(0, null). Only the Mail is
	 * returned.
	 */
	public Mail parseMail(JSONObject jsonData) {
		List<Mail> list = new ArrayList<Mail>();

		JSONObject jsonMail  = jsonData.getJSONObject("mail");
		int mailId       	 = jsonMail.getIntValue("mail_id");
		JSONObject jsonFromUser = jsonMail.getJSONObject("from_user");
		UserInfoSimple fromUser = ForumJsonParser.parseUserInfoSimple(jsonFromUser);
		JSONObject jsonToUser = jsonMail.getJSONObject("to_user");
		UserInfoSimple toUser = ForumJsonParser.parseUserInfoSimple(jsonToUser);
		String content   	= jsonMail.getString("content");
		String time      	= jsonMail.getString("time");
		long timestamp      = jsonMail.getLongValue("timestamp");

		Mail mail = new Mail(mailId, fromUser, toUser, content, time, timestamp);
		list.add(mail);
		
		return mail;
	}
	
}
