/*
 * Keeps one shared sign-in state for the app: a token cached in memory and mirrored in a private
 * preferences file, plus the single callback of the request now in progress. login and
 * refreshToken read the stored token, then do one of three things: answer at once, send a refresh
 * request, or (login only) open the sign-in page. That page is a dialog or WebActivity, chosen by
 * a manifest meta-data flag. The page later calls finishLogin with the returned code, or
 * notifyCancelled if the user backs out, and finishLogin sends the scope saved in pendingScope.
 * Each completion path reports to the callback and then sets it to null, which is what lets
 * isPending accept the next call.
 */
package com.obvator.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.lang.ref.WeakReference;

import api.AuthRequests;
import callback.AuthCallback;
import callback.CancelledException;
import callback.ServerErrorException;
import callback.TokenExpiredException;
import model.AuthToken;
import model.TokenResponse;
import network.Request;
import network.RequestTask;
import network.ResponseListener;

/**
 * 认证管理器，负责授权的管理、处理和存储
 */
public class AuthManager {
    /**
     * Created lazily by getInstance and shared by all callers, including the sign-in page and the
     * user center launcher.
     */
    private static AuthManager instance;
    /**
     * In-memory copy of the current token, set by saveToken and by the valid-token path of login
     * and nulled by clearToken; getToken returns it, so it stays null until one of those runs.
     */
    private AuthToken token;
    /**
     * Non-null while a call is in progress; each completion path invokes it once and then sets it
     * back to null.
     */
    private AuthCallback<AuthToken> callback;
    /**
     * Scope given to login when the sign-in page has to be opened, held until finishLogin sends it
     * with the authorization code; notifyCancelled clears it.
     */
    private String pendingScope;
    /**
     * Appended to sign-in URLs and passed to requests only when non-null.
     */
    private String deviceId;

    private AuthManager() {
    }

    /**
     * 从 SharedPreferences 中读取授权信息
     *
     * @param context 上下文
     * @return 返回授权对象 AuthToken
     */
    private AuthToken loadToken(Context context) {
        // Absent keys fall back to null strings and -1 numbers; how such values are turned into a
        // token, or null, is decided by AuthToken.create.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("YC_AUTH_INFO", Context.MODE_PRIVATE);
        return AuthToken.create(
                preferences.getString("OpenID", null),
                preferences.getInt("Scope", -1),
                preferences.getString("AccessToken", null),
                preferences.getLong("AccessTokenExpire", -1),
                preferences.getString("RefreshToken", null),
                preferences.getLong("RefreshTokenExpire", -1));
    }

    /**
     * 获取 AuthManager 单例
     *
     * @return 返回 AuthManager 对象
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    /**
     * 从授权对象保存授权信息
     *
     * @param token   授权对象
     * @param context 上下文
     */
    private void saveToken(AuthToken token, Context context) {
        // Uses the same file and keys as loadToken, storing both expiry Dates as epoch
        // milliseconds; apply writes asynchronously, so the field set below is what getToken sees
        // at once.
        context.getApplicationContext().getSharedPreferences("YC_AUTH_INFO", Context.MODE_PRIVATE)
                .edit()
                .putString("OpenID", token.getOpenId())
                .putInt("Scope", token.getScope())
                .putString("AccessToken", token.getAccessToken())
                .putLong("AccessTokenExpire", token.getAccessTokenExpire().getTime())
                .putString("RefreshToken", token.getRefreshToken())
                .putLong("RefreshTokenExpire", token.getRefreshTokenExpire().getTime())
                .apply();
        this.token = token;
    }

