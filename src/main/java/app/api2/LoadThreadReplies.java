/*
 * Fetches one page of replies to a thread and returns them as an ObjectList of ReplyFull through a
 * RequestCallback. run needs only connectivity, and it adds a login token when one is present, so
 * logged-out users can still load replies. The signed GET hands the body to handleResponse. On any
 * status other than "fail", handleResponse first shows server events and stores the notice, then
 * builds the reply page with parseReplies. parseReplies uses parseReply for a quoted reply and
 * parseRemarks for each reply's remarks, and a "fail" status or any parse exception reaches the
 * callback as onFailure.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Remark;
import com.ixtania.founqforum.entity.ReplyFull;
import com.ixtania.founqforum.entity.ReplySimple;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoSimple;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

/**
 * 请求更多主题的回复
 */
public class LoadThreadReplies extends NetworkTask {
	private User currentUser;
	private RequestCallback<ObjectList<ReplyFull>> callback;
	
	public LoadThreadReplies(Activity activity, RequestCallback<ObjectList<ReplyFull>> cb){
		super(activity);
		this.callback = cb;
		loadUser();
	}
	
	@Override
	public void run(Object...params) {
		// No request is made offline, yet the callback still sees onStart, onFailure(0, null) and
		// onFinish in that order.
		if (!NetworkUtil.isWifiConnected(context)
				&& !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			callback.onStart();
			callback.onFailure(0, null);
			callback.onFinish();
			return;
		}
		
		// There is no login check: currentUser may be null, and the token is only added below when
		// it is present and non-empty.
		this.currentUser = UserPrefs.loadUser(context);

		// Expects five strings in this order: thread id, owner flag, reply_desc flag, start, length.
		// The two flags must not be null.
		String threadId = (String)params[0];
		String owner = (String)params[1];
		String replyDesc = (String)params[2];
		String start = (String)params[3];
		String length = (String)params[4];
		
		String vn = "a" + AppInfo.getVersionName(activity);

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("v", vn);
		p.put("vc", "0");
		p.put("vd", deviceId);
		if(currentUser!=null && !StringUtil.isEmpty(currentUser.getToken())){
			p.put("token", currentUser.getToken());
		}
		p.put("thread_id", threadId);
		// Each flag is sent only when it equals "1"; any other value, such as "0", leaves its key
		// out of the request entirely.
		if(owner.equals("1")){
			p.put("owner", owner);
		}
		if(replyDesc.equals("1")){
			p.put("reply_desc", "" + replyDesc);
		}
		p.put("start", start);
		p.put("length", length);
		// Signed after every optional key has been decided, so the signature covers exactly the
		// keys that are sent.
		p.put("sign", SignUtils.signParams(p));

		ApiUrls api = new ApiUrls(context);
		get(api.forumReplyMoreUrl(), p, new JsonResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorResponse, Throwable e) {
				e.printStackTrace();
				LoadThreadReplies.this.callback.onFailure(0, null);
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

	public void loadUser(){
		this.currentUser = UserPrefs.loadUser(context);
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
				
				// Events and the notice are handled before the replies are parsed, so they take
				// effect even if parseReplies then throws and the caller receives onFailure(0,
				// null).
				ArrayList<Event> events = ForumJsonParser.parseEvents(data);
				EventHandler.showEvents(context, events);
				
				Notice notice = ForumJsonParser.parseNotice(data);
				AppPrefs.setNotice(context, notice);
				
				ObjectList<ReplyFull> replies = parseReplies(data);
				if(replies==null)	return;
				callback.onSuccess(0, replies);
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			callback.onFailure(0, null);
		}
	}
	
	/**
	 * Converts each remark record into a Remark in array order; an empty array gives an empty
	 * list.
	 */
	public ArrayList<Remark> parseRemarks(JSONArray remarkList) {
		ArrayList<Remark> remarks = new ArrayList<Remark>();
		for (int i = 0; i < remarkList.size(); i++) {
			JSONObject record = remarkList.getJSONObject(i);
			int remarkId = record.getIntValue("remark_id");
			UserInfoSimple author = ForumJsonParser.parseUserInfoSimple(record.getJSONObject("author"));
			int threadId = record.getIntValue("thread_id");
			int userReplyId = record.getIntValue("reply_id");
			String remarkContent = record.getString("content");
			long createTime = record.getLongValue("time");
			String formatTime = record.getString("format_time");

			Remark r = new Remark(remarkId, author, remarkContent, threadId,
					userReplyId, createTime, formatTime);
			remarks.add(r);
		}
		return remarks;
	}
	
	public ObjectList<ReplyFull> parseReplies(JSONObject data) {
		// The key read is "replys"; a missing object or "list" array throws inside
		// handleResponse's try and becomes onFailure(0, null).
		JSONObject replies = data.getJSONObject("replys");
		JSONArray replyList = replies.getJSONArray("list");
		ArrayList<ReplyFull> replyArray = new ArrayList<ReplyFull>();
		for (int i = 0; i < replyList.size(); i++) {
			JSONObject record = replyList.getJSONObject(i);
			// fastjson's getIntValue, getLongValue and getBooleanValue yield 0, 0 and false for
			// absent keys, so a missing field gives a default value rather than an error.
			int replyId = record.getIntValue("reply_id");
			UserInfoSimple author = ForumJsonParser.parseUserInfoSimple(record.getJSONObject("author"));
			int threadId = record.getIntValue("thread_id");
			int floor = record.getIntValue("floor");
			String replyContent = record.getString("content");
			int goodNum = record.getIntValue("good_num");
			long createTime = record.getLongValue("time");
			String formatTime = record.getString("format_time");
			boolean del = record.getBooleanValue("is_delete");
			boolean goodReply = record.getBooleanValue("is_good");

			ReplySimple parentReply = null;
			JSONObject reply = record.getJSONObject("reply");
			// When a record quotes another reply it carries it under "reply"; without that key
			// parentReply stays null.
			if (reply != null) {
				parentReply = parseReply(reply);
			}

			JSONArray remarkList = record.getJSONArray("remarkList");
			ArrayList<Remark> remarks = new ArrayList<Remark>();
			// Remarks default to an empty list, so ReplyFull never receives null even when
			// "remarkList" is absent or empty.
			if (remarkList != null && remarkList.size() > 0) {
				remarks = parseRemarks(remarkList);
			}

			ReplyFull myReply = new ReplyFull(replyId, author, threadId,
					floor, replyContent, parentReply, remarks, goodNum,
					createTime, formatTime, goodReply, del);
			replyArray.add(myReply);
		}

		boolean hasMore = replies.getBooleanValue("hasMore");
		// start is taken as sent even when hasMore is false, so it is null if the server omits it.
		String start = replies.getString("start");

		return new ObjectList<ReplyFull>(replyArray, hasMore, start);
	}
	
	/**
	 * Reads only id, author, content and the two times, the reduced form stored as a reply's
	 * quoted parent.
	 */
	public ReplySimple parseReply(JSONObject record) {
		int replyId = record.getIntValue("reply_id");
		UserInfoSimple author = ForumJsonParser.parseUserInfoSimple(record.getJSONObject("author"));
		String replyContent = record.getString("content");
		long createTime = record.getLongValue("time");
		String formatTime = record.getString("format_time");
		
		ReplySimple reply = new ReplySimple(replyId, author, replyContent,
				createTime, formatTime);
		return reply;
	}
	
}
