/*
 * Holds one authorization as plain bean properties: the OpenID, an integer scope, and the access
 * and refresh tokens with their expiry dates. The static create builds one from stored primitives.
 * The no-argument constructor and the setters let a JSON parser fill it, as when it arrives as the
 * token of TokenResponse.
 */
package model;

import java.util.Date;

/**
 * 授权信息：用户的 OpenID、范围，以及访问令牌与刷新令牌和它们的过期时间
 */
public class AuthToken {
    private String openId;
    private int scope;
    private String accessToken;
    /**
     * Both dates stay null until set when the object comes from the no-argument constructor;
     * create always fills them.
     */
    private Date accessTokenExpire;
    private String refreshToken;
    private Date refreshTokenExpire;

    public AuthToken() {
    }

    /**
     * 由保存的值创建授权对象，过期时间为毫秒时间戳
     */
    public static AuthToken create(String openId, int scope, String accessToken, long accessTokenExpire,
                                   String refreshToken, long refreshTokenExpire) {
        AuthToken token = new AuthToken();
        token.openId = openId;
        token.scope = scope;
        token.accessToken = accessToken;
        // Each long is milliseconds since the epoch: 0 gives the epoch itself, and 60000 gives one
        // minute after it.
        token.accessTokenExpire = new Date(accessTokenExpire);
        token.refreshToken = refreshToken;
        token.refreshTokenExpire = new Date(refreshTokenExpire);
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Date getAccessTokenExpire() {
        return accessTokenExpire;
    }

    public void setAccessTokenExpire(Date accessTokenExpire) {
        this.accessTokenExpire = accessTokenExpire;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Date getRefreshTokenExpire() {
        return refreshTokenExpire;
    }

    public void setRefreshTokenExpire(Date refreshTokenExpire) {
        this.refreshTokenExpire = refreshTokenExpire;
    }
}
