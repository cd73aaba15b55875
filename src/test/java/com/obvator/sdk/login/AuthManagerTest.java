package com.obvator.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixtania.founqforum.TestSupport;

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
import model.AuthToken;

/**
 * The login SDK's own rules, through app.auth.LoginManager: remembered token, refresh of an expired
 * access token, cancel.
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

    private static void await(BooleanSupplier condition) {
        assertTrue("in time", TestSupport.waitFor(condition, 10000));
    }

    /** The sign-in page the SDK started, created as Android would. */
    private static WebActivity openedSignInPage() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("URL").contains("client_id=forumapp"));
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void rememberRefreshAndCancel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager manager = new LoginManager();
        manager.clear(activity);

        // A token as the sign-in leaves it (the sign-in page and its redirect: LoginTest).
        long later = System.currentTimeMillis() + 3600000L;
        TestSupport.sdkToken(AuthToken.create("oid-abc", 1, "at-oid-abc-0", later, "rt-oid-abc-" + later, later));
        String first = "at-oid-abc-0|oid-abc";

        // A valid stored token is used without a page.
        manager.loginFresh(activity, "YOUR_APP_KEY", listener);
        await(() -> results.size() == 1);
        assertEquals(first, results.get(0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An expired access token is refreshed with the refresh token, still without a page.
        activity.getApplicationContext().getSharedPreferences("YC_AUTH_INFO", 0).edit()
                .putLong("AccessTokenExpire", System.currentTimeMillis() - 1000).commit();
        Thread.sleep(2);
        manager.loginRemembered(activity, "YOUR_APP_KEY", listener);
        await(() -> results.size() == 2);
        String refreshed = (String) results.get(1);
        assertTrue(refreshed, refreshed.endsWith("|oid-abc") && !refreshed.equals(first));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // After a clear, the sign-in page opens; backing out of it is a cancel.
        manager.clear(activity);
        manager.loginRemembered(activity, "YOUR_APP_KEY", listener);
        openedSignInPage().onBackPressed();
        await(() -> results.size() == 3);
        assertTrue(results.get(2) instanceof LoginCancelException);
    }
}
