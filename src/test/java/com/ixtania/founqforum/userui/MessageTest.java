/*
 * Robolectric tests of the message centre and private chat, each logging in as a different seeded
 * user. One test answers a forum notice through the quick-reply sheet, checks the reply in the
 * thread API and then switches to the system notices tab. Another sends a private mail, checks the
 * empty-text and five-second refusals, and deletes the conversation from the mailbox with a long
 * press. The last test pulls the chat list until the earliest mail shows and the top is reported.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.MessageCenterActivity;
import com.ixtania.founqforum.ui.PrivateMsgActivity;

import app.fragment.MessageFragment;
import app.fragment.PrivateMessageFragment;
import app.fragment.SystemNoticeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The message centre (forum notices with the inline reply, mail boxes) and private chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    private static boolean listShows(ListView list, String text) {
        return UserUi.listHas(list, text);
    }

    @Test
    public void forumNoticeIsAnsweredInlineAndSystemNoticesListed() {
        TestSupport.login(10001, "阿青");
        MessageCenterActivity activity = TestSupport.open(MessageCenterActivity.class, null);
        ListView notices = TestSupport.list(activity, MessageFragment.class);
        assertTrue(listShows(notices, "会长的帖子必须支持！"));

        // Settling before rowOf lets the notice rows be laid out, so that the quick-reply view can
        // be found inside the row.
        TestSupport.settle(200, 3000);
        View row = TestSupport.rowOf(notices, "会长的帖子必须支持！");
        row.findViewById(R.id.ll_quick_reply).performClick();
        // The quick-reply tap opens a dialog, and the latest dialog is taken to be that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_post_reply)).setText("谢谢支持");
        sheet.findViewById(R.id.btn_send_reply).performClick();
        // The sheet closing is taken as the sign that the reply was sent; only then is the thread
        // API checked for the reply text.
        assertTrue(TestSupport.waitFor(() -> !sheet.isShowing(), 10000));
        assertTrue(TestSupport.api("/forum/thread/show?thread_id=1013&length=50&token=tok-10001")
                .toJSONString().contains("谢谢支持"));

        UserUi.click(activity, "rl_tab_2");
        assertTrue(listShows(TestSupport.list(activity, SystemNoticeFragment.class), "系统维护通知"));
    }

    @Test
    public void mailIsSentListedAndDeleted() {
        TestSupport.login(10002, "小白");
        PrivateMsgActivity chat = TestSupport.open(PrivateMsgActivity.class, UserUi.extra("withuid", 10003));
        TestSupport.settle(200, 5000);
        // Text made only of spaces counts as empty, and the send is refused with the needs-content
        // toast.
        UserUi.type(chat, "et_post_message", "   ");
        UserUi.click(chat, "btn_send_message");
        assertTrue(TestSupport.toastShown("需要输入内容才能发送哦"));

        UserUi.type(chat, "et_post_message", "周末一起下副本吗");
        UserUi.click(chat, "btn_send_message");
        assertTrue(listShows(TestSupport.list(chat), "周末一起下副本吗"));
        // A second message within five seconds is refused.
        UserUi.type(chat, "et_post_message", "在吗");
        UserUi.click(chat, "btn_send_message");
        assertTrue(TestSupport.toastShown("喝口茶休息一下哦~,每次操作需要间隔5S"));

        MessageCenterActivity centre = TestSupport.open(MessageCenterActivity.class, null);
        UserUi.click(centre, "rl_tab_3");
        ListView boxes = TestSupport.list(centre, PrivateMessageFragment.class);
        assertTrue(TestSupport.waitFor(() -> TestSupport.find(boxes, "周末一起下副本吗", true) != null, 10000));
        View row = TestSupport.rowOf(boxes, "周末一起下副本吗");
        // The long press opens a list of options, and UserUi.pick(0) chooses the first. The
        // deletion is then checked both in the drawn rows and in the server's mail list.
        row.performLongClick();
        UserUi.pick(0);
        assertTrue(TestSupport.waitFor(() -> !UserUi.rows(boxes).contains("周末一起下副本吗"), 10000));
        assertFalse(TestSupport.api("/system/mail/list?length=15&token=tok-10002").toJSONString().contains("周末一起下副本吗"));
    }

    @Test
    public void earlierMailsComeWhenPulledUntilTheTop() {
        TestSupport.login(10002, "小白");
        PrivateMsgActivity chat = TestSupport.open(PrivateMsgActivity.class, UserUi.extra("withuid", 10001));
        ListView list = TestSupport.list(chat);
        PullToRefreshListView pull = chat.findViewById(R.id.pull_refresh_list);
        assertTrue(listShows(list, "私信8：收到"));
        // Pulls at most three times and stops once the earliest mail shows. Each pull is settled
        // before and after, so one load finishes before the next pull starts.
        for (int i = 0; i < 3 && !UserUi.rows(list).contains("私信1：在吗？"); i++) {
            TestSupport.settle(300, 5000);
            pull.setRefreshing(true);
            TestSupport.settle(300, 5000);
        }
        assertTrue(listShows(list, "私信1：在吗？"));
        String rows = UserUi.rows(list);
        // Splitting on the marker gives one more piece than there are occurrences, so length - 1
        // counts them; for example, eight mails split into nine pieces.
        assertEquals(rows, 8, rows.split("私信").length - 1);   // each of the eight mails once
        TestSupport.settle(300, 5000);
        // One more pull after all eight mails are shown must report the top with a toast.
        pull.setRefreshing(true);
        assertTrue(TestSupport.toastShown("到顶了~"));
    }
}
