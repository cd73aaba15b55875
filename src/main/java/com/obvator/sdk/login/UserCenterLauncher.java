package com.obvator.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import model.AuthToken;

/**
 * 用户中心启动器，负责启动和处理用户中心
 */
public class UserCenterLauncher {
    private static UserCenterLauncher instance;

    private UserCenterLauncher() {
    }

    /**
     * 获取 UserCenterLauncher 单例
     *
     * @return 返回 UserCenterLauncher 对象
     */
    public static UserCenterLauncher getInstance() {
        if (instance == null) {
            instance = new UserCenterLauncher();
        }
        return instance;
    }

    /**
     * 根据用户信息打开用户中心
     *
     * @param activity 用于关联用户中心页面的上下文
     * @return 是否已有授权信息并打开了用户中心，为 false 时需要先登录
     */
    public boolean openUserCenter(Activity activity) {
        // 获取授权
        final AuthToken token = AuthManager.getInstance().getToken();
        // This reads only the in-memory token. After a process restart it returns false until
        // login has run, even if preferences still hold a token.
        if (token == null) {
            return false;
        }
        // For client id "abc", openid "u1" and token "t1", the query is
        // "client_id=abc&openid=u1&access_token=t1".
        String url = String.format("%s/oauth2/bbs/ucenter/index.html?client_id=%s&openid=%s&access_token=%s", "https://account.sdk-provider.example", AuthManager.getInstance().getClientId(activity.getApplicationContext()), token.getOpenId(), token.getAccessToken());
        // 如果存在设备ID，则附带设备 ID 参数
        if (AuthManager.getInstance().getDeviceId() != null) {
            url += "&deviceid=" + AuthManager.getInstance().getDeviceId();
        }
        // 根据集成方式打开相应的页面
        if (AuthManager.getInstance().isInGame(activity.getApplicationContext())) {
            // 游戏内嵌模式使用对话框
            Dialog dialog = new AuthDialog(activity, url, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // 其他情况使用 WebActivity 打开
            Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
            // 从 Application Context 启动 Activity 需要 FLAG_ACTIVITY_NEW_TASK 标志
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 带上 URL 参数
            intent.putExtra("URL", url);
            // 打开 Activity 页面
            activity.getApplicationContext().startActivity(intent);
        }
        return true;
    }
}
