/*
 * Checks that the home page does not show a thread posted on the server until a pull to refresh,
 * and that tapping the thread's row starts PostActivity with that thread's id. A helper posts the
 * thread through the API as another user, bypassing the app's screens. The test waits for a seed
 * thread first, so the first load has finished before anything is posted.
 */
package com.ixtania.founqforum.ui;

import static com.ixtania.founqforum.TestSupport.find;
import static com.ixtania.founqforum.TestSupport.view;
import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixtania.founqforum.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.URLEncoder;

/** The home page's pull to refresh shows what changed on the server; a home thread opens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeTest {
    /**
     * A new Server object for this test instance.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** Another user posts a thread, as the publish screen would, straight to the server. */
    private static int publish(String title) throws Exception {
        // The title is URL-encoded because it goes into a form-encoded body; the new thread's id
        // is read from thread_id in the reply.
        return TestSupport.api("/forum/thread/publish", "token=tok-10003&block_type=2&subtype=202&content=x&title="
                + URLEncoder.encode(title, "UTF-8")).getIntValue("thread_id");
    }

    @Test
    public void pullShowsANewThreadWhichOpensOnATap() throws Exception {
        MainActivity main = TestSupport.startMain().get();
        View root = main.getWindow().getDecorView();
        // Waits for the first load, so the absence check below cannot pass merely because the page
        // was still loading.
        assertTrue(waitFor(() -> find(root, "今天终于通关了寒冰洞窟", true) != null, 10000));
        int tid = publish("寒冰洞窟速通路线");
        // Idles so any queued work runs; the new thread must still be absent, proving the page
        // does not refresh by itself.
        TestSupport.idle();
        assertEquals(null, find(root, "寒冰洞窟速通路线", true));

        ((PullToRefreshScrollView) view(main, "pull_refresh_scrollview")).setRefreshing(true);
        // The new thread shows only after the refresh started just above.
        assertTrue("new thread after the pull", waitFor(() -> find(root, "寒冰洞窟速通路线", true) != null, 10000));
        // The refresh header disappears once the refresh completes.
        assertTrue("the refresh header goes", waitFor(() -> find(root, "加载中...", true) == null, 5000));

        View row = find(root, "寒冰洞窟速通路线", true);
        // Climbs from the title's text view to the row, the ListView's direct child, which is the
        // view clicked.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(PostActivity.class.getName(), opened.getComponent().getClassName());
        // The extra must carry the same id the server returned when the thread was published.
        assertEquals(tid, opened.getIntExtra("thread_id", 0));
    }
}
