/*
 * Claims gift 201 as user 10003 and checks each claim both on screen and in the server's my-gift
 * list. One test follows the gift from the centre's list on to the my-codes tab; the other claims
 * twice.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.GiftInfoActivity;
import com.ixtania.founqforum.ui.RewardCenterActivity;

import app.fragment.GiftCodeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reward centre's gifts, claiming a code, my gift codes. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10003, "路人甲");
    }

    /**
     * Reads the server's answer rather than the screen, so the count is what the server holds.
     */
    private static int myCodesOf(String gift) {
        String list = TestSupport.api("/user/active-center/myGiftList?length=15&token=tok-10003").toJSONString();
        // The limit -1 keeps trailing empty parts: "a新手礼包b新手礼包" splits into a, b and "", giving 3
        // - 1 = 2, where the default limit would give 1.
        return list.split(gift, -1).length - 1;
    }

    @Test
    public void claimedGiftShowsInMyGiftCodes() {
        RewardCenterActivity centre = TestSupport.open(RewardCenterActivity.class, null);
        ListView gifts = centre.findViewById(R.id.lv_gift_activities_gift);
        assertTrue(UserUi.listHas(gifts, "新手礼包"));
        // listHas builds rows afresh from the adapter; this waits for the row in the ListView
        // itself, which rowOf then clicks.
        assertTrue(TestSupport.waitFor(() -> TestSupport.find(gifts, "新手礼包", true) != null, 10000));
        View row = TestSupport.rowOf(gifts, "新手礼包");
        row.performClick();
        // Under Robolectric the click only records the Intent, so the info screen is opened by
        // hand below.
        Intent opened = shadowOf(centre).getNextStartedActivity();
        assertEquals(GiftInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(201, opened.getIntExtra("gift_center_id", 0));

        GiftInfoActivity info = TestSupport.open(GiftInfoActivity.class, UserUi.extra("gift_center_id", 201));
        assertTrue(UserUi.shows(info, "金币×1000，强化石×5"));
        UserUi.click(info, "btn_receive");
        assertTrue(TestSupport.toastShown("领取成功"));
        assertTrue(UserUi.shows(info, "礼包码："));
        assertEquals(1, myCodesOf("新手礼包"));

        RewardCenterActivity again = TestSupport.open(RewardCenterActivity.class, null);
        UserUi.click(again, "tv_tab_2");
        assertTrue(UserUi.listHas(TestSupport.list(again, GiftCodeFragment.class), "新手礼包"));
    }

    @Test
    public void secondClaimGivesNoSecondCode() {
        GiftInfoActivity info = TestSupport.open(GiftInfoActivity.class, UserUi.extra("gift_center_id", 201));
        // "领取" is also part of "已领取", so this only waits for the loaded screen.
        assertTrue(UserUi.shows(info, "领取"));
        UserUi.click(info, "btn_receive");
        assertTrue(TestSupport.toastShown("领取成功"));
        UserUi.click(info, "btn_receive");
        // No toast is awaited after the second click, so this gives its request time before
        // counting.
        TestSupport.settle(300, 5000);
        assertEquals(1, myCodesOf("新手礼包"));

        GiftInfoActivity reopened = TestSupport.open(GiftInfoActivity.class, UserUi.extra("gift_center_id", 201));
        assertTrue(UserUi.shows(reopened, "已领取"));
    }
}
