package signin;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the login SDK's sign-in service (https://account.sdk-provider.example/api/oauth2/...),
 * which can't be had here. It answers in process, with the JSON the SDK's model.TokenResponse reads:
 * {"code":0,"message":"ok","token":{openId, scope, accessToken, accessTokenExpire, refreshToken,
 * refreshTokenExpire}} (expiry dates in ms), or {"code":N,"message":...} on an error.
 * A redirect code c signs in the user with openid "oid-c" (the seed users have oid-<uid>: code 10001
 * is 阿青). Tokens carry their openid and dates, so they stay valid across restarts: access token
 * 2 hours, refresh token 30 days.
 */
public class SignInService {
    public static final long ACCESS_TOKEN_LIFETIME = 2 * 3600 * 1000L;
    public static final long REFRESH_TOKEN_LIFETIME = 30 * 24 * 3600 * 1000L;

    /** POST /api/oauth2/token with grant_type=authorization_code. */
    public static String tokenForCode(String code, String scope, String clientId, long time, String deviceId) {
        if (clientId == null || clientId.isEmpty()) {
            return error(40001, "invalid client_id");
        }
        if (code == null || code.isEmpty()) {
            return error(40002, "invalid code");
        }
        return issue("oid-" + code);
    }

    /** POST /api/oauth2/token with grant_type=refresh_token. */
    public static String tokenForRefresh(String openId, String refreshToken, String scope, String clientId, long time, String deviceId) {
        if (clientId == null || clientId.isEmpty()) {
            return error(40001, "invalid client_id");
        }
        String prefix = "rt-" + openId + "-";
        if (openId == null || refreshToken == null || !refreshToken.startsWith(prefix)) {
            return error(40003, "invalid refresh_token");
        }
        long expire;
        try {
            expire = Long.parseLong(refreshToken.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return error(40003, "invalid refresh_token");
        }
        if (expire <= System.currentTimeMillis()) {
            return error(40004, "refresh_token expired");
        }
        return issue(openId);
    }

    private static String issue(String openId) {
        long now = System.currentTimeMillis();
        JSONObject token = new JSONObject();
        token.put("openId", openId);
        token.put("scope", 1);
        token.put("accessToken", "at-" + openId + "-" + now);
        token.put("accessTokenExpire", now + ACCESS_TOKEN_LIFETIME);
        token.put("refreshToken", "rt-" + openId + "-" + (now + REFRESH_TOKEN_LIFETIME));
        token.put("refreshTokenExpire", now + REFRESH_TOKEN_LIFETIME);
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("token", token);
        return answer.toJSONString();
    }

    private static String error(int code, String message) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        return answer.toJSONString();
    }
}
