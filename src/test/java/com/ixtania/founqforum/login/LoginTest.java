/*
 * Walks a full login and logout under Robolectric. It clicks the me tab's user header, which
 * starts the login SDK's WebActivity, then hands that page's WebViewClient a redirect carrying a
 * code, as the sign-in page would. The app exchanges it with the server and fills the header,
 * whose nickname, UID, level icon and stored token are checked. A settings screen, built on its
 * own, then logs out and must clear the stored user and close.
 */
package com.ixtania.founqforum.login;

import static com.ixtania.founqforum.TestSupport.texts;
import static com.ixtania.founqforum.TestSupport.view;
import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.MainActivity;
import com.ixtania.founqforum.ui.SettingActivity;
import com.obvator.sdk.login.WebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.AppInfo;
import app.util.UserPrefs;

/**
 * Log in from the me tab through the login SDK's sign-in page (its redirect handed to the
 * page's WebView), the app's /user/sdk-login/new on the stand-in server, the me tab's header; then
 * log out in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A new Server object for this test instance.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void logInFromMeTabThenLogOut() {
        MainActivity main = TestSupport.startMain().get();
        view(main, "rl_tabhost_me").performClick();
        // "点击登录" shows while nobody is logged in.
        assertTrue(waitFor(() -> texts(main.getWindow().getDecorView()).contains("点击登录"), 5000));

        view(main, "ll_userinfo").performClick();
        TestSupport.idle();
        // The header click started the SDK's sign-in page; its intent is taken and checked by
        // class name.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The page is built with that intent, so it runs with what the app passed it.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = page.findViewById(com.obvator.sdk.login.R.id.WebView);
        // The sign-in page's redirect for the seed user 10001 (openid oid-10001).
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sdkforumapp://auth_redirect?code=10001");

        // The login finishes asynchronously, so the nickname is waited for before the other header
        // fields are read.
        TextView nickname = (TextView) view(main, "tv_user_nickname");
        assertTrue(waitFor(() -> "阿青".equals(nickname.getText().toString()), 10000));
        assertEquals("UID：10001", ((TextView) view(main, "tv_user_uid")).getText().toString());
        ImageView level = (ImageView) view(main, "iv_user_tag_level");
        // The expected icon is derived from the saved user's level through AppInfo, so the check
        // follows whatever level the server sent.
        int levelOfUser = UserPrefs.loadUser(main).getUserLevel().getLevel();
        assertEquals(AppInfo.getLevelIcon(levelOfUser), shadowOf(level.getDrawable()).getCreatedFromResId());
        // The saved user carries the app token issued for user 10001.
        assertEquals("tok-10001", UserPrefs.loadUser(main).getToken());

        // Settings is built directly, not from a click, so no intent is involved.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TestSupport.idle();
        assertEquals("退出登录", ((TextView) view(settings, "btn_logout")).getText().toString());
        view(settings, "btn_logout").performClick();
        TestSupport.idle();
        // Logout removes the saved user, so loading it gives null.
        assertNull(UserPrefs.loadUser(main));
        // The settings screen is expected to close itself after logging out.
        assertTrue(settings.isFinishing());
    }
}
