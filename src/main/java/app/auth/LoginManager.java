package app.auth;

import android.app.Activity;

import com.obvator.sdk.login.AuthManager;

import app.sdk.LoginCancelException;
import callback.AuthCallback;
import callback.CancelledException;
import model.AuthToken;

/**
 * Drives the login SDK's AuthManager for the app: a valid stored SDK token is used as it is, an
 * expired access token is refreshed, otherwise the sign-in page opens.
 */
public class LoginManager {
    private String scope;

    /**
     * Logs in through the SDK now (stored token, refresh or sign-in page).
     */
    public void loginFresh(Activity activity, String scope, AuthListener listener) {
        login(activity, scope, listener);
    }

    /**
     * Logs in with the remembered SDK token when it is still valid, else as loginFresh.
     */
    public void loginRemembered(Activity activity, String scope, AuthListener listener) {
        login(activity, scope, listener);
    }

    private void login(Activity activity, String scope, final AuthListener listener) {
        this.scope = scope;
        AuthManager.getInstance().login(activity, scope, new AuthCallback<AuthToken>() {
            @Override
            public void onSuccess(AuthToken token) {
                listener.onSuccess(token.getAccessToken(), token.getOpenId());
            }

            @Override
            public void onError(Exception exception) {
                if (exception instanceof CancelledException) {
                    listener.onFailure(new LoginCancelException(exception));
                } else {
                    listener.onFailure(exception);
                }
            }
        });
    }

    /**
     * Refreshes the SDK token with its refresh token; a failure leaves the SDK logged out.
     */
    public void refreshToken(Activity activity) {
        AuthManager.getInstance().refreshToken(activity, scope, new AuthCallback<AuthToken>() {
            @Override
            public void onSuccess(AuthToken token) {
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    /**
     * The SDK token of this run, null before a login.
     */
    public AuthToken getLoginInfo() {
        return AuthManager.getInstance().getToken();
    }

    public void clear(Activity activity) {
        AuthManager.getInstance().clearToken(activity);
    }
}
