/*
 * Loads one page of shop exchange records for a guild, each holding a cost, an exchange time and
 * the exchanged item. run checks the network and saved token, then sends a signed GET with
 * guild_id, start and length. onResponse turns the reply into an ObjectList of ShopExchange via
 * parseShopExchanges, which builds each item with parseProsShop and reports the cursor for the
 * next page. Offline or logged-out runs still give the callback onStart, onFailure(0, null) and
 * onFinish.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import http.JsonResponseHandler;
import app.text.StringUtil;
import app.util.DebugLog;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;

public class ShopExchangeListRequest extends NetworkTask
{

    /**
     * Required and non-null; run calls it on every branch.
     */
    private RequestCallback<ObjectList<ShopExchange>> callback;

    /**
     * Set in the constructor and overwritten on each run.
     */
    private User user;

    public ShopExchangeListRequest(Activity context,RequestCallback<ObjectList<ShopExchange>> cb)
    {
        super(context);
        this.callback = cb;
        this.loadUser();
    }

    /**
     * Maps one pros_item object field by field; an absent item_id or price reads as 0 and absent
     * strings as null, and a null x throws, which fails the whole page.
     */
    private ProsShop parseProsShop(JSONObject x)
    {
        int item_id = x.getIntValue("item_id");
        String img = x.getString("img");
        String name = x.getString("name");
        String description = x.getString("description");
        int price = x.getIntValue("price");
        String time = x.getString("time");
        ProsShop ps = new ProsShop(item_id,img,name,description,price,time);
        return ps;
    }

    @Override
    public void run(Object... args)
    {

        boolean hasNetwork = NetworkUtil.isWifiConnected(context) || NetworkUtil.isMobileConnected(context);                      //有网状态

        if (!hasNetwork)
        {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
        } else
        {
            User u = UserPrefs.loadUser(context);
            this.user = u;
            // No saved user or an empty token counts as not logged in.
            if (u == null || StringUtil.isEmpty(u.getToken()))
            {
                Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
                callback.onStart();
                callback.onFailure(0, null);
                callback.onFinish();
            } else
            {
                // Three String arguments in order: guild id, start cursor, page length. A missing
                // one throws out of run, and a null one is sent as "null" because of the
                // concatenation below.
                String guild_id = (String) args[0];
                String start = (String) args[1];
                String length = (String) args[2];
                String v = "a" + AppInfo.getVersionName(activity);

                HashMap<String, String> queryParams = new HashMap<String, String>();
                queryParams.put("v", v);
                queryParams.put("vc", "0");
                queryParams.put("vd", deviceId);
                queryParams.put("token", user.getToken());
                queryParams.put("guild_id",""+guild_id);
                queryParams.put("start",""+start);
                queryParams.put("length",""+length);
                // Computed after guild_id, start and length are in the map, so all of them are
                // covered by the signature.
                queryParams.put("sign", SignUtils.signParams(queryParams));

                ApiUrls urls = new ApiUrls(context);
                String url = urls.guildShopExchangeListMoreUrl();
                get(url, queryParams, new JsonResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable t)
                    {
                        // A failed transfer is reported without its status code as onFailure(0,
                        // null).
                        t.printStackTrace();
                        callback.onFailure(0, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response)
                    {
                        onResponse(response);
                    }

                    @Override
                    public void onFinish()
                    {
                        callback.onFinish();
                        super.onFinish();
                    }

                    @Override
                    public void onStart()
                    {
                        callback.onStart();
                        super.onStart();
                    }
                });
            }
        }
    }

    /**
     * Public refresh of the stored user; run does not rely on it because it reloads the user
     * itself.
     */
    public void loadUser()
    {
        this.user = UserPrefs.loadUser(context);
    }

    /**
     * status "fail" passes data.error_code and data.error on; any other value is parsed as a page.
     * Exceptions from parsing or from a missing status are caught and reported as onFailure(0,
     * null).
     */
    public void onResponse(String response)
    {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + response);
        try
        {
            JSONObject jr = JSON.parseObject(response);
            String status = jr.getString("status");
            JSONObject data = jr.getJSONObject("data");
            if (status.equals("fail"))
            {
                String error = data.getString("error");
                int error_code = data.getIntValue("error_code");

                callback.onFailure(error_code, error);
            } else
            {
                ObjectList<ShopExchange> ns = parseShopExchanges(data);
                callback.onSuccess(0, ns);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Reads data.shopExchangeList.list; each entry contributes cost, exchange_time and its
     * pros_item through parseProsShop, and a missing cost reads as 0.
     */
    public ObjectList<ShopExchange> parseShopExchanges(JSONObject data)
    {
        ArrayList<ShopExchange> ms = new ArrayList<ShopExchange>();
        JSONObject shopExchangeList = data.getJSONObject("shopExchangeList");
        JSONArray arr = shopExchangeList.getJSONArray("list");
        for (int i = 0; i < arr.size(); i++)
        {
            JSONObject x = arr.getJSONObject(i);
            int cost = x.getIntValue("cost");
            String exchange_time = x.getString("exchange_time");
            JSONObject pros_item = x.getJSONObject("pros_item");
            ProsShop p = parseProsShop(pros_item);
            ShopExchange m = new ShopExchange(cost,exchange_time,p);
            ms.add(m);
        }

        // With hasMore true and start "20" the result is the items, true and "20"; with hasMore
        // false or absent the cursor is "" whatever start holds.
        boolean hasMore = shopExchangeList.getBooleanValue("hasMore");
        String newStart ="";
        if(hasMore){
            newStart = shopExchangeList.getString("start");
        }

        ObjectList<ShopExchange> os = new ObjectList<ShopExchange>(ms, hasMore,newStart);
        return os;
    }
}
