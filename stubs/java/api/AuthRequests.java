package api;

import network.Request;
import signin.SignInService;

/**
 * Stand-in for the login SDK's request builders (api.AuthRequests, not in the first commit). The real
 * ones build HTTPS requests to https://account.sdk-provider.example; these build network.Request
 * objects answered in process by the sign-in stand-in signin.SignInService. The SDK's own
 * network.RequestTask still sends them on a worker thread and parses the answers.
 */
public class AuthRequests {

    public static Request authCodeRequest(final String code, final String scope, final String clientId, final long time, final String deviceId) throws Exception {
        return new Request() {
            @Override
            public String send() {
                return SignInService.tokenForCode(code, scope, clientId, time, deviceId);
            }
        };
    }

    public static Request refreshTokenRequest(final String openId, final String refreshToken, final String scope, final String clientId, final long time, final String deviceId) throws Exception {
        return new Request() {
            @Override
            public String send() {
                return SignInService.tokenForRefresh(openId, refreshToken, scope, clientId, time, deviceId);
            }
        };
    }
}
