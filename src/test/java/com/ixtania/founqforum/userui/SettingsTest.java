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
import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: settings: image quality, update check, the linked screens, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start(80);
        UserUi.login(10003, "路人甲");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutForgetsTheUser() {
        SettingActivity activity = UserUi.open(SettingActivity.class, null);
        assertTrue(UserUi.shows(activity, "退出登录"));
        UserUi.click(activity, "btn_logout");
        assertTrue(UserUi.toastShown("您已注销"));
        User user = UserPrefs.loadUser(activity);
        assertTrue(user == null || StringUtil.isEmpty(user.getToken()));
        assertTrue(activity.isFinishing());

        SettingActivity again = UserUi.open(SettingActivity.class, null);
        assertTrue(UserUi.shows(again, "点击登录"));
    }

    @Test
    public void imageQualityAndUpdateCheckAndLinks() {
        ImageSettingActivity quality = UserUi.open(ImageSettingActivity.class, null);
        UserUi.click(quality, "ll_imagesize_low");
        SettingActivity activity = UserUi.open(SettingActivity.class, null);
        assertTrue(UserUi.shows(activity, "低"));

        UserUi.click(activity, "ll_version_check");
        assertTrue(UserUi.toastShown("当前已经是最新版本"));

        UserUi.click(activity, "ll_contactus");
        assertEquals(ContactUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserUi.click(activity, "ll_about");
        assertEquals(CopyrightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        CopyrightActivity about = UserUi.open(CopyrightActivity.class, null);
        assertTrue(UserUi.shows(about, "version:1.0.0"));
    }

    @Test
    public void cacheIsCleared() {
        SettingActivity activity = UserUi.open(SettingActivity.class, null);
        UserUi.click(activity, "ll_cache_clean");
        UserUi.confirm();
        TestSupport.settle(200, 5000);
        assertTrue(UserUi.shows(activity, "(0"));
    }
}
