/*
 * Fetches the logged-in user's activity center and turns the JSON reply into a GiftActivities
 * holding a list of gift entries and a list of welfare entries. run checks connectivity and a
 * stored login token, builds a signed parameter map and issues a GET; the handler forwards start
 * and finish to the callback and passes a successful body to handleResponse. handleResponse checks
 * the status field and caches the notice, then builds both lists through parseGiftCenterGifts and
 * parseWelfareList, with parseGiftCodeStandard filling each gift's code details. Any exception
 * while parsing is reported as a failure with code 0 and no message.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Click;
import com.ixtania.founqforum.entity.GiftActivities;
import com.ixtania.founqforum.entity.GiftCodeCenterGift;
import com.ixtania.founqforum.entity.GiftCodeCenterWelfare;
import com.ixtania.founqforum.entity.GiftCodeExtra;
import com.ixtania.founqforum.entity.GiftCodeStandard;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.text.StringUtil;
import app.forum.request.RequestCallback;
import http.JsonResponseHandler;
import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

/**
 * 福利活动
 *
 */
public class GiftActivitiesTask extends NetworkTask {

	public GiftActivitiesTask(Activity context, RequestCallback callback) {
		super(context);
		this.callback = callback;
	}

	private RequestCallback<GiftActivities> callback;
	
	/**
	 * getIntValue yields 0 for an absent number, but a missing extra_info object leaves jsonExtra
	 * null and the next read throws, which handleResponse reports as a failure.
	 */
	private GiftCodeStandard parseGiftCodeStandard(JSONObject jsonStandard) {
    	String name = jsonStandard.getString("name");
    	int totalNum = jsonStandard.getIntValue("total_num");
    	int remainingNum = jsonStandard.getIntValue("remaining_num");
    	String details = jsonStandard.getString("details");
    	String startTime = jsonStandard.getString("start_time");
    	String endTime = jsonStandard.getString("end_time");
    	JSONObject jsonExtra = jsonStandard.getJSONObject("extra_info");
    	String giftCode = jsonExtra.getString("gift_code");
    	String condition = jsonExtra.getString("condition");
    	String cost = jsonExtra.getString("cost");
    	int status = jsonExtra.getIntValue("status");
    	GiftCodeExtra extra = new GiftCodeExtra(giftCode, condition, cost, status);
    	
    	return new GiftCodeStandard(name, totalNum, remainingNum, details, startTime, endTime, extra);
    }

