/*
 * Loads one page of a guild's shop exchange records, together with the guild's own details, for a
 * logged-in user. run rejects the call before any request when the device is offline or no user
 * with a token is stored. Otherwise it signs the guild id, the page length and the token and sends
 * a GET. handleResponse reports a "fail" status with the server's error. On any other status it
 * builds the paged exchange list with parseShopExchangeList, which calls parseProsShop for each
 * item, then builds the Guild with parseGuild. Both results go to the callback together.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Guild;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ProsShop;
import com.ixtania.founqforum.entity.ShopExchange;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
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

public class FetchGuildShopTask extends NetworkTask {
    /**
     * Gets onStart, onFailure, onFinish and onSuccess. On success it receives the exchange page
     * plus the Guild as an extra argument.
     */
    private RequestCallback<ObjectList<ShopExchange>> callback;
    /**
     * Reloaded from UserPrefs on every run; it is used only to supply the token.
     */
    private User currentUser;

    public FetchGuildShopTask(Activity activity, RequestCallback<ObjectList<ShopExchange>> callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public void run(Object... params) {
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // Login is required. A null user or an empty token fails with code 0 before anything is
        // sent, using the same start, failure, finish order as the offline case.
        currentUser = UserPrefs.loadUser(context);
        if (currentUser == null || StringUtil.isEmpty(currentUser.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }
        // params[0] is the guild id and params[1] the page length, and both must be Strings. A
        // non-String throws ClassCastException and a shorter array throws
        // ArrayIndexOutOfBoundsException. Neither is caught here.
        String guildId = (String) params[0];
        String length = (String) params[1];

        String version = "a" + AppInfo.getVersionName(activity);

        // 创建请求所需参数
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("v", version);
        requestParams.put("vc", "0");
        requestParams.put("vd", deviceId);
        requestParams.put("token", currentUser.getToken());
        requestParams.put("guild_id", guildId);
        // String concatenation turns a null length into the literal text "null" instead of
        // throwing.
        requestParams.put("length", "" + length);
        // Signed over v, vc, vd, token, guild_id and length. "sign" itself is excluded because it
        // is added afterwards.
        String sign = SignUtils.signParams(requestParams);
        requestParams.put("sign", sign);
        get(new ApiUrls(context).guildShopExchangeListUrl(), requestParams, new JsonResponseHandler() {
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

            @Override
            public void onSuccess(int statusCode, Header[] headers, String jsonResponse) {
                // 根据响应结果更新界面
                handleResponse(jsonResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // 请求失败
                throwable.printStackTrace();
                callback.onFailure(0, null);
            }
        });
    }

    /**
     * 解析来自服务器的JSON并更新界面
     *
     * @param jsonResponse 服务器返回的JSON
     */
    public void handleResponse(String jsonResponse) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + jsonResponse);

        try {
            JSONObject jsonObj = JSON.parseObject(jsonResponse);
            String status = jsonObj.getString("status");
            JSONObject data = jsonObj.getJSONObject("data");

            if (status.equals("fail")) {
                // 响应失败
                String error = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, error);
            } else {
                // 响应成功
                ObjectList<ShopExchange> shopExchangeList = parseShopExchangeList(data);
                Guild guild = parseGuild(data);
                callback.onSuccess(0, shopExchangeList, guild);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // 解析失败
            callback.onFailure(0, null);
        }
    }

    /**
     * Reads data.shopExchangeList.list. Each entry yields its cost, exchange_time and the nested
     * pros_item converted by parseProsShop. A missing shopExchangeList or list object throws a
     * NullPointerException, which reaches the caller. An empty list gives an empty page.
     */
    public ObjectList<ShopExchange> parseShopExchangeList(JSONObject data) {
        // 解析商品兑换记录列表
        ArrayList<ShopExchange> shopExchangeList = new ArrayList<ShopExchange>();
        JSONObject shopExchangeLogs = data.getJSONObject("shopExchangeList");
        JSONArray shopExchangeLogArray = shopExchangeLogs.getJSONArray("list");
        for (int i = 0; i < shopExchangeLogArray.size(); i++) {
            JSONObject obj = shopExchangeLogArray.getJSONObject(i);
            int cost = obj.getIntValue("cost");
            String exchangeTime = obj.getString("exchange_time");
            ProsShop prosShop = parseProsShop(obj.getJSONObject("pros_item"));
            ShopExchange shopExchange = new ShopExchange(cost, exchangeTime, prosShop);
            shopExchangeList.add(shopExchange);
        }
        // getBooleanValue returns false when "hasMore" is absent, so a response without it is
        // treated as the last page.
        boolean hasMore = shopExchangeLogs.getBooleanValue("hasMore");
        // 有下一页时取下一页的起始位置
        String start = "";
        // When hasMore is false, start stays "" rather than null. When hasMore is true, a missing
        // "start" key yields null.
        if (hasMore) {
            start = shopExchangeLogs.getString("start");
        }
        return new ObjectList<ShopExchange>(shopExchangeList, hasMore, start);
    }

    /**
     * Missing numeric fields read as 0 through getIntValue, and missing text fields read as null.
     * A null pros_item object throws a NullPointerException.
     */
    private ProsShop parseProsShop(JSONObject data) {
        int itemId = data.getIntValue("item_id");
        String img = data.getString("img");
        String name = data.getString("name");
        String description = data.getString("description");
        int price = data.getIntValue("price");
        String time = data.getString("time");
        return new ProsShop(itemId, img, name, description, price, time);
    }

    /**
     * Reads data.guild_info. Several JSON keys differ from the constructor roles: "logo" supplies
     * the avatar, "description" the intro, "member_max_num" the maximum member count and
     * "acc_prosperity" the total prosperity. A missing guild_info throws a NullPointerException.
     */
    public Guild parseGuild(JSONObject data) {
        // 解析公会信息
        JSONObject guildInfo = data.getJSONObject("guild_info");
        int guildId = guildInfo.getIntValue("guild_id");
        String guildName = guildInfo.getString("guild_name");
        String guildAvatar = guildInfo.getString("logo");
        String guildIntro = guildInfo.getString("description");
        int memberCount = guildInfo.getIntValue("member_num");
        int prosperity = guildInfo.getIntValue("prosperity");
        int maxMemberCount = guildInfo.getIntValue("member_max_num");
        int totalProsperity = guildInfo.getIntValue("acc_prosperity");
        String internalNews = guildInfo.getString("internal_news");
        int level = guildInfo.getIntValue("guild_level");
        int nextProsperity = guildInfo.getIntValue("next_level_need_prosperity");
        Guild guild = new Guild(guildId, guildName, guildAvatar, guildIntro, memberCount, prosperity,
                maxMemberCount, totalProsperity, internalNews, level, nextProsperity);
        return guild;
    }
}
