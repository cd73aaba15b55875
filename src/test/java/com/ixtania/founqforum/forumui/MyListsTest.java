/*
 * Drives the thread-list screens against the test server as a logged-in user. The first test
 * deletes the user's own thread through a long-press dialog and then a confirm dialog, and checks
 * the point balance. The second lists another user's threads, chosen by the "uid" extra. The third
 * follows a custom-scheme link caught by the web screen into a topic collection. Server answers
 * arrive asynchronously, so every check on the screen polls with waitFor and a 10-second limit.
 */
package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.MyPostsActivity;
import com.ixtania.founqforum.ui.TaPostsActivity;
import com.ixtania.founqforum.ui.TopicPostActivity;
import com.ixtania.founqforum.ui.WebActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My threads and deleting one (50 points), another user's threads, a topic collection. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        // Every test runs as uid 10002, the same uid whose token the points helper puts in its
        // query.
        TestSupport.login(10002, "小白");
    }

    @After
    public void tearDown() {
        // Clears the static SDK token so that the next test class does not start logged in.
        ForumUi.logout();
    }

    private static int points() {
        // Reads the balance straight from the server rather than from the screen, so the 50-point
        // charge is checked where it is kept.
        return TestSupport.api("/user/user-account/info?token=tok-10002").getJSONObject("userinfo").getIntValue("point");
    }

    @Test
    public void myThreadIsDeletedForFiftyPoints() {
        // Taken before the screen opens, so that nothing the screen sends can shift the starting
        // balance.
        int before = points();
        MyPostsActivity activity = TestSupport.open(MyPostsActivity.class, null);
        ListView list = TestSupport.list(activity);
        String title = "今天终于通关了寒冰洞窟";
        // The long-press below needs the row to exist, so this waits until the first page holding
        // the title has loaded.
        assertTrue(waitFor(() -> TestSupport.texts(list).contains(title), 10000));

        View row = TestSupport.rowOf(list, title);
        // The long-press opens an options dialog, and its item 0 is the delete action.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Advances the looper clock so the confirm dialog, posted after the item click, is the
        // latest dialog when it is read on the next line.
        ForumUi.frames(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("removed", waitFor(() -> !TestSupport.texts(list).contains(title), 10000));
        // With a starting balance of, say, 120 points, the account must now hold 70.
        assertEquals(before - 50, points());
    }

    @Test
    public void anotherUsersThreadsAreListed() {
        Bundle extras = new Bundle();
        // The uid extra decides whose threads the screen asks for, independent of the logged-in
        // user.
        extras.putInt("uid", 10003);
        TaPostsActivity activity = TestSupport.open(TaPostsActivity.class, extras);
        ListView list = TestSupport.list(activity);
        assertTrue(waitFor(() -> TestSupport.texts(list).contains("求一个靠谱的固定队"), 10000));
        // That title belongs to the logged-in user (uid 10002), so its absence shows the list is
        // filtered by the extra rather than by the login.
        assertFalse(TestSupport.texts(list).contains("今天终于通关了寒冰洞窟"));
    }

    @Test
    public void topicCollectionOpensFromAnInAppLink() {
        Bundle page = new Bundle();
        page.putString("webview_url", "http://www.community.example/guide");
        WebActivity web = TestSupport.open(WebActivity.class, page);
        WebView view = web.findViewById(R.id.webview);
        // The link is fed to the page's WebViewClient directly, as if the page had navigated to
        // it, and the screen answers by starting an activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "smgfsq://app/raiders/station/more?pid=1");
        Intent intent = shadowOf(web).getNextStartedActivity();
        // The collection screen is opened with the intent's own extras, so whatever the link
        // handler put there, including the pid, reaches it unchanged.
        TopicPostActivity activity = TestSupport.open(TopicPostActivity.class, intent.getExtras());
        TextView title = activity.findViewById(R.id.tv_title);
        // The title and more than one row must both be present, so the wait ends only after the
        // topic's content has loaded, not on the title alone.
        assertTrue(waitFor(() -> "攻略站".contentEquals(title.getText()) && ForumUi.count(TestSupport.list(activity)) > 1, 10000));
    }
}