	@Override
	public void run(Object... params) {
		// 监测网络正常
		if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
			Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
			// No request is made here, yet the callback still receives start, failure and finish
			// in that order, so callers can clear loading state the same way as after a failed
			// request.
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

		// The version goes out with an "a" prefix, e.g. a version name of 2.1 is sent as "a2.1".
		String v = "a"+AppInfo.getVersionName(activity);
		// 组装请求参数
		Map<String, String> params2 = new HashMap<String,String>();
		params2.put("v", v);
		params2.put("vc", "0");
		params2.put("vd", deviceId);
		params2.put("token", user.getToken());
		// The signature is computed over the entries already in the map and added last, so it
		// covers v, vc, vd and token but not itself; a parameter put after this line would not be
		// signed.
		params2.put("sign", SignUtils.signParams(params2));
		// 发送请求
		get(new ApiUrls(context).userActiveCenterUrl(), params2, new JsonResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
				// Transport failures report code 0 and a null message, the same shape as the
				// offline and not-logged-in exits.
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

	public ArrayList<GiftCodeCenterGift> parseGiftCenterGifts(JSONObject rst) {
		ArrayList<GiftCodeCenterGift> rstGifts = new ArrayList<GiftCodeCenterGift>();
		// An absent gift_list leaves jsonGifts null, and the null check in the loop condition then
		// returns an empty list instead of throwing.
		JSONArray jsonGifts = rst.getJSONArray("gift_list");
		for (int i=0; jsonGifts!=null && i<jsonGifts.size(); i++) {
			JSONObject jsonGift = jsonGifts.getJSONObject(i);
			int centerId = jsonGift.getIntValue("center_id");
			String name = jsonGift.getString("name");
			String img = jsonGift.getString("img");
			String description = jsonGift.getString("description");
			String startTime = jsonGift.getString("start_time");
			String endTime = jsonGift.getString("end_time");
			// giftCodeDetails is required for each entry; if it is absent, parseGiftCodeStandard
			// receives null and throws.
			JSONObject jsonStandard = jsonGift.getJSONObject("giftCodeDetails");
			GiftCodeStandard standard = parseGiftCodeStandard(jsonStandard);
			GiftCodeCenterGift gift = new GiftCodeCenterGift(centerId, name, img, description, startTime, endTime, standard);
			rstGifts.add(gift);
		}
		return rstGifts;
	}

	public void handleResponse(String responseJson) {
		DebugLog.logTruncated(logTag, "服务器返回JSON："+responseJson);
		try {
			JSONObject json = JSON.parseObject(responseJson);

	        String status = json.getString("status");
			JSONObject rst = json.getJSONObject("data");
			// Any status other than "fail" counts as success; a missing status or data object
			// throws inside the try and ends as onFailure(0, null).
			if (status.equals("fail")) {
				//失败
				String errorMsg = rst.getString("error");
				int errno = rst.getIntValue("error_code");
				callback.onFailure(errno, errorMsg);
			} else {
				// 解析公告
				Notice notice = ForumJsonParser.parseNotice(rst);
				// 缓存公告
				AppPrefs.setNotice(context, notice);

				// 成功
				ArrayList<GiftCodeCenterGift> gifts = parseGiftCenterGifts(rst);
				// The notice is already cached above, so it stays stored even if parsing the gifts
				// or welfare entries then throws.
				ArrayList<GiftCodeCenterWelfare> wares = parseWelfareList(rst);
		        GiftActivities giftActivities = new GiftActivities(gifts, wares);
		        
				callback.onSuccess(0, giftActivities);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(0, null);
		}
		
	}

	public ArrayList<GiftCodeCenterWelfare> parseWelfareList(JSONObject rst) {
		ArrayList<GiftCodeCenterWelfare> rstWelfares = new ArrayList<GiftCodeCenterWelfare>();
		// As with gift_list, an absent welfare_list yields an empty list.
		JSONArray jsonWelfares = rst.getJSONArray("welfare_list");
		for (int i=0; jsonWelfares!=null && i<jsonWelfares.size(); i++) {
			JSONObject jsonWelfare = jsonWelfares.getJSONObject(i);
			ArrayList<String> imgs = new ArrayList<String>(); 
			// The image list always has four slots in the order normal, large, xlarge, xxlarge, so
			// index 0 is normal and 3 is xxlarge; an absent size leaves null in its slot, while a
			// missing imgs object throws.
			JSONObject jsonImgs = jsonWelfare.getJSONObject("imgs");
			imgs.add(jsonImgs.getString("normal"));
			imgs.add(jsonImgs.getString("large"));
			imgs.add(jsonImgs.getString("xlarge"));
			imgs.add(jsonImgs.getString("xxlarge"));
			String name = jsonWelfare.getString("name");
			Click click = null;
			// click is parsed only when its value is a JSON object; an absent key, a string or a
			// number leaves click null.
			if (jsonWelfare.get("click") instanceof JSONObject)
			{
			    JSONObject jsonClick = jsonWelfare.getJSONObject("click");
			    int clickEvent = jsonClick.getIntValue("event");
			    String clickName = jsonClick.getString("name");
			    // String.valueOf keeps a numeric object as text, e.g. 42 becomes "42", and an
			    // absent object becomes the four-character text "null".
			    String clickObject = String.valueOf(jsonClick.get("object"));
			    click = new Click(clickEvent, clickName, clickObject);
			}
			String description = jsonWelfare.getString("description");
			String startTime = jsonWelfare.getString("start_time");
			String endTime = jsonWelfare.getString("end_time");

			GiftCodeCenterWelfare welfare = new GiftCodeCenterWelfare(imgs, name, click, description, startTime, endTime);
			rstWelfares.add(welfare);
		}
		return rstWelfares;
	}

	
}
