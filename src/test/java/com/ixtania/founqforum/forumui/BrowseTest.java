package com.ixtania.founqforum.forumui;

import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.BrowseSettingActivity;
import com.ixtania.founqforum.ui.HistoryActivity;

import app.util.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the sort order setting, read back; the history of opened threads, newest first. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void sortOrderIsSavedAndShown() {
        BrowseSettingActivity activity = TestSupport.open(BrowseSettingActivity.class, null);
        activity.findViewById(R.id.ll_sort_by_publish).performClick();
        assertEquals(2, AppPrefs.getBrowseConfig(ForumUi.app()).getSort());

        BrowseSettingActivity again = TestSupport.open(BrowseSettingActivity.class, null);
        assertTrue(again.findViewById(R.id.iv_selecter_2).isShown());
        assertTrue(!again.findViewById(R.id.iv_selecter_1).isShown());
    }

    @Test
    public void historyListsOpenedThreadsNewestFirst() {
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
        assertEquals(first, texts.lastIndexOf("求一个靠谱的固定队"));
    }
}
