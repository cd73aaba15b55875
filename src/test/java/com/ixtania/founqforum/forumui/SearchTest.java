/*
 * Searches threads by keyword and users by nickname on the two ViewPager pages of the search
 * screen. A search is typed into the shared box and submitted with an Enter key press. Each page's
 * ListView is taken from its own fragment only after that page is selected and the looper has run.
 * A blank keyword must leave the thread list at its starting count of one row.
 */
package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragment.PostSearchFragment;
import app.fragment.UserSearchFragment;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.SearchActivity;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Threads by keyword, users by nickname; a blank keyword is ignored. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** Types the keyword and presses Enter, as the keyboard's search key does. */
    private static void search(SearchActivity activity, String keyword) {
        // The search box is shared by both pages, and the same box is used for whichever page is
        // showing.
        EditText box = activity.findViewById(R.id.et_search);
        box.setText(keyword);
        // Both the key-down and the key-up events are sent, as a real keyboard would send them.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Gives the looper 50 ms of its clock so that work posted by the key handling runs.
        ForumUi.frames(50);
    }

    /** The list of the search page of that class (post or user search), shown. */
    private static ListView page(SearchActivity activity, int index, Class<? extends Fragment> fragmentClass) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The page must be selected and the looper advanced before the list is looked up, so the
        // fragment has built its views.
        pager.setCurrentItem(index);
        ForumUi.frames(50);
        return TestSupport.list(activity, fragmentClass);
    }

    @Test
    public void threadsAreFoundByKeywordAndUsersByNickname() {
        SearchActivity activity = TestSupport.open(SearchActivity.class, null);
        ListView threads = page(activity, 0, PostSearchFragment.class);
        search(activity, "寒冰洞窟");
        // More than one row, including the expected title, means results have arrived in the list.
        assertTrue("threads found", waitFor(() -> ForumUi.count(threads) > 1
                && TestSupport.texts(threads).contains("今天终于通关了寒冰洞窟"), 10000));

        // Switching to the user page only after the thread check keeps the two searches from
        // overlapping.
        ListView users = page(activity, 1, UserSearchFragment.class);
        search(activity, "小白");
        assertTrue("user found", waitFor(() -> TestSupport.texts(users).contains("小白"), 10000));
    }

    @Test
    public void blankKeywordSearchesNothing() {
        SearchActivity activity = TestSupport.open(SearchActivity.class, null);
        ListView threads = page(activity, 0, PostSearchFragment.class);
        // Only spaces, so the keyword is blank after trimming.
        search(activity, "   ");
        // Waits 500 ms of real time so that an answer to any request that was sent would have
        // arrived.
        ForumUi.settle(500);
        // One row is what the list held before any search, so nothing was added.
        assertEquals(1, ForumUi.count(threads));
    }
}
