/*
 * Each test logs in as user 10003 and opens the settings screens afresh. It checks results through
 * later screens, toasts, stored prefs and started Intents.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.ContactUsActivity;
import com.ixtania.founqforum.ui.CopyrightActivity;
import com.ixtania.founqforum.ui.ImageSettingActivity;
import com.ixtania.founqforum.ui.SettingActivity;

import app.text.StringUtil;
import app.util.UserPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings: image quality, update check, the linked screens, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10003, "路人甲");
    }

    @Test
    public void logoutForgetsTheUser() {
        SettingActivity activity = TestSupport.open(SettingActivity.class, null);
        assertTrue(UserUi.shows(activity, "退出登录"));
        UserUi.click(activity, "btn_logout");
        assertTrue(TestSupport.toastShown("您已注销"));
        User user = UserPrefs.loadUser(activity);
        // Logged out counts as either no stored user or one with an empty token.
        assertTrue(user == null || StringUtil.isEmpty(user.getToken()));
        // Logging out also finishes the screen.
        assertTrue(activity.isFinishing());

        // A new screen must show the login prompt instead of the logout button.
        SettingActivity again = TestSupport.open(SettingActivity.class, null);
        assertTrue(UserUi.shows(again, "点击登录"));
    }

    @Test
    public void imageQualityAndUpdateCheckAndLinks() {
        ImageSettingActivity quality = TestSupport.open(ImageSettingActivity.class, null);
        UserUi.click(quality, "ll_imagesize_low");
        // A fresh settings screen shows the low quality picked in the other screen, so the choice
        // is stored.
        SettingActivity activity = TestSupport.open(SettingActivity.class, null);
        assertTrue(UserUi.shows(activity, "低"));

        UserUi.click(activity, "ll_version_check");
        assertTrue(TestSupport.toastShown("当前已经是最新版本"));

        UserUi.click(activity, "ll_contactus");
        // Each click records one Intent, and they are read off in click order.
        assertEquals(ContactUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserUi.click(activity, "ll_about");
        assertEquals(CopyrightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The about screen is opened by hand, since the click only records its Intent.
        CopyrightActivity about = TestSupport.open(CopyrightActivity.class, null);
        assertTrue(UserUi.shows(about, "version:1.0.0"));
    }

    @Test
    public void cacheIsCleared() {
        SettingActivity activity = TestSupport.open(SettingActivity.class, null);
        UserUi.click(activity, "ll_cache_clean");
        // Clearing asks first: the dialog is confirmed, then time is given for the clear to
        // finish.
        TestSupport.confirm();
        TestSupport.settle(200, 5000);
        // After clearing, the shown size is expected to begin with "(0".
        assertTrue(UserUi.shows(activity, "(0"));
    }
}
