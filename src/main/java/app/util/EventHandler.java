/*
 * Turns app events into UI actions: server error codes become toasts (some also start an update
 * dialog or a re-login), event lists become toasts, and taps, push payloads and links open
 * activities. Click and push data end in openThread, openWebPage or handleSchemeUrl.
 * handleSchemeUrl routes a custom-scheme URI by its path alone, starting an activity with extras.
 * Some routes first require a saved user token and then go through LoginCallback.checkLogin. The
 * class holds no state. Each call that needs login builds its own LoginCallback with empty
 * callbacks.
 */
package app.util;

import app.forum.request.LoginCallback;
import app.forum.request.UpdateRequest;
import app.api.ApiUrls;
import callback.LoginCheckListener;
import callback.SimpleCallback;
import app.text.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixtania.founqforum.entity.Click;
import com.ixtania.founqforum.entity.Event;
import com.ixtania.founqforum.entity.UpdateInfo;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.FeedbackActivity;
import com.ixtania.founqforum.ui.MyFeedbackActivity;
import com.ixtania.founqforum.ui.PostActivity;
import com.ixtania.founqforum.ui.RewardCenterActivity;
import com.ixtania.founqforum.ui.TopicPostActivity;
import com.ixtania.founqforum.ui.WebActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class EventHandler {

    /**
     * Returns without a toast when error_code is 0 or display_url is null. So display_url must be
     * non-null even for codes that replace the text, and it is shown as is only for pass-through
     * codes.
     */
    public static void toastError(final Activity activity, int error_code, String display_url) {
        if (error_code == 0 || display_url == null) {
            return;
        }
        final Context activityContext = activity;
        // Built before the switch with no-op callbacks; only the 10003 branch uses it.
        final LoginCallback login = new LoginCallback(activity, new SimpleCallback() {
            @Override
            public void showData(Object... params) {

            }

            @Override
            public void hideLoading() {

            }
        });
        String display_text = display_url;

        switch (error_code) {
            case 4005:
                // Fetches update info asynchronously, and the toast below still shows display_url
                // at once because display_text is left unchanged. When data arrives, a
                // non-cancelable dialog offers two buttons that both broadcast "action.exit"; the
                // first also opens the update URL in an external viewer.
                new UpdateRequest(activity, new SimpleCallback() {
                    @Override
                    public void showData(Object... params) {
                        // Relies on the update request delivering an UpdateInfo as the first
                        // parameter; anything else fails this cast.
                        final UpdateInfo info = (UpdateInfo) params[0];
                        UiUtils.createConfirmDialog(activityContext, "更新提示", info.getChange_log(), "马上更新",
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(info.getUrl()));
                                activityContext.startActivity(intent);
                                Intent exitIntent = new Intent();
                                exitIntent.setAction("action.exit");
                                activityContext.sendBroadcast(exitIntent);
                            }
                        }, "退出应用", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("action.exit");
                                activityContext.sendBroadcast(intent);
                            }
                        }).setCancelable(false);
                    }

                    @Override
                    public void hideLoading() {

                    }
                }).requestUpdate();
                break;
            // These codes keep display_url as the toast text.
            case 4003:
            case 5999:
            case 10012:
            case 10112:
            case 11000:
            case 19999:
                // 直接显示传入的提示
                break;
            case 4001:
                display_text = "签名错误";
                break;
            case 4002:
                display_text = "参数缺失";
                break;
            case 10000:
                display_text = "系统处理失败";
                break;
            case 10001:
                display_text = "用户不存在";
                break;
            case 10002:
                display_text = "密码校验不合法";
                break;
            // Clears stored login data and overwrites the saved user with an empty User, in that
            // order, then starts a login with remembered credentials; the expiry text is still
            // toasted.
            case 10003:
                display_text = "登录已过期，请重新登录";
                login.clearLoginInfo();
                UserPrefs.saveUser(activity,new User());
                login.loginWithRemembered();
                break;
            case 10004:
                display_text = "您已被封停,请联系客服";
                break;
            case 10005:
                display_text = "手机格式错误";
                break;
            case 10006:
                display_text = "未绑定手机";
                break;
            case 10007:
                display_text = "该昵称已存在";
                break;
            case 10008:
                display_text = "昵称格式不对";
                break;
            case 10011:
                display_text = "需要权限";
                break;
            case 10017:
                display_text = "已经赞过";
                break;
            case 10019:
                display_text = "您已收藏";
                break;
            case 10100:
                display_text = "存在未处理申请";
                break;
            case 10101:
                display_text = "建会申请不存在";
                break;
            case 10102:
                display_text = "未加入公会";
                break;
            case 10103:
                display_text = "您的权限不够";
                break;
            case 10104:
                display_text = "已有公会";
                break;
            case 10105:
                display_text = "用户未申请本公会";
                break;
            case 10106:
                display_text = "公会已被封禁,请联系GM";
                break;
            case 10107:
                display_text = "非法公会";
                break;
            case 10109:
                display_text = "会长需要移交权力后才可退出公会！";
                break;
            case 10110:
                display_text = "用户非法操作";
                break;
            case 10111:
                display_text = "公会人数已达到上限";
                break;
            case 10113:
                display_text = "您所使用的手机或身份证已经创建过公会";
                break;
            case 10114:
                display_text = "公会签到超出上限";
                break;
            case 10115:
                display_text = "对方在黑名单中";
                break;
            case 10116:
                display_text = "在对方黑名单中";
                break;
            case 10117:
                display_text = "帖子已被锁住";
                break;
            case 10118:
                display_text = "帖子不存在";
                break;
            case 10119:
                display_text = "您的积分不足";
                break;
            case 10120:
                display_text = "1个月只能修改1次昵称";
                break;
            case 10121:
                display_text = "昵称没有改变";
                break;
            case 10122:
                display_text = "此任务未完成";
                break;
            case 10123:
                display_text = "此任务已完成";
                break;
            case 10124:
                display_text = "此任务不存在";
                break;
            case 10125:
                display_text = "礼包不存在";
                break;
            case 10126:
                display_text = "礼包已领完";
                break;
            case 10127:
                display_text = "礼包已领取";
                break;
            case 10128:
                display_text = "兑换失败";
                break;
            case 10129:
                display_text = "礼包已过期";
                break;
            case 10130:
                display_text = "未到达等级不能领取";
                break;
            case 10131:
                display_text = "用户历史积分不足";
                break;
            case 10132:
                display_text = "公会个人荣耀积分不足";
                break;
            case 10133:
                display_text = "公会等级未达到领取条件";
                break;
            case 10134:
                display_text = "公会个人历史荣耀积分不足";
                break;
            case 10135:
                display_text = "公会名重复";
                break;
            case 10136:
                display_text = "需要社区等级达到4级";
                break;
            case 10137:
                display_text = "昵称不合法";
                break;
            case 10138:
                display_text = "该贴无法删除";
                break;
            case 10139:
                display_text = "已经投过票";
                break;
            case 10140:
                display_text = "该投票活动不存在";
                break;
            case 10141:
                display_text = "该投票活动未开始";
                break;
            case 10142:
                display_text = "该投票活动已结束";
                break;
            case 10143:
                display_text = "不符合此次投票选项数";
                break;
            // Two distinct codes share one message.
            case 10018:
            case 10108:
                display_text = "今日已签到";
                break;
            case 11001:
                display_text = "登录过期，请重新登录";
                break;
            // Any unlisted code, for example 12345, shows the generic failure text and ignores
            // display_url.
            default:
                display_text = "处理失败";
                break;
        }

        // Reached for every nonzero code, including 4005 and 10003, which have already started
        // their own work.
        Toast.makeText(activity, display_text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows one short toast per event in list order; a null list throws NullPointerException in
     * the for-each.
     */
    public static void showEvents(Context context,ArrayList<Event> events) {
        for (Event event : events) {
            Toast.makeText(context, event.getEvent_msg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * onCancel and onSuccess both open the target, so only an expired login stops navigation. On
     * expiry it toasts, clears login data, saves an empty User, then posts loginWithRemembered 200
     * ms later. new Handler() binds to the calling thread's Looper, so this must run on a thread
     * that has one.
     */
    private static void startActivityAfterLogin(final LoginCallback login, final Context context, final Class<?> targetClass) {

        login.checkLogin(new LoginCheckListener() {
            @Override
            public void onCancel() {
                startActivityOf(context, targetClass);
            }

            @Override
            public void onExpired() {
                Toast.makeText(context, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                login.clearLoginInfo();
                UserPrefs.saveUser(context,new User());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        login.loginWithRemembered();
                    }
                }, 200);
            }

            @Override
            public void onSuccess() {
                startActivityOf(context, targetClass);
            }
        });
    }

    /**
     * Dispatches on click.getEvent(): 1 opens a post, 2 an in-app web view titled with
     * click.getName(), 3 an external viewer, and 4 custom-scheme routing; any other event code
     * does nothing.
     */
    public static void handleClick(Context context, Click click) {
        if (click == null) {
            return;
        }

        Intent intent;
        switch (click.getEvent()) {
            case 1:
                intent = new Intent(context, PostActivity.class);
                // Integer.valueOf throws NumberFormatException if the object is not a decimal int,
                // e.g. "12a".
                intent.putExtra("thread_id", Integer.valueOf(click.getObject()));
                context.startActivity(intent);
                break;
            case 2:
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("webview_url", click.getObject());
                intent.putExtra("webview_title", click.getName());
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(click.getObject()));
                context.startActivity(intent);
                break;
            case 4:
                // handleSchemeUrl casts context to Activity, so event 4 needs an Activity context;
                // its boolean result is ignored here, so unroutable links fail silently.
                handleSchemeUrl(context, click.getObject());
                break;
        }

    }

    /**
     * Explicit intent with no extras or flags, used only by startActivityAfterLogin.
     */
    private static void startActivityOf(final Context context, Class<?> targetClass) {
        Intent intent = new Intent();
        intent.setClass(context, targetClass);
        context.startActivity(intent);
    }



    /**
     * Reads three keys from push extras, skipping any value that is not a String. push_type
     * defaults to "" so an absent type matches neither branch. Example: push_type "0", thread_id
     * "123" leads to openThread with "123". push_type "1" with a non-empty webview_url opens that
     * page instead. A single push_type cannot satisfy both checks.
     */
    public static void handlePushBundle(Context context,Bundle bundle) {
        String push_type = "";
        String thread_id = null;
        String webview_url = null;

        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof String) {
                String value = (String)bundle.get(key);
                switch (key) {
                    case "push_type":
                        push_type = value;
                        break;
                    case "thread_id":
                        thread_id = value;
                        break;
                    case "webview_url":
                        webview_url = value;
                        break;
                }
            }
        }

        if (StringUtil.isEqual(push_type,"0") && StringUtil.isNumeric(thread_id)) {
            openThread(context,thread_id);
        }

        if (StringUtil.isEqual(push_type,"1") && !StringUtil.isEmpty(webview_url)) {
            openWebPage(context,webview_url);
        }
    }

    /**
     * Same routing as handlePushBundle but for String entries, so no type filter is needed; if a
     * key appears in more than one entry, the last one iterated wins.
     */
    public static void handlePushEntries(Context context,Set<Map.Entry<String,String>> entries) {
        String push_type = "";
        String thread_id = null;
        String webview_url = null;

        for (Map.Entry<String,String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            // A switch on a String throws NullPointerException for a null key.
            switch (key) {
                case "push_type":
                    push_type = value;
                    break;
                case "thread_id":
                    thread_id = value;
                    break;
                case "webview_url":
                    webview_url = value;
                    break;
            }
        }

        if (StringUtil.isEqual(push_type,"0") && StringUtil.isNumeric(thread_id)) {
            openThread(context,thread_id);
        }

        if (StringUtil.isEqual(push_type,"1") && !StringUtil.isEmpty(webview_url)) {
            openWebPage(context,webview_url);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context such as a push handler.
     * thread_id goes in as a String, while handleClick and handleSchemeUrl put an Integer under
     * the same key.
     */
    public static void openThread(Context context,String thread_id) {
        Intent intent = new Intent(context,PostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread_id",thread_id);
        context.startActivity(intent);
    }

    public static void openWebPage(Context context,String url) {
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("webview_url",url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开链接：自定义scheme链接交给handleSchemeUrl，其余用WebActivity打开
     * @param context 上下文
     * @param url 链接
     */
    public static void openUrl(Context context,String url) {

        // url must be non-null because startsWith is called on it; the intent is used only in the
        // else branch.
        Intent intent = new Intent();

        if (url.startsWith("smgfsq")) {
            // handleSchemeUrl returns false when no route matches or a parameter fails its check,
            // e.g. a thread link whose thread_id is "abc", and the user then sees an invalid-link
            // toast.
            if (!handleSchemeUrl(context,url)) {
                UiUtils.showToast(context,"该链接不合法",Toast.LENGTH_SHORT);
            }
        } else {
            // Every other url opens in WebActivity with an empty title.
            intent.setClass(context,WebActivity.class);
            intent.putExtra("webview_url",url);
            intent.putExtra("webview_title","");
            context.startActivity(intent);
        }
    }

    /**
     * 自定义的scheme链接跳转
     * @param context 上下文
     * @param url 链接
     * @return 是否已处理该链接
     */
    public static boolean handleSchemeUrl(Context context,String url) {
        // Rejects empty links and those lacking the custom prefix without side effects; openUrl
        // relies on this returning false to show its toast.
        if (TextUtils.isEmpty(url) || !url.startsWith("smgfsq")) {
            return false;
        }

        Intent intent = new Intent();
        Uri uri = Uri.parse(url);

        String host = uri.getHost();
        String path = uri.getPath();
        String params = uri.getQuery();

        // host is only checked for presence and logged; the route is chosen by path alone, so any
        // host works.
        if (host == null || path == null) {
            return false;
        }

        // logInfo discards its input, but the string is still built on every call.
        DebugLog.logInfo("EventHandler","url:" + url + "\n解析host:" + host + "\npath:" + path + "\nparams:" + params);
        ApiUrls apiUrls = new ApiUrls(context);

        // Built before the path is checked, so context must be an Activity for every route, or the
        // cast throws ClassCastException.
        final LoginCallback login = new LoginCallback((Activity) context, new SimpleCallback() {
            @Override
            public void showData(Object... params) {

            }

            @Override
            public void hideLoading() {

            }
        });

        // Example: a link with path /forum/thread/show and query thread_id=42 starts PostActivity
        // with Integer 42 and returns true.
        if (StringUtil.isEqual(path,"/forum/thread/show")) {
            String thread_id = uri.getQueryParameter("thread_id");
            if (!StringUtil.isNumeric(thread_id)) {
                return false;
            }
            intent.setClass(context,PostActivity.class);
            // thread_id must be present and numeric, or the link is unroutable. The same holds for
            // pid in the routes below.
            intent.putExtra("thread_id",Integer.valueOf(thread_id));
            context.startActivity(intent);
            return true;
        } else if (StringUtil.isEqual(path,"/system/feedback/publish")) {
            // With a saved non-empty token, checkLogin decides whether the feedback screen opens.
            // Without one, it only starts a remembered login and opens nothing here. It still
            // returns true, so openUrl shows no invalid-link toast.
            User user = UserPrefs.loadUser(context);
            if (user != null && !StringUtil.isEmpty(user.getToken())) {
                startActivityAfterLogin(login,context,FeedbackActivity.class);
            } else {
                login.loginWithRemembered();
            }
            return true;
        } else if (StringUtil.isEqual(path,"/system/feedback")) {
            // Same token gate as the publish route, targeting the list of the user's own feedback.
            User user = UserPrefs.loadUser(context);
            if (user != null && !StringUtil.isEmpty(user.getToken())) {
                startActivityAfterLogin(login,context,MyFeedbackActivity.class);
            } else {
                login.loginWithRemembered();
            }
            return true;
        } else if (StringUtil.isEqual(path,"/raiders/station/more")) {
            // The three TopicPostActivity routes differ only in which ApiUrls pair is passed as
            // api_url and more_api_url; each requires a numeric pid.
            String pid = uri.getQueryParameter("pid");
            if (!StringUtil.isNumeric(pid)) {
                return false;
            }
            intent.setClass(context, TopicPostActivity.class);
            intent.putExtra("pid",Integer.valueOf(pid));
            // The activity receives endpoint URLs from ApiUrls, built from this context, rather
            // than choosing them itself.
            intent.putExtra("api_url",apiUrls.forumRaidersStationUrl());
            intent.putExtra("more_api_url",apiUrls.forumRaidersStationMoreUrl());
            context.startActivity(intent);
            return true;
        } else if (StringUtil.isEqual(path,"/buffet/area/more")) {
            String pid = uri.getQueryParameter("pid");
            if (!StringUtil.isNumeric(pid)) {
                return false;
            }
            intent.setClass(context,TopicPostActivity.class);
            intent.putExtra("pid",Integer.valueOf(pid));
            intent.putExtra("api_url",apiUrls.forumBuffetAreaUrl());
            intent.putExtra("more_api_url",apiUrls.forumBuffetAreaMoreUrl());
            context.startActivity(intent);
            return true;
        } else if (StringUtil.isEqual(path,"/sketch/group/more")) {
            String pid = uri.getQueryParameter("pid");
            if (!StringUtil.isNumeric(pid)) {
                return false;
            }
            intent.setClass(context, TopicPostActivity.class);
            intent.putExtra("pid",Integer.valueOf(pid));
            intent.putExtra("api_url",apiUrls.sketchGroupShowUrl());
            intent.putExtra("more_api_url",apiUrls.sketchGroupMoreUrl());
            context.startActivity(intent);
            return true;
        } else if (StringUtil.isEqual(path, "/active/center")) {
            // Reward center uses the same saved-token gate as the feedback routes.
            User user = UserPrefs.loadUser(context);
            if (user != null && !StringUtil.isEmpty(user.getToken())) {
                startActivityAfterLogin(login,context,RewardCenterActivity.class);
            } else {
                login.loginWithRemembered();
            }
            return true;
        }


        // Unmatched paths, e.g. a link with path /unknown, return false; openUrl turns that into
        // an invalid-link toast.
        return false;
    }
}
