/*
 * Starts the main screen under Robolectric with a paused looper and goes through its tabs in
 * order: home loads from the server, the privacy dialog shows, the forum and me tabs switch the
 * title, and the guild tab, with no one logged in, starts the login SDK's page instead of
 * switching. The title bar text is read after each click to tell which tab is on screen.
 */
package com.ixtania.founqforum.ui;

import static com.ixtania.founqforum.TestSupport.texts;
import static com.ixtania.founqforum.TestSupport.view;
import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixtania.founqforum.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import dialog.PrivacyDialog;


/**
 * The start as the console host opens it, against the stand-in server: the home tab fills
 * from the seed, the privacy dialog follows, each tab opens on a click, and the guild tab asks a
 * guest to log in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainActivityTest {
    /**
     * A new Server object for this test instance.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void startShowsHomeThenSwitchesTabsAndGatesGuild() {
        MainActivity main = TestSupport.startMain().get();
        TextView title = (TextView) view(main, "tv_titlebar_title");

        // Both texts must appear, so a partly filled home page does not pass.
        assertTrue("home page from the seed", waitFor(() -> texts(main.getWindow().getDecorView()).contains("周年庆签到送好礼")
                && texts(main.getWindow().getDecorView()).contains("攻略站"), 10000));
        assertEquals("首页", title.getText().toString());
        // The privacy dialog must be both the latest dialog and still showing.
        assertTrue("privacy dialog after the home page", ShadowDialog.getLatestDialog() instanceof PrivacyDialog
                && ShadowDialog.getLatestDialog().isShowing());

        view(main, "rl_tabhost_bbs").performClick();
        // The board name is looked for inside the tab bar only, not the whole screen.
        assertTrue("forum boards from the config", waitFor(() -> texts(view(main, "ll_tabbar")).contains("综合讨论"), 10000));
        assertEquals("论坛", title.getText().toString());

        view(main, "rl_tabhost_me").performClick();
        // "点击登录" shows on the me tab while nobody is logged in.
        assertTrue(waitFor(() -> texts(main.getWindow().getDecorView()).contains("点击登录"), 5000));
        assertEquals("我", title.getText().toString());

        view(main, "rl_tabhost_guild").performClick();
        TestSupport.idle();
        // For a guest the guild tab starts the SDK sign-in page, checked by its class name.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.obvator.sdk.login.WebActivity", login.getComponent().getClassName());
        // The title stays on the me tab, so the guild tab never became the current tab.
        assertEquals("我", title.getText().toString());

        view(main, "rl_tabhost_home").performClick();
        // The title is read right after the click, with no idle, so the home tab must switch at
        // once.
        assertEquals("首页", title.getText().toString());
    }
}
