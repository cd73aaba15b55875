/*
 * Logs in as user 10002 and acts on user 10003's profile in TaDetailsActivity, toggling the friend
 * switch or the blacklist switch. The result is then checked in the server's friend list, in
 * FriendActivity, in BlacklistActivity and in the chat screen, which must refuse to mail a blocked
 * user. The last test shares from InviteActivity and expects the user's points to rise by exactly
 * two.
 */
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


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile; follow and block, find them in my friends and blacklist; invite. */
@RunWith(RobolectricTestRunner.class)
public class OtherUserTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10002, "小白");
    }

    private static TaDetailsActivity openProfile() {
        // Asserts that the profile name shows before returning, so callers tap the switches only
        // on a loaded profile.
        TaDetailsActivity activity = TestSupport.open(TaDetailsActivity.class, UserUi.extra("uid", 10003));
        assertTrue(UserUi.shows(activity, "路人甲"));
        return activity;
    }

    private static boolean listShows(ListView list, String text) {
        return TestSupport.waitFor(() -> TestSupport.texts(list).contains(text), 10000);
    }

    @Test
    public void followedUserIsAFriend() {
        UserUi.click(openProfile(), "sw_friends");
        // The server's friend list is polled until it names the user, and only then is
        // FriendActivity opened and its list checked.
        assertTrue(TestSupport.waitFor(() -> TestSupport.api("/user/friend/list?token=tok-10002&length=15")
                .toJSONString().contains("路人甲"), 10000));
        FriendActivity friends = TestSupport.open(FriendActivity.class, null);
        assertTrue(listShows(TestSupport.list(friends), "路人甲"));
    }

    @Test
    public void blockedUserIsBlacklistedUntilRemoved() {
        TaDetailsActivity profile = openProfile();
        UserUi.click(profile, "sw_blacklist");
        BlacklistActivity blacklist = TestSupport.open(BlacklistActivity.class, null);
        assertTrue(listShows(TestSupport.list(blacklist), "路人甲"));

        // A second tap on the same switch removes the block; BlacklistActivity is then opened
        // twice, and only the second instance is checked.
        UserUi.click(profile, "sw_blacklist");
        TestSupport.open(BlacklistActivity.class, null);
        BlacklistActivity again = TestSupport.open(BlacklistActivity.class, null);
        // With nobody blocked, the list shows its empty-state text instead of any name.
        assertTrue(listShows(TestSupport.list(again), "还没有拉黑任何人"));
        assertFalse(TestSupport.texts(TestSupport.list(again)).contains("路人甲"));
    }

    @Test
    public void blockedUserCannotBeMailed() {
        UserUi.click(openProfile(), "sw_blacklist");
        // The settle gives the block time to take effect before the chat opens, which must then
        // show the blocked notice.
        TestSupport.settle(200, 5000);
        PrivateMsgActivity chat = TestSupport.open(PrivateMsgActivity.class, UserUi.extra("withuid", 10003));
        assertTrue(UserUi.shows(chat, "您已拉黑对方，无法发送私信。"));
    }

    @Test
    public void invitingByShareEarnsPoints() {
        // Points are read before sharing so that the rise can be checked as an exact difference of
        // two.
        int before = UserUi.me(10002).getIntValue("point");
        TestSupport.startMain();
        TestSupport.settle(200, 5000);
        InviteActivity invite = TestSupport.open(InviteActivity.class, null);
        UserUi.click(invite, "btn_share_dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowToast.showedToast("分享成功"), 10000));
        assertTrue(TestSupport.waitFor(() -> UserUi.me(10002).getIntValue("point") == before + 2, 10000));
    }
}
