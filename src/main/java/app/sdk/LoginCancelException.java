/*
 * Wraps the SDK's cancellation error as cause, with a fixed message.
 */
package app.sdk;

/**
 * 用户在登录页面取消了登录
 */
public class LoginCancelException extends Exception {
    public LoginCancelException(Throwable cause) {
        super("用户取消登录", cause);
    }
}
