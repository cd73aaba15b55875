/*
 * Fetches the logged-in user's account info by signed GET and, on success, replaces the stored
 * user with the server's copy. onResponse parses the user, the level info and the daily tasks from
 * the same data object and passes all three to the callback's onSuccess. Offline or logged-out
 * calls end at once with onStart, onFailure(0, null) and onFinish.
 */
package app.api2;

import app.forum.request.RequestCallback;
import app.api.ApiUrls;
import app.api.AppInfo;
import app.util.DebugLog;
import app.util.ForumJsonParser;
import app.util.NetworkUtil;
import app.util.SignUtils;
import app.util.UserPrefs;
import app.text.StringUtil;
import http.JsonResponseHandler;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.entity.DailyTask;
import com.ixtania.founqforum.entity.LevelInfo;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class UserInfoLoader extends NetworkTask {

    private RequestCallback<User> callback;
    /**
     * Holds the user loaded before the request; the parsed user in onResponse is a separate local,
     * so this field is not updated by a response.
     */
    private User user;

    public UserInfoLoader(Activity activity, RequestCallback<User> callback) {
        super(activity);
        this.callback = callback;
        loadUser();
    }

    @Override
    public void run(Object... args) {

        if (!NetworkUtil.isWifiConnected(context) && !NetworkUtil.isMobileConnected(context)) {
            Toast.makeText(context, "无网络,请连接网络", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        // The token sent is the stored one at call time; a null user or empty token ends the call
        // below.
        user = UserPrefs.loadUser(context);

        if (user == null || StringUtil.isEmpty(user.getToken())) {
            Toast.makeText(context, "您尚未登录，无法操作", Toast.LENGTH_SHORT).show();
            callback.onStart();
            callback.onFailure(0, null);
            callback.onFinish();
            return;
        }

        String v = "a" + AppInfo.getVersionName(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("v", v);
        params.put("vc", "0");
        params.put("vd", deviceId);
        // Only the common fields and the token are signed; this request takes no arguments from
        // args.
        params.put("token", user.getToken());

        String signed = SignUtils.signParams(params);
        params.put("sign", signed);

        get(new ApiUrls(context).userAccountInfoUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                     String responseString) {
                onResponse(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                     String responseString, Throwable throwable) {
                // Transport errors reach the caller as code 0 with a null message.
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
        });

    }

    public void loadUser() {
        user = UserPrefs.loadUser(context);
    }

    public void onResponse(String responseString) {

        DebugLog.logTruncated(logTag, "服务器返回JSON：" + responseString);

        try {

            JSONObject responseJson = JSON.parseObject(responseString);
            String status = responseJson.getString("status");
            JSONObject data = responseJson.getJSONObject("data");

            if (status.equals("fail")) {
                String message = data.getString("error");
                int errorCode = data.getIntValue("error_code");
                callback.onFailure(errorCode, message);

            } else {

                // The stored user is replaced only after the user, level info and task list have
                // all parsed. A parse error anywhere leaves the saved user unchanged and reports
                // onFailure(0, null).
                User user = ForumJsonParser.parseUser(data);
                LevelInfo levelInfo = parseLevelInfo(data);
                ArrayList<DailyTask> dailyTaskList = parseDailyTasks(data);

                // 保存用户
                UserPrefs.saveUser(context, user);

                // The user is saved before onSuccess, so code run from the callback reads the
                // refreshed user from UserPrefs.
                callback.onSuccess(0, user, levelInfo, dailyTaskList);
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(0, null);
        }

    }

    /**
     * Reads six ints from data.levelInfo, each 0 when absent; a missing levelInfo object throws,
     * and onResponse reports that as a failure.
     */
    public LevelInfo parseLevelInfo(JSONObject json) {

        JSONObject levelInfoJson = json.getJSONObject("levelInfo");
        int currentLevel = levelInfoJson.getIntValue("current_level");
        int nextLevel = levelInfoJson.getIntValue("next_level");
        int acc_point = levelInfoJson.getIntValue("acc_point");
        int next_point = levelInfoJson.getIntValue("next_point");
        int progress_start = levelInfoJson.getIntValue("progress_start");
        int progress_length = levelInfoJson.getIntValue("progress_length");

        return new LevelInfo(currentLevel, nextLevel, acc_point, next_point, progress_start, progress_length);
    }

    /**
     * Builds DailyTask objects in array order. An empty array gives an empty list, but a missing
     * dailyTask key gives null, and size() throws, failing the whole response.
     */
    public ArrayList<DailyTask> parseDailyTasks(JSONObject json) {

        ArrayList<DailyTask> model_list = new ArrayList<DailyTask>();
        JSONArray model_jsons = json.getJSONArray("dailyTask");
        if (model_jsons.size() != 0) {
            for (int j = 0; j < model_jsons.size(); j++) {
                JSONObject model_json = model_jsons.getJSONObject(j);
                // Absent numeric fields read as 0 and an absent name as null.
                int task_id = model_json.getIntValue("task_id");
                String name = model_json.getString("name");
                int mine_num = model_json.getIntValue("mine_num");
                int num = model_json.getIntValue("num");
                DailyTask task = new DailyTask(task_id, name, mine_num, num);
                model_list.add(task);
            }
        }

        return model_list;
    }

}
