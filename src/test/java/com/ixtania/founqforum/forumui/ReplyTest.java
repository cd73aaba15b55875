/*
 * Replies to thread 1007 as uid 10003 through the thread screen, and checks each outcome in the
 * server's reply list instead of on the screen. One reply carries an image handed in by
 * ImagePickerProvider, and it must come back wrapped in [img] tags around an uploaded http
 * address. An empty reply is refused without adding anything, and a remark sent through a floor's
 * popup menu is stored. Counts taken before the screen opens are compared with counts read after
 * sending.
 */
package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.PostActivity;

import imagepicker.ImagePickerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A reply with an image, a remark on a reply, an empty reply refused. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        // Replying needs a login; uid 10003 is logged in before each test and logged out after it.
        TestSupport.login(10003, "路人甲");
    }

    @After
    public void tearDown() {
        ForumUi.logout();
    }

    /**
     * Reads the thread's replies without a token, so the count does not depend on who is logged
     * in.
     */
    private static JSONArray replies(int threadId) {
        return TestSupport.api("/forum/thread/show?thread_id=" + threadId).getJSONObject("replys").getJSONArray("list");
    }

    @Test
    public void replyWithAPickedImageIsOnTheThread() throws Exception {
        // Counted before the screen opens, so the reply sent below shows up as exactly one more.
        int before = replies(1007).size();
        PostActivity activity = ReadThreadTest.openThread(1007);
        TestSupport.grantPickerPermissions();
        // The permissions are granted first, then the files the picker will return are set, so the
        // insert button gets this file without a real picker.
        ImagePickerProvider.setPickedFiles(TestSupport.png("reply.png"));
        activity.findViewById(R.id.ibtn_post_insert_img).performClick();
        // The selected-image counter reading "1" shows the file was attached before sending.
        assertTrue("picked", waitFor(() -> "1".contentEquals(
                ((android.widget.TextView) activity.findViewById(R.id.tv_selected_img_count)).getText()), 5000));
        ((EditText) activity.findViewById(R.id.et_post_reply)).setText("我也来一个");
        activity.findViewById(R.id.btn_send_reply).performClick();
        assertTrue(TestSupport.toastShown("发送成功"));

        JSONArray after = replies(1007);
        assertEquals(before + 1, after.size());
        // The newest reply is taken to be the last entry of the list.
        String content = after.getJSONObject(after.size() - 1).getString("content");
        assertTrue(content, content.startsWith("我也来一个[img]http://"));
        // The uploaded address must end in .png, matching the picked file, followed by the closing
        // tag.
        assertTrue(content, content.endsWith(".png[/img]"));
    }

    @Test
    public void emptyReplyIsRefused() {
        int before = replies(1007).size();
        PostActivity activity = ReadThreadTest.openThread(1007);
        activity.findViewById(R.id.btn_send_reply).performClick();
        assertTrue(TestSupport.toastShown("回复内容为空"));
        // A refused reply must leave the server's reply count unchanged.
        assertEquals(before, replies(1007).size());
    }

    @Test
    public void remarkOnAReplyIsSent() {
        PostActivity activity = ReadThreadTest.openThread(1007);
        // Tapping the first floor's reply button opens a PopupWindow, and the application shadow
        // returns the latest one.
        TestSupport.find(TestSupport.list(activity), "ibtn_post_floor_reply", false).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.btn_popup_remark).performClick();
        ((EditText) activity.findViewById(R.id.et_post_reply)).setText("说得对");
        activity.findViewById(R.id.btn_send_reply).performClick();
        assertTrue(TestSupport.toastShown("发送成功"));
        // The remark must be stored with exactly this content, with no image tags added.
        assertTrue(replies(1007).toJSONString().contains("\"content\":\"说得对\""));
    }
}
