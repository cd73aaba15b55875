/*
 * Carries one answer of the authorization service as bean properties, so RequestTask can parse a
 * JSON body into it by type; token holds the new AuthToken.
 */
package model;

/**
 * 授权服务的应答：code 为 0 表示成功，此时 token 为新的授权信息
 */
public class TokenResponse {
    private int code;
    private String message;
    private AuthToken token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AuthToken getToken() {
        return token;
    }

    public void setToken(AuthToken token) {
        this.token = token;
    }
}
