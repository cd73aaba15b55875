package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.MessageCenterActivity;
import com.ixtania.founqforum.ui.PrivateMsgActivity;

import app.fragment.MessageFragment;
import app.fragment.PrivateMessageFragment;
import app.fragment.SystemNoticeFragment;
import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J21: the message centre (forum notices with the inline reply, mail boxes) and private chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private ForumServer server;

    @Before
    public void setUp() {
        server = ForumServer.start(80);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean listShows(ListView list, String text) {
        return UserUi.listHas(list, text);
    }

    /** The list of the message centre's page that shows that kind of fragment. */
    private static ListView pageList(MessageCenterActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void forumNoticeIsAnsweredInlineAndSystemNoticesListed() {
        UserUi.login(10001, "阿青");
        MessageCenterActivity activity = UserUi.open(MessageCenterActivity.class, null);
        ListView notices = pageList(activity, MessageFragment.class);
        assertTrue(listShows(notices, "会长的帖子必须支持！"));

        TestSupport.settle(200, 3000);
        View row = TestSupport.find(notices, "会长的帖子必须支持！", true);
        while (row.getParent() != notices) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.ll_quick_reply).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_post_reply)).setText("谢谢支持");
        sheet.findViewById(R.id.btn_send_reply).performClick();
        assertTrue(TestSupport.waitFor(() -> !sheet.isShowing(), 10000));
        assertTrue(UserUi.api("/forum/thread/show?thread_id=1013&length=50&token=tok-10001")
                .toJSONString().contains("谢谢支持"));

        UserUi.click(activity, "rl_tab_2");
        assertTrue(listShows(pageList(activity, SystemNoticeFragment.class), "系统维护通知"));
    }

    @Test
    public void mailIsSentListedAndDeleted() {
        UserUi.login(10002, "小白");
        PrivateMsgActivity chat = UserUi.open(PrivateMsgActivity.class, UserUi.extra("withuid", 10003));
        TestSupport.settle(200, 5000);
        UserUi.type(chat, "et_post_message", "   ");
        UserUi.click(chat, "btn_send_message");
        assertTrue(UserUi.toastShown("需要输入内容才能发送哦"));

        UserUi.type(chat, "et_post_message", "周末一起下副本吗");
        UserUi.click(chat, "btn_send_message");
        assertTrue(listShows(UserUi.list(chat), "周末一起下副本吗"));
        // A second message within five seconds is refused.
        UserUi.type(chat, "et_post_message", "在吗");
        UserUi.click(chat, "btn_send_message");
        assertTrue(UserUi.toastShown("喝口茶休息一下哦~,每次操作需要间隔5S"));

        MessageCenterActivity centre = UserUi.open(MessageCenterActivity.class, null);
        UserUi.click(centre, "rl_tab_3");
        ListView boxes = pageList(centre, PrivateMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> TestSupport.find(boxes, "周末一起下副本吗", true) != null, 10000));
        View row = TestSupport.find(boxes, "周末一起下副本吗", true);
        while (row.getParent() != boxes) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        UserUi.pick(0);
        assertTrue(TestSupport.waitFor(() -> !UserUi.rows(boxes).contains("周末一起下副本吗"), 10000));
        assertFalse(UserUi.api("/system/mail/list?length=15&token=tok-10002").toJSONString().contains("周末一起下副本吗"));
    }

    @Test
    public void earlierMailsComeWhenPulledUntilTheTop() {
        UserUi.login(10002, "小白");
        PrivateMsgActivity chat = UserUi.open(PrivateMsgActivity.class, UserUi.extra("withuid", 10001));
        ListView list = UserUi.list(chat);
        PullToRefreshListView pull = chat.findViewById(R.id.pull_refresh_list);
        assertTrue(listShows(list, "私信8：收到"));
        for (int i = 0; i < 3 && !UserUi.rows(list).contains("私信1：在吗？"); i++) {
            TestSupport.settle(300, 5000);
            pull.setRefreshing(true);
            TestSupport.settle(300, 5000);
        }
        assertTrue(listShows(list, "私信1：在吗？"));
        String rows = UserUi.rows(list);
        assertEquals(rows, 8, rows.split("私信").length - 1);   // each of the eight mails once
        TestSupport.settle(300, 5000);
        pull.setRefreshing(true);
        assertTrue(UserUi.toastShown("到顶了~"));
    }
}