    /**
     * 开始一次新的登录过程
     *
     * @param activity 登录的页面上下文
     */
    private void startSignIn(Activity activity) {
        String clientId = getClientId(activity.getApplicationContext());
        // The YC_IS_IN_GAME meta-data flag picks a dialog over the current activity instead of a
        // separate WebActivity.
        if (isInGame(activity.getApplicationContext())) {
            // The redirect target is "sdk" plus the client id, so client id "123" gives scheme
            // "sdk123" with host "auth_redirect", which is what the page matches to catch the
            // result.
            String url = "https://account.sdk-provider.example/api/oauth2/signin?scheme=1" + "&client_id=" + clientId;
            if (getDeviceId() != null) {
                url += "&deviceid=" + getDeviceId();
            }
            Dialog dialog = new AuthDialog(activity, url, "sdk" + clientId + "://auth_redirect");
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            // Started from the application context, so the new-task flag is required.
            Intent intent = new Intent(activity.getApplicationContext(), WebActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String url = "https://account.sdk-provider.example/api/oauth2/signin?scheme=1" + "&client_id=" + clientId;
            if (getDeviceId() != null) {
                url += "&deviceid=" + getDeviceId();
            }
            // These extra keys are the ones WebActivity.onCreate reads.
            intent.putExtra("URL", url);
            intent.putExtra("CallbackURLScheme", "sdk" + clientId + "://auth_redirect");
            activity.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * 清除已保存的授权信息
     *
     * @param context 上下文
     */
    public void clearToken(Context context) {
        // Clears the whole preferences file, not only the token keys, then drops the in-memory
        // copy; the pending callback is left untouched.
        context.getApplicationContext().getSharedPreferences("YC_AUTH_INFO", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        token = null;
    }

    /**
     * 获取 APP 在授权平台内设置的 Client ID
     *
     * @param context 上下文
     */
    String getClientId(Context context) {
        // Any exception, such as a failed package lookup or a null metaData bundle, yields an
        // empty client id.
        try {
            ApplicationInfo info = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when meta-data exists but has no YC_CLIENT_ID key.
            return info.metaData.getString("YC_CLIENT_ID");
        } catch (Exception exception) {
            return "";
        }
    }


    /**
     * 获取当前保存的授权信息
     *
     * @return 返回当前信息
     */
    public AuthToken getToken() {
        return token;
    }

    /**
     * 取当前系统时间
     *
     * @return 返回当前系统时间
     */
    public long getCurrentTime() {
        // Wall-clock milliseconds, compared directly with the stored expiry times, so changing the
        // device clock changes which tokens count as valid.
        return System.currentTimeMillis();
    }

    /**
     * 获取当前设备 ID
     *
     * @return 返回当前设备 ID
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 检测是否为游戏内嵌模式
     *
     * @param context 上下文
     */
    Boolean isInGame(Context context) {
        try {
            ApplicationInfo info = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Defaults to false when the key is absent; any lookup failure also gives false.
            return info.metaData.getBoolean("YC_IS_IN_GAME", false);
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * 判断当前是否有请求正在等待结果
     *
     * @return 返回等待状态，true 表示等待中
     */
    public boolean isPending() {
        // The only guard against overlapping calls; it stays true from login or refreshToken until
        // a result is delivered or the sign-in is cancelled.
        return callback != null;
    }

    /**
     * 登录并返回当前授权
     * 没有有效的授权信息时将打开授权页面
     *
     * @param activity 被授权的页面上下文
     * @param scope    要获取的范围
     * @param callback 结果监听器
     */
    public void login(Activity activity, String scope, AuthCallback<AuthToken> callback) {
        // 如果已经有请求在等待响应时返回
        if (isPending()) {
            // A call made while another is pending is dropped without its callback ever being
            // invoked.
            return;
        }
        // 如果传入的 callback 为空时也不做任何回调
        if (callback == null) {
            return;
        }
        // 保存引用
        this.callback = callback;
        // 保存弱引用
        final WeakReference reference = new WeakReference(this);
        final String clientId = getClientId(activity);
        // Reads the stored token on every call rather than using the cached field.
        AuthToken token = loadToken(activity);
        // Three cases. Example: access expiry 1000, refresh expiry 5000, now 2000: refresh still
        // valid, access expired, so a refresh request is sent. At now 500 the token is returned
        // directly; at now 6000 the sign-in page opens.
        if (token != null && token.getRefreshTokenExpire().getTime() > getCurrentTime()) {
            // 刷新令牌有效
            if (token.getAccessTokenExpire().getTime() > getCurrentTime()) {
                this.token = token;
                // 如果访问令牌有效，直接返回访问令牌
                if (this.callback != null) {
                    // Runs synchronously, before login returns.
                    this.callback.onSuccess(token);
                }
                this.callback = null;
            } else {
                // 访问令牌无效，使用刷新令牌刷新
                Request request = null;
                try {
                    request = AuthRequests.refreshTokenRequest(
                            token.getOpenId(),
                            token.getRefreshToken(),
                            scope,
                            clientId,
                            getCurrentTime(),
                            getDeviceId());
                } catch (Exception ignored) {
                }
                // A transport failure or a non-zero result code clears the stored token, so the
                // next login falls through to the sign-in page.
                RequestTask<TokenResponse> task = new RequestTask<>(TokenResponse.class, new ResponseListener<TokenResponse>() {
                    @Override
                    public void onFailure(Exception ex) {
                        // 出错时清除授权信息
                        clearToken(activity);
                        if (((AuthManager) reference.get()).callback != null) {
                            ((AuthManager) reference.get()).callback.onError(ex);
                        }
                        ((AuthManager) reference.get()).callback = null;
                    }

                    @Override
                    public void onResponse(TokenResponse result) {
                        // 更新保存的授权信息
                        if (result.getCode() == 0) {
                            // Code 0 marks success; the new token replaces both the stored and the
                            // cached copy before the callback sees it.
                            saveToken(result.getToken(), activity);
                            if (((AuthManager) reference.get()).callback != null) {
                                ((AuthManager) reference.get()).callback.onSuccess(result.getToken());
                            }
                            ((AuthManager) reference.get()).callback = null;
                        } else {
                            // 清理授权信息
                            clearToken(activity);
                            // Non-zero codes are reported as ServerErrorException carrying the
                            // server code and message.
                            if (((AuthManager) reference.get()).callback != null) {
                                ((AuthManager) reference.get()).callback.onError(new ServerErrorException(result.getCode(), result.getMessage()));
                            }
                            ((AuthManager) reference.get()).callback = null;
                        }
                    }
                });
                // Runs asynchronously; login returns before either listener method is called.
                task.execute(request);
            }
        } else {
            // The callback stays set here, so isPending remains true until finishLogin or
            // notifyCancelled ends the flow.
            this.pendingScope = scope;
            // 授权信息无效，打开授权页
            startSignIn(activity);
        }
    }

    /**
     * 在用户取消操作时调用的方法，会回调 callback 的 onError(Exception)
     */
    void notifyCancelled() {
        if (callback != null) {
            callback.onError(new CancelledException());
        }
        callback = null;
        pendingScope = null;
    }

    /**
     * 使用回调得到的授权码获取授权信息
     *
     * @param context 上下文
     * @param code    授权码
     */
    void finishLogin(final Context context, String code) {
        // Called with the code taken from the redirect URL; the code is passed as-is, even when
        // the redirect carried none.
        final String clientId = getClientId(context);
        Request request = null;
        try {
            request = AuthRequests.authCodeRequest(
                    code,
                    pendingScope,
                    clientId,
                    getCurrentTime(),
                    getDeviceId());
        } catch (Exception ignored) {
        }
        WeakReference reference = new WeakReference(this);
        // Unlike the refresh listeners, a non-zero result code here leaves the stored token in
        // place; only onFailure clears it.
        RequestTask<TokenResponse> task = new RequestTask<>(TokenResponse.class, new ResponseListener<TokenResponse>() {
            @Override
            public void onFailure(Exception ex) {
                // 出错时清除授权信息
                clearToken(context);
                if (((AuthManager) reference.get()).callback != null) {
                    ((AuthManager) reference.get()).callback.onError(ex);
                }
                ((AuthManager) reference.get()).callback = null;
            }

            @Override
            public void onResponse(TokenResponse result) {
                // 更新保存的授权信息
                if (result.getCode() == 0) {
                    saveToken(result.getToken(), context);
                    if (((AuthManager) reference.get()).callback != null) {
                        ((AuthManager) reference.get()).callback.onSuccess(result.getToken());
                    }
                    ((AuthManager) reference.get()).callback = null;
                } else {
                    if (((AuthManager) reference.get()).callback != null) {
                        ((AuthManager) reference.get()).callback.onError(new ServerErrorException(result.getCode(), result.getMessage()));
                    }
                    ((AuthManager) reference.get()).callback = null;
                }
            }
        });
        task.execute(request);
    }

    /**
     * 使用刷新令牌刷新授权信息，刷新令牌无效时回调错误
     *
     * @param activity 被授权的页面上下文
     * @param scope    要获取的范围
     * @param callback 结果监听器
     */
    public void refreshToken(Activity activity, String scope, AuthCallback<AuthToken> callback) {
        // 如果已经有请求在等待响应时返回
        if (isPending()) {
            return;
        }
        // 如果传入的 callback 为空时也不做任何回调
        if (callback == null) {
            return;
        }
        // 保存引用
        this.callback = callback;
        // 保存弱引用
        java.lang.ref.WeakReference reference = new java.lang.ref.WeakReference(this);
        final String clientId = getClientId(activity);
        final AuthToken token = loadToken(activity);
        // Unlike login, this never opens the sign-in page. A missing or expired refresh token is
        // reported as TokenExpiredException, while a still-valid access token is refreshed anyway.
        if (token == null || token.getRefreshTokenExpire().getTime() <= getCurrentTime()) {
            // 刷新令牌无效，终止操作
            AuthCallback finalCallback = this.callback;
            if (finalCallback != null) {
                finalCallback.onError(new TokenExpiredException());
            }
            this.callback = null;
            return;
        }
        // 使用刷新令牌刷新
        Request request = null;
        try {
            request = AuthRequests.refreshTokenRequest(
                    token.getOpenId(),
                    token.getRefreshToken(),
                    scope,
                    clientId,
                    getCurrentTime(),
                    getDeviceId());
        } catch (Exception ignored) {
        }
        // Same handling as the refresh listener in login: success saves the token and failure
        // clears it.
        RequestTask<TokenResponse> task = new RequestTask<>(TokenResponse.class, new ResponseListener<TokenResponse>() {
            @Override
            public void onFailure(Exception ex) {
                // 出错时清除授权信息
                clearToken(activity);
                if (((AuthManager) reference.get()).callback != null) {
                    ((AuthManager) reference.get()).callback.onError(ex);
                }
                ((AuthManager) reference.get()).callback = null;
            }

            @Override
            public void onResponse(TokenResponse result) {
                // 更新保存的授权信息
                if (result.getCode() == 0) {
                    saveToken(result.getToken(), activity);
                    if (((AuthManager) reference.get()).callback != null) {
                        ((AuthManager) reference.get()).callback.onSuccess(result.getToken());
                    }
                    ((AuthManager) reference.get()).callback = null;
                } else {
                    // 清理授权信息
                    clearToken(activity);
                    if (((AuthManager) reference.get()).callback != null) {
                        ((AuthManager) reference.get()).callback.onError(new ServerErrorException(result.getCode(), result.getMessage()));
                    }
                    ((AuthManager) reference.get()).callback = null;
                }
            }
        });
        task.execute(request);
    }
}
