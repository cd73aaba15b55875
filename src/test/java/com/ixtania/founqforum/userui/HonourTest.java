/*
 * Logs in as user 10001, opens AppellationActivity and taps the use button on the same honour row
 * twice, reading the worn honour id from the server profile after each tap. The first tap must
 * make the id 2 and the list show the take-off label; the second tap must make it 0.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.AppellationActivity;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wearing one of my honour titles and taking it off. */
@RunWith(RobolectricTestRunner.class)
public class HonourTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10001, "阿青");
    }

    private static int worn() {
        // Reads honor_id from the honor_label_used object in user 10001's profile as returned by
        // UserUi.me.
        return UserUi.me(10001).getJSONObject("honor_label_used").getIntValue("honor_id");
    }

    /** Taps the button of my honour row with that name; the rows redraw after the answer. */
    private static void tapButtonOf(ListView mine, String name) {
        View row = TestSupport.rowOf(mine, name);
        row.findViewById(R.id.tv_use).performClick();
        TestSupport.idle();
    }

    @Test
    public void honourIsWornThenTakenOff() {
        AppellationActivity activity = TestSupport.open(AppellationActivity.class, null);
        ListView mine = activity.findViewById(R.id.lv_available_appellation);
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(mine).contains("热心玩家"), 10000));

        tapButtonOf(mine, "热心玩家");
        assertTrue(TestSupport.waitFor(() -> worn() == 2, 10000));
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(mine).contains("卸下"), 10000));

        // The same button on the same row now takes the honour off, so it toggles rather than only
        // wearing.
        tapButtonOf(mine, "热心玩家");
        assertTrue(TestSupport.waitFor(() -> worn() == 0, 10000));
    }
}
