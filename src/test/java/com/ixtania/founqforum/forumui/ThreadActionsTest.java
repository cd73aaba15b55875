/*
 * Exercises the thread screen's actions as uid 10001, checking each result on the server, through
 * a toast, or both. Favouriting is a toggle, and the favourites list must show the thread. A like
 * raises the like count by one. A vote requires a minimum number of options before it counts, and
 * a multiple-choice vote refuses a choice past its maximum. Reporting a thread or a reply shows a
 * confirmation toast, and sharing adds 2 points. Threads are opened through
 * ReadThreadTest.openThread, so each test starts from a fully loaded thread.
 */
package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.MyFavoriteActivity;
import com.ixtania.founqforum.ui.PostActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourite (a toggle, seen in my favourites), like, vote with its option checks, report, share. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        // The token tok-10001 used below names this same uid, so server reads see this user's own
        // state.
        TestSupport.login(10001, "阿青");
    }

    @After
    public void tearDown() {
        ForumUi.logout();
    }

    /**
     * Sends the token so that per-user fields such as is_favorite describe the logged-in user.
     */
    private static JSONObject thread(int id) {
        return TestSupport.api("/forum/thread/show?thread_id=" + id + "&token=tok-10001");
    }

    @Test
    public void favouriteTogglesAndShowsInMyFavourites() {
        PostActivity activity = ReadThreadTest.openThread(1006);
        // The first tap favourites the thread, and the toast confirms it.
        activity.findViewById(R.id.iv_favorite).performClick();
        assertTrue(TestSupport.toastShown("收藏成功"));

        // Opening the favourites screen here shows the favourite was stored on the server, not
        // just shown as a toast.
        MyFavoriteActivity favourites = TestSupport.open(MyFavoriteActivity.class, null);
        assertTrue(waitFor(() -> TestSupport.texts(TestSupport.list(favourites)).contains("今天终于通关了寒冰洞窟"), 10000));

        // A second tap on the same icon removes the favourite again.
        activity.findViewById(R.id.iv_favorite).performClick();
        assertTrue(TestSupport.toastShown("取消收藏"));
        // The server's is_favorite flag must be false after the second tap.
        assertEquals(false, thread(1006).getJSONObject("thread").getBooleanValue("is_favorite"));
    }

    @Test
    public void likeRaisesTheCount() {
        // Read before the screen opens so the tap below is the only change to the count.
        int before = thread(1006).getJSONObject("thread").getIntValue("good_num");
        PostActivity activity = ReadThreadTest.openThread(1006);
        TestSupport.find(TestSupport.list(activity), "iv_post_good", false).performClick();
        // Polled because the like is sent asynchronously: a count of 12 before must read 13.
        assertTrue(waitFor(() -> thread(1006).getJSONObject("thread").getIntValue("good_num") == before + 1, 10000));
    }

    @Test
    public void voteNeedsItsOptionsThenCounts() {
        PostActivity activity = ReadThreadTest.openThread(1005);
        ListView list = TestSupport.list(activity);
        View voteButton = TestSupport.find(list, "tv_vote", false);
        LinearLayout options = (LinearLayout) TestSupport.find(list, "ll_vote_options", false);
        // Tapping vote with no option chosen must be refused with a too-few-options toast.
        voteButton.performClick();
        assertTrue(TestSupport.toastShown("投票选项没有达到最低数量"));

        // Choosing the second option is enough to meet the minimum.
        options.getChildAt(1).performClick();
        voteButton.performClick();
        // A vote_status of 2 is what the server reports once this user has voted.
        assertTrue(waitFor(() -> thread(1005).getJSONObject("voteInfo").getIntValue("vote_status") == 2, 10000));
        // The option voted for, at index 1, must show a count of 7.
        assertEquals(7, thread(1005).getJSONObject("voteInfo").getJSONArray("vote_answer").getJSONObject(1).getIntValue("vote_num"));
    }

    @Test
    public void multipleChoiceVoteRefusesMoreThanItsMaximum() {
        PostActivity activity = ReadThreadTest.openThread(1004);
        LinearLayout options = (LinearLayout) TestSupport.find(TestSupport.list(activity), "ll_vote_options", false);
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        // By the third choice the limit for thread 1004 is passed, and the over-maximum toast
        // appears.
        options.getChildAt(2).performClick();
        assertTrue(TestSupport.toastShown("投票选项超过最大限制"));
    }

    @Test
    public void reportOfTheThreadIsSent() {
        PostActivity activity = ReadThreadTest.openThread(1006);
        // Item 1 of the more menu is report; in ReadThreadTest, item 0 is reverse order.
        activity.showMoreMenu();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertTrue(TestSupport.toastShown("举报成功！"));
    }

    @Test
    public void reportOfAReplyIsSent() {
        PostActivity activity = ReadThreadTest.openThread(1007);
        // The floor's reply button opens a popup, and its report button reports that reply.
        TestSupport.find(TestSupport.list(activity), "ibtn_post_floor_reply", false).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_popup_report).performClick();
        assertTrue(TestSupport.toastShown("举报成功！"));
    }

    @Test
    public void shareIsRewardedWithPoints() {
        // The balance is read before sharing so that the reward can be checked as a difference.
        int before = TestSupport.api("/user/user-account/info?token=tok-10001").getJSONObject("userinfo").getIntValue("point");
        PostActivity activity = ReadThreadTest.openThread(1006);
        activity.findViewById(R.id.iv_share).performClick();
        // The ll_weixin row of the share dialog starts the share.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_weixin).performClick();
        // The success toast comes after an asynchronous step, so it is polled for rather than
        // checked once.
        assertTrue(waitFor(() -> ShadowToast.showedToast("分享成功"), 10000));
        // Sharing is rewarded with 2 points: a balance of 40 must become 42.
        assertTrue(waitFor(() -> TestSupport.api("/user/user-account/info?token=tok-10001")
                .getJSONObject("userinfo").getIntValue("point") == before + 2, 10000));
    }
}
