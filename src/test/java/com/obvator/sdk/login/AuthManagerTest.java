package com.obvator.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.auth.AuthListener;
import app.auth.LoginManager;
import app.sdk.LoginCancelException;

/**
 * The login SDK's own rules, through app.auth.LoginManager: sign-in page and redirect, remembered
 * token, refresh of an expired access token, cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private final List<Object> results = new ArrayList<>();

    private final AuthListener listener = new AuthListener() {
        @Override
        public void onSuccess(String token, String uid) {
            results.add(token + "|" + uid);
        }

        @Override
        public void onFailure(Exception e) {
            results.add(e);
        }
    };

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The sign-in page the SDK started, created as Android would. */
    private static WebActivity openedSignInPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("URL").contains("client_id=forumapp"));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static void redirect(WebActivity page, String url) {
        WebView webView = page.findViewById(R.id.WebView);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    @Test
    public void signInRememberRefreshAndCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager manager = new LoginManager();
        manager.clear(activity);

        // No token: the sign-in page opens; its redirect's code becomes a token.
        manager.loginRemembered(activity, "YOUR_APP_KEY", listener);
        WebActivity page = openedSignInPage();
        redirect(page, "sdkforumapp://auth_redirect?code=abc");
        await(() -> results.size() == 1);
        String first = (String) results.get(0);
        assertTrue(first, first.startsWith("at-oid-abc-") && first.endsWith("|oid-abc"));
        assertTrue(page.isFinishing());

        // A valid stored token is used without a page.
        manager.loginFresh(activity, "YOUR_APP_KEY", listener);
        await(() -> results.size() == 2);
        assertEquals(first, results.get(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An expired access token is refreshed with the refresh token, still without a page.
        activity.getApplicationContext().getSharedPreferences("YC_AUTH_INFO", 0).edit()
                .putLong("AccessTokenExpire", System.currentTimeMillis() - 1000).commit();
        Thread.sleep(2);
        manager.loginRemembered(activity, "YOUR_APP_KEY", listener);
        await(() -> results.size() == 3);
        String refreshed = (String) results.get(2);
        assertTrue(refreshed, refreshed.endsWith("|oid-abc") && !refreshed.equals(first));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // After a clear, the page opens again; backing out of it is a cancel.
        manager.clear(activity);
        manager.loginRemembered(activity, "YOUR_APP_KEY", listener);
        openedSignInPage().onBackPressed();
        await(() -> results.size() == 4);
        assertTrue(results.get(3) instanceof LoginCancelException);
    }
}
