/*
 * Loads the forum home page with one GET and assembles a HomePage from its sections for a
 * RequestCallback. run checks connectivity, signs a parameter map that includes the login token
 * only when one is stored, and sends it to the main URL. The anonymous handler forwards start and
 * finish to the callback and passes the body to handleResponse. On success handleResponse may
 * start an update check through UpdateRequest and UpdateCheck, shows events, stores the notice in
 * AppPrefs, and then runs the parse helpers for banners, topics, stars and several thread lists.
 * An exception in any of these steps ends in onFailure(0, null) instead of a HomePage.
 */
package app.api2;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.Banner;
import com.ixtania.founqforum.entity.Click;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.HomePage;
import com.ixtania.founqforum.entity.Notice;
import com.ixtania.founqforum.entity.ShumenStar;
import com.ixtania.founqforum.entity.ThreadSimple;
import com.ixtania.founqforum.entity.Topic;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

import app.api.ApiUrls;
import app.api.AppInfo;
import app.forum.request.RequestCallback;
import app.forum.request.UpdateRequest;
import http.JsonResponseHandler;
import app.util.AppPrefs;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.text.StringUtil;
import app.util.UserPrefs;

public class HomePageRequest
        extends NetworkTask {
    /**
     * Set in the constructor and again at the start of each run.
     */
    private User user;

    private RequestCallback<HomePage> callback;

    public HomePageRequest(Activity activity, RequestCallback<HomePage> callback) {
        super(activity);
        this.callback = callback;

        loadUser();
    }

    /**
     * Builds ShumenStar entries from "shumen_star"; a missing array yields an empty list because
     * the loop condition checks for null. Each star's "label" value is passed as the third
     * constructor argument, and its click stays null unless "click" is a JSON object.
     */
    private ArrayList<ShumenStar> parseStars(JSONObject data)
    {
        ArrayList<ShumenStar> stars = new ArrayList<>();
        JSONArray a_starts = data.getJSONArray("shumen_star");
        for (int i = 0; a_starts != null && i < a_starts.size(); i++)
        {
            JSONObject start = a_starts.getJSONObject(i);
            String name = start.getString("name");
            String img = start.getString("img");
            String avatar = start.getString("label");
            Click click = null;

            if (start.get("click") instanceof JSONObject)
            {
                JSONObject a_click = start.getJSONObject("click");
                int event = a_click.getIntValue("event");
                String click_name = a_click.getString("name");
                String obj = String.valueOf(a_click.get("object"));
                click = new Click(event, click_name, obj);
            }
            ShumenStar newStar = new ShumenStar(name, img, avatar, click);
            stars.add(newStar);
        }
        return stars;
    }

    @Override
    public void run(Object... params) {
        // Without Wi-Fi or mobile data, the callback still gets onStart, onFailure(0, null) and
        // onFinish synchronously, the same order the HTTP handler produces.
        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        user = UserPrefs.loadUser(context);
        String os = "a";
        String app_version = AppInfo.getVersionName(activity);
        String v = os + app_version;

        String vc = "0";
        String vd = this.deviceId;

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("v", v);
        data.put("vc", vc);
        data.put("vd", vd);
        // Anonymous use is allowed: the token is added only when a user is stored and its token is
        // non-empty, so otherwise the signed map holds just v, vc and vd.
        if(user != null) {
            String token = user.getToken();

            if(!StringUtil.isEmpty(token)) {
                data.put("token", user.getToken());
            }
        }

        // The map is signed before "sign" is added, so new parameters go above this line.
        String sign = SignUtils.signParams(data);
        data.put("sign", sign);

        ApiUrls urls = new ApiUrls(context);
        String url = urls.mainUrl();

        get(url, data, new JsonResponseHandler() {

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
            public void onSuccess(int statusCode, Header[] headers, String json) {
                handleResponse(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                error.printStackTrace();
                callback.onFailure(0, null);
            }
        });
    }

    /**
     * Reads the stored user into the field; run repeats this before it builds the request.
     */
    public void loadUser()
    {
        user = UserPrefs.loadUser(context);
    }

    public ArrayList<Banner> parseBanners(JSONObject data)
    {
        ArrayList<Banner> banners = new ArrayList<>();
        JSONArray a_banners = data.getJSONArray("banners");

        // An empty array returns at once, so callers always get a list.
        if(a_banners.size() == 0) {
            return banners;
        }

        for(int i=0; i<a_banners.size(); i++)
        {
            JSONObject banner = a_banners.getJSONObject(i);

            JSONArray a_os_types = banner.getJSONArray("os_type");
            // A banner is kept only when the JSON text of its "os_type" array contains "a", the
            // same marker that prefixes the version in run; skipped banners do not affect the
            // rest.
            if(!StringUtil.contains(a_os_types.toString(), "a"))
            {
                continue;
            }

            long starttime = banner.getLongValue("starttime");
            long endtime = banner.getLongValue("endtime");
            int duration = banner.getIntValue("duration");
            int banner_type = banner.getIntValue("banner_type");
            String title = banner.getString("title");
            // book_title is always empty for banners built here.
            String book_title = "";

            // Image URLs are added in the fixed order normal, large, xlarge, xxlarge, so indexes 0
            // to 3 match those sizes.
            ArrayList<String> imgs = new ArrayList<String>();
            JSONObject a_imgs = banner.getJSONObject("imgs");
            imgs.add(a_imgs.getString("normal"));
            imgs.add(a_imgs.getString("large"));
            imgs.add(a_imgs.getString("xlarge"));
            imgs.add(a_imgs.getString("xxlarge"));

            Click click = null;
            if (banner.get("click") instanceof JSONObject)
            {
                JSONObject a_click = banner.getJSONObject("click");
                int event = a_click.getIntValue("event");
                String name = a_click.getString("name");
                // String.valueOf accepts a number or a string for "object", and a missing object
                // becomes the text "null".
                String object = String.valueOf(a_click.get("object"));
                click = new Click(event, name, object);
            }

            Banner theBanner = new Banner(title, starttime, endtime, duration, banner_type, book_title, imgs, click);
            banners.add(theBanner);
        }

        return banners;
    }

    public void handleResponse(String json) {
        DebugLog.logTruncated(logTag, "服务器返回JSON：" + json);

        try {
            JSONObject content = JSON.parseObject(json);
            String status = content.getString("status");

            JSONObject data = content.getJSONObject("data");

            // Any status other than exactly "fail" goes down the success branch.
            if (status.equals("fail")) {
                String msg = data.getString("error");
                int err_code = data.getIntValue("error_code");

                callback.onFailure(err_code, msg);
            } else {
                if(data.containsKey("sysinfo")){
                    JSONObject sysinfo = data.getJSONObject("sysinfo") ;
                    String version = sysinfo.getString("version") ;
                    String current_version = AppInfo.getVersionName(context) ;
                    // The update flow starts only when compareVersion on (installed, server)
                    // returns exactly -1, and then only if the stored skip version is empty or
                    // differs from the server's, so choosing "later" silences just that one
                    // version.
                    if(CommonUtils.compareVersion(current_version , version) == -1){
                        //判断是否勾选稍后更新,如果有，判断版本号是否有变
                        String skip_version = AppPrefs.getUpdateSkipVersion(context) ;
                        if(StringUtil.isEmpty(skip_version) || !StringUtil.isEqual(skip_version,version)){
                            // UpdateCheck gets this request for its context and the server
                            // version, so a "later" choice can record it.
                            UpdateRequest request = new UpdateRequest(activity,new UpdateCheck(this,version)) ;
                            request.requestUpdate();
                        }
                    }
                }
                //解析活动
                ArrayList<Event> events = ForumJsonParser.parseEvents(data);
                // Events are shown and the notice stored before the HomePage exists, so both take
                // effect even if a later section fails to parse.
                EventHandler.showEvents(context, events);

                Notice notice = ForumJsonParser.parseNotice(data);
                AppPrefs.setNotice(context, notice);

                // This local user comes from the response and shadows the field; the HomePage
                // carries the server's copy.
                User user = ForumJsonParser.parseUser(data);

                ArrayList<Banner> banners = parseBanners(data);

                ArrayList<Topic> topics = parseTopics(data);

                ArrayList<ThreadSimple> bulletins = ForumJsonParser.parseThreadSimples(data, "bulletin");

                ArrayList<ShumenStar> stars = parseStars(data);

                ArrayList<ThreadSimple> information = ForumJsonParser.parseThreadSimples(data, "latest_information");

                ArrayList<ThreadSimple> selects = ForumJsonParser.parseThreadSimples(data, "selects");

                HomePage home = new HomePage(user, notice, events, banners, topics, bulletins, stars, information, selects);

                callback.onSuccess(0, home);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }
    }

    /**
     * Unlike banners and stars, every topic is read with a "click" object; if one is absent, the
     * call on a_click throws and the whole response is reported as (0, null).
     */
    public ArrayList<Topic> parseTopics(JSONObject data)
    {
        ArrayList<Topic> topics = new ArrayList<>();
        JSONArray a_topics = data.getJSONArray("topics");

        if(a_topics.size() == 0) {
            return topics;
        }

        for(int i=0; i<a_topics.size(); i++)
        {
            JSONObject topic = a_topics.getJSONObject(i);

            String title = topic.getString("title");
            String title_color = topic.getString("title_color");
            String sub_title = topic.getString("sub_title");
            String img = topic.getString("img");

            JSONObject a_click = topic.getJSONObject("click");
            int event = a_click.getIntValue("event");
            String name = a_click.getString("name");
            String object = String.valueOf(a_click.get("object"));
            Click click = new Click(event, name, object);

            Topic theTopic = new Topic(title, title_color, sub_title, click, img);
            topics.add(theTopic);
        }

        return topics;
    }
}
