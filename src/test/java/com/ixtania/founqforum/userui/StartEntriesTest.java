/*
 * Logs in as user 10001 and starts the main screen. It then clicks each title-bar button and each
 * me-tab entry in turn, expecting each one to start its own screen.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.AppellationActivity;
import com.ixtania.founqforum.ui.BlacklistActivity;
import com.ixtania.founqforum.ui.FriendActivity;
import com.ixtania.founqforum.ui.InviteActivity;
import com.ixtania.founqforum.ui.MainActivity;
import com.ixtania.founqforum.ui.MessageCenterActivity;
import com.ixtania.founqforum.ui.NewbieMissionActivity;
import com.ixtania.founqforum.ui.PointActivity;
import com.ixtania.founqforum.ui.RewardCenterActivity;
import com.ixtania.founqforum.ui.SettingActivity;
import com.ixtania.founqforum.ui.SignActivity;
import com.ixtania.founqforum.ui.SuggestionActivity;
import com.ixtania.founqforum.ui.UserSettingActivity;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user screens are reached from the start: the me tab's menu and the title bar's buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartEntriesTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10001, "阿青");
    }

    /**
     * Clicks the view with that id and checks that the next Intent started in the app names the
     * expected screen.
     */
    private static void opens(MainActivity main, String idName, Class<?> screen) {
        // Clearing first keeps an Intent left from an earlier click from passing this check.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        UserUi.click(main, idName);
        TestSupport.settle(100, 3000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The entry's id is the failure message; a click that starts nothing compares null and
        // fails with that message rather than a NullPointerException.
        assertEquals(idName, screen.getName(), started == null ? null : started.getComponent().getClassName());
    }

    @Test
    public void meTabAndTitleBarOpenTheUserScreens() {
        MainActivity main = TestSupport.startMain().get();
        opens(main, "ibtn_message", MessageCenterActivity.class);
        opens(main, "ibtn_sign", SignActivity.class);

        // The me tab's entries are looked up only after switching to it and letting it settle.
        UserUi.click(main, "rl_tabhost_me");
        TestSupport.settle(100, 3000);
        opens(main, "ll_forum_info", UserSettingActivity.class);
        opens(main, "ll_mypoint", PointActivity.class);
        opens(main, "ll_newbie_mission", NewbieMissionActivity.class);
        opens(main, "ll_reward_center", RewardCenterActivity.class);
        opens(main, "ll_invite", InviteActivity.class);
        opens(main, "ll_setting", SettingActivity.class);
        opens(main, "ll_suggesstion", SuggestionActivity.class);
        opens(main, "ll_friends", FriendActivity.class);
        opens(main, "ll_blacklist", BlacklistActivity.class);
        opens(main, "iv_appellation", AppellationActivity.class);
    }
}
