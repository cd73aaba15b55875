/*
 * Logs in as user 10003 and edits the profile in UserSettingActivity, choosing sex from a list, a
 * birthday from a DatePickerDialog and an avatar through ImagePickerProvider, then saves and
 * compares the result with the server profile read by UserUi.me. The nickname tests submit through
 * NicknameActivity. After confirming, they check the new name, the point cost and the me tab of a
 * newly started MainActivity; otherwise they check each refusal toast and an unchanged name. After
 * each test, setPickedFiles is called with no files.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.MainActivity;
import com.ixtania.founqforum.ui.NicknameActivity;
import com.ixtania.founqforum.ui.UserSettingActivity;

import app.util.UserPrefs;
import imagepicker.ImagePickerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** My profile (sex, birthday, avatar, saved to the server); my nickname, its checks and cost. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10003, "路人甲");
    }

    @After
    public void tearDown() {
        ImagePickerProvider.setPickedFiles();
    }

    @Test
    public void profileIsSavedToTheServer() throws IOException {
        UserSettingActivity activity = TestSupport.open(UserSettingActivity.class, null);
        UserUi.click(activity, "ll_setting_sex");
        UserUi.pick(0);
        assertTrue(UserUi.shows(activity, "男"));

        UserUi.click(activity, "ll_setting_birthday");
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so updateDate(1995, 4, 20) is shown and saved as
        // 1995-05-20.
        birthday.updateDate(1995, 4, 20);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(UserUi.shows(activity, "1995-05-20"));

        TestSupport.grantPickerPermissions();
        ImagePickerProvider.setPickedFiles(TestSupport.png("avatar.png"));
        UserUi.click(activity, "ll_setting_avatar");
        TestSupport.settle(200, 3000);

        UserUi.click(activity, "btn_setting_save");
        assertTrue(TestSupport.toastShown("设置个人信息成功"));
        JSONObject me = UserUi.me(10003);
        // The first sex choice, picked with pick(0), must be saved on the server as sex 1.
        assertEquals(1, me.getIntValue("sex"));
        assertEquals("1995-05-20", me.getString("birthday"));
        // After the picked image is saved, the server's user_img must not end in
        // /avatar/10003.png.
        assertFalse(me.getString("user_img").endsWith("/avatar/10003.png"));
    }

    @Test
    public void savingWithoutANewAvatarKeepsTheStoredOne() {
        // The locally stored user is first given the server's current image, so the check after
        // saving shows that a save with no new pick leaves the stored image as it was.
        User user = UserPrefs.loadUser(RuntimeEnvironment.getApplication());
        user.setUserImg(UserUi.me(10003).getString("user_img"));
        UserPrefs.saveUser(RuntimeEnvironment.getApplication(), user);
        UserSettingActivity activity = TestSupport.open(UserSettingActivity.class, null);
        UserUi.click(activity, "ll_setting_sex");
        UserUi.pick(0);
        UserUi.click(activity, "btn_setting_save");
        assertTrue(TestSupport.toastShown("设置个人信息成功"));
        assertEquals(user.getUserImg(), UserPrefs.loadUser(RuntimeEnvironment.getApplication()).getUserImg());
    }

    @Test
    public void newNicknameCostsHundredPoints() {
        int before = UserUi.me(10003).getIntValue("point");
        NicknameActivity activity = TestSupport.open(NicknameActivity.class, null);
        UserUi.type(activity, "et_nickname", "路人乙");
        UserUi.click(activity, "btn_submit");
        // The submit is followed by a confirmation that confirm() accepts; the toast, the new name
        // and the 100-point deduction are checked after it.
        TestSupport.confirm();
        assertTrue(TestSupport.toastShown("设置昵称成功"));
        assertEquals("路人乙", UserUi.me(10003).getString("nickname"));
        assertEquals(before - 100, UserUi.me(10003).getIntValue("point"));
        assertTrue(activity.isFinishing());

        // A newly started MainActivity must show the new name on its me tab.
        MainActivity main = TestSupport.startMain().get();
        UserUi.click(main, "rl_tabhost_me");
        assertTrue(UserUi.shows(main, "路人乙"));
    }

    @Test
    public void nicknameChecks() {
        NicknameActivity activity = TestSupport.open(NicknameActivity.class, null);
        // Whitespace only, a single character and the current name are each refused with their own
        // toast, and the server nickname must still be the old one afterwards.
        String[][] cases = {{"  ", "您还没有输入昵称"}, {"甲", "昵称不合法"}, {"路人甲", "昵称没有改变"}};
        for (String[] c : cases) {
            UserUi.type(activity, "et_nickname", c[0]);
            UserUi.click(activity, "btn_submit");
            assertTrue(c[1], TestSupport.toastShown(c[1]));
        }
        assertEquals("路人甲", UserUi.me(10003).getString("nickname"));
    }
}
