/*
 * Runs the app's screens under Robolectric against the forum server that the rule starts for each
 * test. One test checks that the browse sort setting is saved and shown as selected when the
 * screen is reopened. Another picks the sort order from the forum tab's menu, leaves settings with
 * the back key, and checks that the board's order changes. The last checks that the history screen
 * lists opened threads newest first.
 */
package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.BrowseSettingActivity;
import com.ixtania.founqforum.ui.HistoryActivity;
import com.ixtania.founqforum.ui.MainActivity;

import app.util.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The sort order setting, read back and taking effect on the forum tab; the history of opened threads, newest first. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void sortOrderIsSavedAndShown() {
        BrowseSettingActivity activity = TestSupport.open(BrowseSettingActivity.class, null);
        activity.findViewById(R.id.ll_sort_by_publish).performClick();
        // Tapping the publish-time row stores sort value 2 in the browse config right away, with
        // no save step.
        assertEquals(2, AppPrefs.getBrowseConfig(ForumUi.app()).getSort());

        BrowseSettingActivity again = TestSupport.open(BrowseSettingActivity.class, null);
        // A second instance reads the stored value back, so only the second selector mark is
        // visible.
        assertTrue(again.findViewById(R.id.iv_selecter_2).isShown());
        assertTrue(!again.findViewById(R.id.iv_selecter_1).isShown());
    }

    /** Which of two threads the forum tab's board showing the anchor thread lists first below it (null: neither). */
    private static String firstBelow(MainActivity main, String anchor, String one, String other) {
        // Each pager child holds a board, and only the board whose shown texts include the anchor
        // thread is examined.
        ViewGroup pager = (ViewGroup) TestSupport.view(main, "vp_campuspart");
        for (int i = 0; i < pager.getChildCount(); i++) {
            String texts = TestSupport.texts(pager.getChildAt(i));
            if (!texts.contains(anchor)) continue;
            // Texts are cut at the anchor, so threads listed above it are ignored.
            texts = texts.substring(texts.indexOf(anchor));
            int a = texts.indexOf(one), b = texts.indexOf(other);
            // Worked cases: a=5 and b=-1 gives one; a=12 and b=3 gives other; both at -1 gives
            // null.
            return a < 0 && b < 0 ? null : b < 0 || (a >= 0 && a < b) ? one : other;
        }
        return null;
    }

    @Test
    public void sortOrderPickedFromTheForumMenuReordersTheBoardAfterBack() {
        MainActivity main = TestSupport.startMain().get();
        TestSupport.view(main, "rl_tabhost_bbs").performClick();
        // The board tabs arrive from the server on a worker thread, so the test runs the looper
        // until they appear.
        assertTrue(waitFor(() -> TestSupport.texts(TestSupport.view(main, "ll_tabbar")).contains("综合讨论"), 10000));
        ((View) TestSupport.find(TestSupport.view(main, "ll_tabbar"), "综合讨论", true).getParent()).performClick();
        // by last reply: below the newest thread, one of a day ago with a new reply comes before one of 10 hours ago
        String newest = "今天终于通关了寒冰洞窟", replied = "副本掉落是不是被削了", newer = "求一个靠谱的固定队";
        assertTrue(waitFor(() -> replied.equals(firstBelow(main, newest, replied, newer)), 10000));

        TestSupport.view(main, "ibtn_forum_menu").performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_overflow_menu);
        // Robolectric only records the activity that menu position 1 starts, so the test builds
        // settings from the recorded intent.
        menu.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        BrowseSettingActivity settings = Robolectric.buildActivity(BrowseSettingActivity.class, started.intent).setup().get();
        settings.findViewById(R.id.ll_sort_by_publish).performClick();
        View window = settings.getWindow().getDecorView();   // the back key, as a device sends it
        // A full press of down then up is sent, because the back key takes effect when the key is
        // released.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        // Passes the settings screen's result code and data back to main, as the system would on
        // return.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // by publish time: the one of 10 hours ago comes first
        assertTrue(waitFor(() -> newer.equals(firstBelow(main, newest, replied, newer)), 10000));
    }

    @Test
    public void historyListsOpenedThreadsNewestFirst() {
        // Thread 1007 is opened again last, so it must lead the history and must be listed only
        // once.
        ReadThreadTest.openThread(1007);
        ReadThreadTest.openThread(1006);
        ReadThreadTest.openThread(1007);
        HistoryActivity activity = TestSupport.open(HistoryActivity.class, null);
        ListView list = activity.findViewById(R.id.lv_post_history);
        assertTrue(waitFor(() -> list.getChildCount() >= 3, 5000));
        String texts = TestSupport.texts(list);
        int first = texts.indexOf("求一个靠谱的固定队");
        int second = texts.indexOf("今天终于通关了寒冰洞窟");
        assertTrue(texts, first >= 0 && second > first);
        // Equal first and last positions show that the thread opened twice appears just once.
        assertEquals(first, texts.lastIndexOf("求一个靠谱的固定队"));
    }
}
