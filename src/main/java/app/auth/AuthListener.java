/*
 * Callback for a login's result: token and openid, or an exception.
 */
package app.auth;

/**
 * 登录结果：成功时给出访问令牌和用户的 openid
 */
public interface AuthListener {
    void onSuccess(String token, String uid);

    void onFailure(Exception e);
}
