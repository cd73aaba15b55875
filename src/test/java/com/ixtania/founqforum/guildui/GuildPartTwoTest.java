/*
 * Exercises member management, join requests, the honour mall and the prosperity log from the
 * guild tab under Robolectric with a paused looper. Each test logs a seed user in through GuildUi,
 * opens screens by clicking an entry and building the activity it started, and finds rows or
 * bottom-sheet buttons to act on. One test may log in more than once; guildTab then sets the SDK
 * token for the newest login. The @After logout clears that token so the next test starts logged
 * out. A new Server object comes with each test instance.
 */
package com.ixtania.founqforum.guildui;

import static com.ixtania.founqforum.guildui.GuildUi.clickInDialog;
import static com.ixtania.founqforum.guildui.GuildUi.guildTab;
import static com.ixtania.founqforum.TestSupport.list;
import static com.ixtania.founqforum.guildui.GuildUi.listTexts;
import static com.ixtania.founqforum.guildui.GuildUi.login;
import static com.ixtania.founqforum.guildui.GuildUi.open;
import static com.ixtania.founqforum.guildui.GuildUi.row;
import static com.ixtania.founqforum.guildui.GuildUi.showsText;
import static com.ixtania.founqforum.TestSupport.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.GiftInfoActivity;
import com.ixtania.founqforum.ui.GuildActiveActivity;
import com.ixtania.founqforum.ui.GuildMemberActivity;
import com.ixtania.founqforum.ui.GuildMemberAuditActivity;
import com.ixtania.founqforum.ui.HonorMallActivity;
import com.ixtania.founqforum.ui.MainActivity;
import com.ixtania.founqforum.ui.MyGuildActivity;
import com.ixtania.founqforum.ui.ProsperityLogActivity;
import com.ixtania.founqforum.ui.ShopExchangeActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Guilds, part two, from the guild tab against the stand-in server: members and join requests,
 * prosperity, the honour mall and its record, and who may manage whom.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuildPartTwoTest {
    /**
     * A new Server object for each test, since JUnit makes a new instance of the class per test
     * method.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @After
    public void logOut() {
        // Clears the SDK token after every test, pass or fail.
        GuildUi.logout();
    }

    @Test
    public void leaderPromotesKicksApprovesAndRefuses() {
        // 10001 leads the guild, so every manage icon and audit action below is open to this user.
        login(10001, "阿青");
        MainActivity main = guildTab();
        GuildMemberActivity members = open(main, "ll_guild_members_list", GuildMemberActivity.class);
        assertTrue(showsText(members, "小鱼"));
        // Searching "墨" must both show 墨染 and drop 小鱼, so a stale full list does not pass.
        GuildUi.search((EditText) members.findViewById(R.id.et_member_search), "墨");
        assertTrue(TestSupport.waitFor(() -> listTexts(list(members)).contains("墨染")
                && !listTexts(list(members)).contains("小鱼"), 10000));
        // An empty search brings the full member list back, which the promote and kick steps need.
        GuildUi.search((EditText) members.findViewById(R.id.et_member_search), "");
        assertTrue(showsText(members, "小鱼"));
        row(list(members), "小白").findViewById(R.id.iv_guild_manage).performClick();
        // Duty button 3 is the change checked here; the toast is the only result asserted for it.
        clickInDialog(R.id.btn_guild_regrade_3);
        assertTrue(toastShown("职责变更成功！"));
        row(list(members), "小鱼").findViewById(R.id.iv_guild_manage).performClick();
        clickInDialog(R.id.btn_guild_regrade_kick);
        assertTrue(toastShown("踢出成功！"));
        // The kicked member must leave the open list without reopening the screen.
        assertTrue(TestSupport.waitFor(() -> !listTexts(list(members)).contains("小鱼"), 10000));

        // The id name is used as spelled in the layout.
        GuildMemberAuditActivity audit = open(main, "ll_guild_appication", GuildMemberAuditActivity.class);
        assertTrue(showsText(audit, "阿木"));
        // btn_yes approves one request and, below, btn_no refuses the other.
        row(list(audit), "星河").findViewById(R.id.iv_guild_member_option).performClick();
        clickInDialog(R.id.btn_yes);
        assertTrue(toastShown("操作成功！"));
        row(list(audit), "阿木").findViewById(R.id.iv_guild_member_option).performClick();
        clickInDialog(R.id.btn_no);
        // Approved and refused requests both leave the audit list.
        assertTrue(TestSupport.waitFor(() -> !listTexts(list(audit)).contains("阿木")
                && !listTexts(list(audit)).contains("星河"), 10000));

        // A new member screen from a new guild tab shows the net result: the approved applicant
        // joined, and the refused and kicked users are absent.
        GuildMemberActivity after = open(guildTab(), "ll_guild_members_list", GuildMemberActivity.class);
        assertTrue(showsText(after, "星河"));
        assertFalse(listTexts(list(after)).contains("阿木"));
        assertFalse(listTexts(list(after)).contains("小鱼"));
    }

    @Test
    public void onlyHigherRanksManageAndOnlyWithLowerDuties() {
        // 10002 is a plain member, so no manage icon is shown, checked here on 小鱼's row.
        login(10002, "小白");
        GuildMemberActivity asMember = open(guildTab(), "ll_guild_members_list", GuildMemberActivity.class);
        assertTrue(showsText(asMember, "小鱼"));
        assertEquals(View.GONE, row(list(asMember), "小鱼").findViewById(R.id.iv_guild_manage).getVisibility());

        // Logging in again with no logout between; guildTab sets the token of this newest login.
        login(10004, "墨染");
        GuildMemberActivity asVice = open(guildTab(), "ll_guild_members_list", GuildMemberActivity.class);
        assertTrue(showsText(asVice, "小鱼"));
        // The vice cannot manage the leader, whose row hides the icon.
        assertEquals(View.GONE, row(list(asVice), "阿青").findViewById(R.id.iv_guild_manage).getVisibility());
        // The vice may manage 小鱼, whose row keeps the icon, so the sheet opens.
        row(list(asVice), "小鱼").findViewById(R.id.iv_guild_manage).performClick();
        // Idles so the bottom sheet is shown before the latest dialog is read.
        TestSupport.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Buttons 1, 2 and 4 are hidden for this user; only duty button 3 and kick stay visible.
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_guild_regrade_1).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_guild_regrade_2).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_guild_regrade_3).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_guild_regrade_4).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_guild_regrade_kick).getVisibility());
    }

    @Test
    public void mallGiftsExchangeRecordAndProsperityLog() {
        login(10001, "阿青");
        MainActivity main = guildTab();
        HonorMallActivity mall = open(main, "ll_guild_mall", HonorMallActivity.class);
        assertTrue(showsText(mall, "经验药水礼盒"));
        // Waits for this number on the mall page as well as the item name.
        assertTrue(showsText(mall, "2600"));
        mall.findViewById(R.id.tv_tab_2).performClick();
        assertTrue(showsText(mall, "公会2级礼包"));
        ((View) TestSupport.find(mall.getWindow().getDecorView(), "公会2级礼包", true).getParent()).performClick();
        GiftInfoActivity gift = GuildUi.next(GiftInfoActivity.class);
        // The result of this wait is not asserted; if the button never enables, the click does
        // nothing and the toast check fails.
        TestSupport.waitFor(() -> gift.findViewById(R.id.btn_receive).isEnabled(), 10000);
        gift.findViewById(R.id.btn_receive).performClick();
        assertTrue(toastShown("领取成功"));

        // Back on tab 1, where the exchange record entry is clicked.
        mall.findViewById(R.id.tv_tab_1).performClick();
        mall.findViewById(R.id.tv_shop_exchange_list).performClick();
        ShopExchangeActivity record = GuildUi.next(ShopExchangeActivity.class);
        assertTrue(showsText(record, "经验药水礼盒"));
        // The record shows an exchange of 经验药水礼盒 at -300, which this test does not make itself.
        assertTrue(showsText(record, "-300"));

        MyGuildActivity guild = open(main, "ll_guild_my", MyGuildActivity.class);
        assertTrue(showsText(guild, "青云阁"));
        // The prosperity log opens from the guild screen, not from the main screen.
        ProsperityLogActivity log = open(guild, "ll_guild_prosperity_log", ProsperityLogActivity.class);
        assertTrue(showsText(log, "兑换经验药水礼盒"));
        // The same -300 appears in the log as in the exchange record.
        assertTrue(showsText(log, "-300"));

        // The activities entry is opened from the main screen, which stays usable after the other
        // screens.
        GuildActiveActivity activities = open(main, "ll_guild_act", GuildActiveActivity.class);
        assertTrue(showsText(activities, "今天终于通关了寒冰洞窟"));
    }
}
