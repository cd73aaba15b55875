package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.ThreadTopic;
import com.ixtania.founqforum.ui.BlockActivity;
import com.ixtania.founqforum.ui.MyPostsActivity;
import com.ixtania.founqforum.ui.PublishPostActivity;

import app.util.AppPrefs;
import imagepicker.ImagePickerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A new thread in a board is in "my threads", or in the board and sub-type picked; an empty title is refused. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10003, "路人甲");
    }

    @After
    public void tearDown() {
        ForumUi.logout();
    }

    /** The publish screen as the forum tab opens it from the board "综合讨论" of the config. */
    private static PublishPostActivity openPublish() {
        TestSupport.startMain();
        assertTrue("config", waitFor(() -> AppPrefs.getConfigs(ForumUi.app()) != null, 10000));
        Configs configs = AppPrefs.getConfigs(ForumUi.app());
        ThreadTopic board = null;
        for (ThreadTopic topic : configs.getThreadTopicList()) {
            if ("综合讨论".equals(topic.getName())) {
                board = topic;
            }
        }
        Bundle extras = new Bundle();
        extras.putSerializable("thread_topic", board);
        return TestSupport.open(PublishPostActivity.class, extras);
    }

    @Test
    public void newThreadWithAPickedImageIsInMyThreads() throws Exception {
        PublishPostActivity activity = openPublish();
        ((EditText) activity.findViewById(R.id.et_post_title)).setText("第一次发帖请多关照");
        // a web image written in the text comes before the picked one
        String web = "http://img.forum.example/avatar/10001.png";
        EditText text = activity.findViewById(R.id.et_post_text);
        text.setText("大家好，我是路人甲。[img]" + web + "[/img]");
        text.setSelection(text.length());
        TestSupport.grantPickerPermissions();
        // a camera file may have no extension
        ImagePickerProvider.setPickedFiles(TestSupport.png("thread.png"), TestSupport.png("camera"));
        activity.findViewById(R.id.ibtn_post_insert_img).performClick();
        assertTrue("picked", waitFor(() -> ((EditText) activity.findViewById(R.id.et_post_text)).getText()
                .toString().contains("[img]"), 5000));
        activity.findViewById(R.id.btn_send_post).performClick();
        assertTrue(TestSupport.toastShown("发送成功"));
        assertTrue(waitFor(activity::isFinishing, 5000));

        MyPostsActivity mine = TestSupport.open(MyPostsActivity.class, null);
        assertTrue(waitFor(() -> TestSupport.texts(TestSupport.list(mine)).contains("第一次发帖请多关照"), 10000));
        // the web image stays as written; the picked file went to the object store and its URL into the thread
        JSONArray images = TestSupport.api("/user/thread?token=tok-10003").getJSONObject("threads").getJSONArray("list")
                .getJSONObject(0).getJSONArray("thumbnails");
        assertEquals(web, images.getString(0));
        String image = images.getString(1);
        assertTrue(image, image.startsWith("http://") && image.endsWith(".png"));
        assertTrue(images.getString(2), images.getString(2).endsWith(".jpg"));
    }

    /** The board picker opened as it was started, with the row of that name tapped. */
    private static BlockActivity tapRow(ShadowActivity.IntentForResult started, String name) {
        BlockActivity picker = Robolectric.buildActivity(BlockActivity.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        return picker;
    }

    @Test
    public void newThreadGoesToThePickedBoardAndSubType() {
        PublishPostActivity activity = openPublish();
        activity.findViewById(R.id.ll_block).performClick();
        ShadowActivity.IntentForResult boards = shadowOf(activity).getNextStartedActivityForResult();
        BlockActivity boardPicker = tapRow(boards, "攻略心得");   // a board with sub-types opens a second picker for them
        ShadowActivity.IntentForResult types = shadowOf(boardPicker).getNextStartedActivityForResult();
        BlockActivity typePicker = tapRow(types, "职业心得");
        // each result goes back to the one that asked for it, with the request code it used
        assertTrue(typePicker.isFinishing());
        boardPicker.onActivityResult(types.requestCode, shadowOf(typePicker).getResultCode(),
                shadowOf(typePicker).getResultIntent());
        assertTrue(boardPicker.isFinishing());
        activity.onActivityResult(boards.requestCode, shadowOf(boardPicker).getResultCode(),
                shadowOf(boardPicker).getResultIntent());

        ((EditText) activity.findViewById(R.id.et_post_title)).setText("剑客的输出循环");
        ((EditText) activity.findViewById(R.id.et_post_text)).setText("先破甲再爆发。");
        activity.findViewById(R.id.btn_send_post).performClick();
        assertTrue(TestSupport.toastShown("发送成功"));
        assertTrue(TestSupport.api("/main/forum?block_type=2&subtype=203").getJSONObject("threads").getJSONArray("list")
                .toJSONString().contains("剑客的输出循环"));
    }

    @Test
    public void emptyTitleIsRefused() {
        PublishPostActivity activity = openPublish();
        ((EditText) activity.findViewById(R.id.et_post_text)).setText("只有内容");
        activity.findViewById(R.id.btn_send_post).performClick();
        assertTrue(TestSupport.toastShown("标题或内容为空"));
    }
}
