/*
 * Opens thread screens by id and checks paging, the author-only filter, reverse order from the
 * more menu, and the photo preview reached from a clickable image span. openThread is also used by
 * ReplyTest and ThreadActionsTest. It waits until the loading and load-failed layouts are both
 * gone, then lets the duplicated first load settle so that later row counts don't change under a
 * test. No user logs in here, so threads are read anonymously.
 */
package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.PhotoPreviewActivity;
import com.ixtania.founqforum.ui.PostActivity;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A thread with its replies, the next page, only the author's replies, reverse order, a photo. */
@RunWith(RobolectricTestRunner.class)
public class ReadThreadTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /**
     * Fails with "thread loaded" if either the loading layout or the load-failed layout is still
     * visible after 10 seconds.
     */
    static PostActivity openThread(int threadId) {
        Bundle extras = new Bundle();
        extras.putInt("thread_id", threadId);
        PostActivity activity = TestSupport.open(PostActivity.class, extras);
        assertTrue("thread loaded", waitFor(() -> activity.findViewById(R.id.layout_loading).getVisibility() == View.GONE
                && activity.findViewById(R.id.layout_load_failed).getVisibility() == View.GONE, 10000));
        // the first load is sent twice (the refresh header starts a second one), as in the app
        ForumUi.settle(300);
        return activity;
    }

    @Test
    public void threadShowsItsRepliesAndTheNextPage() {
        PostActivity activity = openThread(1006);
        ListView list = TestSupport.list(activity);
        assertTrue(TestSupport.texts(list).contains("今天终于通关了寒冰洞窟"));
        // Counts here and below are compared as differences from this first-page count, so rows
        // that are not replies cancel out of every check.
        int firstPage = ForumUi.count(list);

        // 20 replies: 15 on the first page, the other 5 when the list is scrolled to its end
        ForumUi.scrollToEnd(list);
        // Thread 1006 has 20 replies: 15 on page one plus 5 more, so the count must grow by
        // exactly 5.
        assertTrue("next page", waitFor(() -> ForumUi.count(list) == firstPage + 5, 10000));
        // A second scroll to the end asks for a page that doesn't exist; the list then shows its
        // end label.
        ForumUi.scrollToEnd(list);
        assertTrue(waitFor(() -> TestSupport.texts(list).contains("没有更多了"), 5000));
    }

    @Test
    public void onlyAuthorModeShowsTheAuthorsRepliesOnly() {
        PostActivity activity = openThread(1006);
        ListView list = TestSupport.list(activity);
        // The same first-page count is used twice below: to measure the filtered list and to check
        // the restored one.
        int firstPage = ForumUi.count(list);

        activity.findViewById(R.id.iv_lzonly).performClick();
        // the author (uid 10002) wrote floors 1, 10 and 19: 3 replies instead of a page of 15
        assertTrue("author only", waitFor(() -> ForumUi.count(list) == firstPage - 12, 10000));
        // A second tap on the same icon switches the filter off, and the full first page must come
        // back.
        activity.findViewById(R.id.iv_lzonly).performClick();
        assertTrue("all again", waitFor(() -> ForumUi.count(list) == firstPage, 10000));
    }

    @Test
    public void reverseOrderFromTheMenuShowsTheLastFloorFirst() {
        PostActivity activity = openThread(1006);
        ListView list = TestSupport.list(activity);
        // Floor 1 comes first in the default order.
        assertEquals("第1楼", firstFloor(list));
        // Item 0 of the more menu is the reverse-order action.
        activity.showMoreMenu();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The thread has 20 floors, so in reverse the first reply row shows floor 20.
        assertTrue(waitFor(() -> "第20楼".equals(firstFloor(list)), 10000));
    }

    /** The floor label of the first row of the full reply list (hot replies show none). */
    private static String firstFloor(ListView list) {
        // Skips the first and the last row of the adapter, and any row whose floor label is
        // hidden, so only reply rows are read.
        for (int i = 1; i < ForumUi.count(list) - 1; i++) {
            // Building each row with a null convertView gives a fresh view bound to position i,
            // without relying on what the ListView has laid out.
            TextView floor = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_post_floor_num);
            if (floor.getVisibility() == View.VISIBLE) {
                return floor.getText().toString();
            }
        }
        // A null here makes the caller's assertEquals fail instead of throwing.
        return null;
    }

    @Test
    public void imageInThePostOpensThePhotoPreview() {
        PostActivity activity = openThread(1006);
        TextView content = (TextView) TestSupport.find(TestSupport.list(activity), "tv_post_content", false);
        Spanned text = (Spanned) content.getText();
        assertTrue(text.toString(), text.toString().startsWith("今天终于通关了寒冰洞窟。大家怎么看？"));
        // The [img] markup must be replaced by a span, so no raw tag may remain in the shown text.
        assertEquals(-1, text.toString().indexOf("[img]"));

        // The first ClickableSpan is taken to be the image's span; clicking it should start the
        // preview.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the image's address in the "imgUri" extra.
        assertTrue(preview.getStringExtra("imgUri").startsWith("http://img.forum.example/thread/"));
        PhotoPreviewActivity photo = TestSupport.open(PhotoPreviewActivity.class, preview.getExtras());
        // A tap on the photo closes the preview screen.
        photo.findViewById(R.id.photo_drawee_view).performClick();
        assertTrue(photo.isFinishing());
    }
}
