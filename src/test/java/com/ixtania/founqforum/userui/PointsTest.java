/*
 * Logs in as user 10003 and reads points from the server profile before and after a sign-in and a
 * newbie mission claim. The sign-in test signs a second time and expects the points to stay the
 * same. The last test logs in as user 10001, checks the total shown on the points screen and opens
 * the points log.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.NewbieMissionActivity;
import com.ixtania.founqforum.ui.PointActivity;
import com.ixtania.founqforum.ui.PointInfoActivity;
import com.ixtania.founqforum.ui.SignActivity;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's sign-in (once a day), claiming a newbie mission, my points and their log. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10003, "路人甲");
    }

    private static int points() {
        return UserUi.me(10003).getIntValue("point");
    }

    @Test
    public void signInOnceADayRaisesPoints() {
        int before = points();
        SignActivity activity = TestSupport.open(SignActivity.class, null);
        Button sign = activity.findViewById(R.id.btn_sign);
        TestSupport.settle(200, 5000);
        UserUi.click(activity, "btn_sign");
        // A button text that starts with the consecutive sign-in prefix marks a successful
        // sign-in, and only then are the points read again.
        assertTrue(TestSupport.waitFor(() -> sign.getText().toString().startsWith("已连续签到"), 10000));
        int after = points();
        assertTrue(after > before);

        // A second sign-in today is refused by the server and gives nothing.
        UserUi.click(activity, "btn_sign");
        // The refused second sign-in changes no text, so a fixed settle comes before the points
        // are compared.
        TestSupport.settle(300, 5000);
        assertEquals(after, points());
    }

    @Test
    public void claimedMissionRaisesPoints() {
        int before = points();
        NewbieMissionActivity activity = TestSupport.open(NewbieMissionActivity.class, null);
        ListView list = activity.findViewById(R.id.lv_mission_list);
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(list).contains("领取"), 10000));
        // rowOf takes the row showing the claim label, and the click goes to its card view.
        View row = TestSupport.rowOf(list, "领取");
        row.findViewById(R.id.cardview).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(list).contains("已领取"), 10000));
        // A claim must add exactly 10 points to the total read before the screen opened.
        assertEquals(before + 10, points());
    }

    @Test
    public void myPointsAndTheirLog() {
        // This login replaces user 10003 from setUp, so the screens show user 10001's points and
        // log.
        TestSupport.login(10001, "阿青");
        PointActivity points = TestSupport.open(PointActivity.class, null);
        assertTrue(UserUi.shows(points, "860"));
        PointInfoActivity activity = TestSupport.open(PointInfoActivity.class, null);
        assertTrue(TestSupport.waitFor(() -> TestSupport.texts(TestSupport.list(activity)).contains("发表主题"), 10000));
    }
}
