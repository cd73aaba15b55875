/*
 * Error for an invalid or expired refresh token, with fixed message.
 */
package callback;

/**
 * 刷新令牌无效或已过期
 */
public class TokenExpiredException extends Exception {
    public TokenExpiredException() {
        super("refresh token expired");
    }
}
