package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.BlacklistActivity;
import com.ixtania.founqforum.ui.FriendActivity;
import com.ixtania.founqforum.ui.InviteActivity;
import com.ixtania.founqforum.ui.PrivateMsgActivity;
import com.ixtania.founqforum.ui.TaDetailsActivity;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12: another user's profile; follow and block, find them in my friends and blacklist; invite. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start(80);
        UserUi.login(10002, "小白");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TaDetailsActivity openProfile() {
        TaDetailsActivity activity = UserUi.open(TaDetailsActivity.class, UserUi.extra("uid", 10003));
        assertTrue(UserUi.shows(activity, "路人甲"));
        return activity;
    }

    private static boolean listShows(ListView list, String text) {
        return TestSupport.waitFor(() -> TestSupport.texts(list).contains(text), 10000);
    }

    @Test
    public void followedUserIsAFriend() {
        UserUi.click(openProfile(), "sw_friends");
        assertTrue(TestSupport.waitFor(() -> UserUi.api("/user/friend/list?token=tok-10002&length=15")
                .toJSONString().contains("路人甲"), 10000));
        FriendActivity friends = UserUi.open(FriendActivity.class, null);
        assertTrue(listShows(UserUi.list(friends), "路人甲"));
    }

    @Test
    public void blockedUserIsBlacklistedUntilRemoved() {
        TaDetailsActivity profile = openProfile();
        UserUi.click(profile, "sw_blacklist");
        BlacklistActivity blacklist = UserUi.open(BlacklistActivity.class, null);
        assertTrue(listShows(UserUi.list(blacklist), "路人甲"));

        UserUi.click(profile, "sw_blacklist");
        UserUi.open(BlacklistActivity.class, null);
        BlacklistActivity again = UserUi.open(BlacklistActivity.class, null);
        assertTrue(listShows(UserUi.list(again), "还没有拉黑任何人"));
        assertFalse(TestSupport.texts(UserUi.list(again)).contains("路人甲"));
    }

    @Test
    public void blockedUserCannotBeMailed() {
        UserUi.click(openProfile(), "sw_blacklist");
        TestSupport.settle(200, 5000);
        PrivateMsgActivity chat = UserUi.open(PrivateMsgActivity.class, UserUi.extra("withuid", 10003));
        assertTrue(UserUi.shows(chat, "您已拉黑对方，无法发送私信。"));
    }

    @Test
    public void invitingByShareEarnsPoints() {
        int before = UserUi.me(10002).getIntValue("point");
        TestSupport.startMain();
        TestSupport.settle(200, 5000);
        InviteActivity invite = UserUi.open(InviteActivity.class, null);
        UserUi.click(invite, "btn_share_dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
        assertTrue(UserUi.toastShown("分享成功"));
        assertTrue(TestSupport.waitFor(() -> UserUi.me(10002).getIntValue("point") == before + 2, 10000));
    }
}
