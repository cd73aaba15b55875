/*
 * Drives the guild screens end to end under Robolectric with a paused looper, so queued work runs
 * only when a helper idles or waits. Each test logs a seed user in with GuildUi.login, opens the
 * guild tab with guildTab, and moves between screens by clicking a view and then building the
 * activity that click started (open, or next). Screens opened earlier stay usable, so a test can
 * return to one, as the search test does with the guild list. The @After logout clears the SDK
 * token, which outlives one test's application, so every test begins logged out. The private
 * helpers fill the founding form and feed the image picker.
 */
package com.ixtania.founqforum.guildui;

import static com.ixtania.founqforum.guildui.GuildUi.guildTab;
import static com.ixtania.founqforum.TestSupport.confirm;
import static com.ixtania.founqforum.TestSupport.list;
import static com.ixtania.founqforum.guildui.GuildUi.listTexts;
import static com.ixtania.founqforum.guildui.GuildUi.login;
import static com.ixtania.founqforum.guildui.GuildUi.next;
import static com.ixtania.founqforum.guildui.GuildUi.open;
import static com.ixtania.founqforum.guildui.GuildUi.row;
import static com.ixtania.founqforum.guildui.GuildUi.search;
import static com.ixtania.founqforum.guildui.GuildUi.showsText;
import static com.ixtania.founqforum.TestSupport.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.ui.GuildBuiltActivity;
import com.ixtania.founqforum.ui.GuildEditDescriptionActivity;
import com.ixtania.founqforum.ui.GuildListActivity;
import com.ixtania.founqforum.ui.GuildRankActivity;
import com.ixtania.founqforum.ui.GuildWaitActivity;
import com.ixtania.founqforum.ui.MainActivity;
import com.ixtania.founqforum.ui.MyGuildActivity;
import com.ixtania.founqforum.ui.PublishPostActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import app.util.AppPrefs;
import imagepicker.ImagePickerProvider;

/**
 * Guilds, part one, from the guild tab against the stand-in server: the list, search and join,
 * founding a guild, my guild, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GuildPartOneTest {
    /**
     * JUnit builds a new instance of the class for each test method, so each test gets its own
     * Server object.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @After
    public void logOut() {
        // Runs after every test, passed or failed, so a token left by a failing test cannot log
        // the next test in.
        GuildUi.logout();
    }

    @Test
    public void searchAGuildJoinItFromTheRankingAndSeeItPending() {
        // User 10003 is used because open below must find and click the join entry, ll_guild_join,
        // on the guild tab.
        login(10003, "路人甲");
        MainActivity main = guildTab();
        GuildListActivity guilds = open(main, "ll_guild_join", GuildListActivity.class);
        assertTrue(showsText(guilds, "青云阁"));
        // Both halves of the wait matter: the match must appear and the unmatched guild must be
        // gone, so a list still showing the unfiltered rows does not pass.
        search((EditText) guilds.findViewById(R.id.et_guild_search), "风云");
        assertTrue(TestSupport.waitFor(() -> listTexts(list(guilds)).contains("风云会")
                && !listTexts(list(guilds)).contains("青云阁"), 10000));

        // Opened from the main screen, not from the guild list; the list screen stays alive and is
        // searched again below.
        GuildRankActivity rank = open(main, "ll_guild_rank", GuildRankActivity.class);
        assertTrue(showsText(rank, "风云会"));
        // Ranking rows sit in a pull-to-refresh list inside a pager page, so pageList finds that
        // list by id name rather than using TestSupport.list.
        row(GuildUi.pageList(rank), "风云会").findViewById(R.id.iv_guild_join).performClick();
        // The join asks for confirmation first; no request is made until confirm accepts it.
        confirm();
        assertTrue(toastShown("申请成功！"));

        // the list now knows the application: joining again only says it waits for the leader
        search((EditText) guilds.findViewById(R.id.et_guild_search), "风云");
        // The search above reloads the list, so the row is looked up only after the guild is shown
        // again.
        assertTrue(showsText(guilds, "风云会"));
        row(list(guilds), "风云会").findViewById(R.id.iv_guild_join).performClick();
        // Idles so the dialog is created and shown before the latest dialog is read.
        TestSupport.idle();
        // The text sits in android.R.id.message, the message view of a standard alert dialog; a
        // toast here would leave no dialog to read.
        assertEquals("您已申请该公会，正在等待会长审核", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void applyToFoundAGuildThenSeeItsStatus() throws IOException {
        login(10003, "路人甲");
        GuildBuiltActivity form = open(guildTab(), "ll_guild_build", GuildBuiltActivity.class);
        // The name holds non-digit characters, so it passes the digits-only name check that the
        // refusal test trips.
        fill(form, "星辰殿");
        pickLogoAndProof(form);
        form.findViewById(R.id.ibtn_submit).performClick();

        assertTrue(toastShown("公会信息提交成功，请耐心等待审核"));
        // next asserts that the started screen is the wait screen; a refused submit would start
        // nothing and fail the wait inside next.
        GuildWaitActivity wait = next(GuildWaitActivity.class);
        assertTrue(((TextView) wait.findViewById(R.id.tv_progress_text)).getText().toString().contains("正在处理中"));
        // the guild tab now opens the status, not an empty form
        open(guildTab(), "ll_guild_build", GuildWaitActivity.class);
    }

    @Test
    public void applicationRefusesAnEmptyRequiredFieldOrADigitsOnlyName() throws IOException {
        login(10003, "路人甲");
        GuildBuiltActivity form = open(guildTab(), "ll_guild_build", GuildBuiltActivity.class);
        // The name is digits only, but the first submit below is still refused for empty fields,
        // which shows the required-field check runs before the name check.
        fill(form, "12345");
        form.findViewById(R.id.ibtn_submit).performClick();
        assertTrue(toastShown("必填项不得为空！")); // no logo nor proof yet

        // With logo and proof picked, only the name is still wrong, so the second refusal can only
        // be the digits-only rule.
        pickLogoAndProof(form);
        form.findViewById(R.id.ibtn_submit).performClick();
        assertTrue(toastShown("公会名不得为纯数字！"));
        // open's next already took the intent that opened the form, so null here means neither
        // refused submit started any screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void myGuildThreadsSignInAndLeaderEdit() {
        // The leader of 青云阁, the one account whose description click is expected to open the
        // editor below.
        login(10001, "阿青");
        MyGuildActivity guild = open(guildTab(), "ll_guild_my", MyGuildActivity.class);
        assertTrue(showsText(guild, "青云阁"));
        assertTrue(showsText(guild, "青云阁新成员必读"));

        TextView sign = (TextView) guild.findViewById(R.id.btn_guild_sign);
        sign.performClick();
        // The label change is the only sign-in result checked; the wait covers the server round
        // trip.
        assertTrue(TestSupport.waitFor(() -> "已签到".equals(sign.getText().toString()), 10000));

        guild.findViewById(R.id.fbtn_new_post).performClick();
        // The floating button starts the publish screen, which next builds from that intent.
        PublishPostActivity post = next(PublishPostActivity.class);
        ((EditText) post.findViewById(R.id.et_post_title)).setText("周六公会战集合");
        ((EditText) post.findViewById(R.id.et_post_text)).setText("晚上八点驻地集合");
        post.findViewById(R.id.btn_send_post).performClick();
        assertTrue(toastShown("发送成功"));
        // The guild screen is paused and resumed, as returning from the publish screen would do;
        // the check below expects the new thread listed afterwards.
        GuildUi.resume(guild);
        assertTrue(showsText(guild, "周六公会战集合"));

        guild.findViewById(R.id.tv_guild_description).performClick();
        GuildEditDescriptionActivity edit = next(GuildEditDescriptionActivity.class);
        ((EditText) edit.findViewById(R.id.et_introduction_text)).setText("新的简介");
        edit.findViewById(R.id.btn_introduction_submit).performClick();
        assertTrue(toastShown("提交成功！"));
        // The editor is expected to close itself after a successful submit.
        assertTrue(edit.isFinishing());

        // the sign-in holds for the day, and the home shows the new description
        MyGuildActivity again = open(guildTab(), "ll_guild_my", MyGuildActivity.class);
        // A freshly built guild screen is checked, so the text comes from a new load, with the
        // label prefix followed by the new description.
        assertTrue(showsText(again, "公会简介：新的简介"));
        // Read from the new screen, not the old button, so the sign-in state must come back from a
        // new load.
        assertEquals("已签到", ((TextView) again.findViewById(R.id.btn_guild_sign)).getText().toString());
    }

    @Test
    public void featuredModeShowsOnlyTheGuildsFeaturedThreads() {
        login(10001, "阿青");
        // The browse config is read and written back in preferences before the guild screen is
        // created, so the screen sees mode 2 when it first loads its threads.
        BrowseConfig config = AppPrefs.getBrowseConfig(RuntimeEnvironment.getApplication());
        config.setMode(2);   // 精华帖, as the browse menu sets it
        AppPrefs.setBrowseConfig(RuntimeEnvironment.getApplication(), config);
        MyGuildActivity guild = open(guildTab(), "ll_guild_my", MyGuildActivity.class);
        // showsText waits for the load, so the absence check after it runs on a filled list rather
        // than an empty one.
        assertTrue(showsText(guild, "青云阁新成员必读"));
        assertFalse(listTexts(list(guild)).contains("本周公会任务安排"));
    }

    @Test
    public void aMemberLeavesAndTheLeaderDisbands() {
        // 10002 is a plain member, so the exit here is leaving, not disbanding.
        login(10002, "小白");
        MainActivity member = guildTab();
        TestSupport.view(member, "tv_guild_exit").performClick();
        // The exit asks for confirmation; btn_yes accepts it.
        GuildUi.clickInDialog(R.id.btn_yes);
        // Success shows as the tab swapping the membership entries for the join entry.
        assertTrue(TestSupport.waitFor(() -> GuildUi.shown(member, "ll_guild_join"), 10000));

        // A second login in the same test; guildTab builds a new main screen and sets the SDK
        // token for 10001.
        login(10001, "阿青");
        MainActivity leader = guildTab();
        TestSupport.view(leader, "tv_guild_exit").performClick();
        GuildUi.clickInDialog(R.id.btn_yes);
        assertTrue(TestSupport.waitFor(() -> GuildUi.shown(leader, "ll_guild_join"), 10000));
    }

    @Test
    public void onlyTheLeaderMayEditDescriptionAndNews() {
        // 10002 is a member but not the leader, so neither click below may open an editor.
        login(10002, "小白");
        MyGuildActivity guild = open(guildTab(), "ll_guild_my", MyGuildActivity.class);
        assertTrue(showsText(guild, "青云阁"));
        guild.findViewById(R.id.tv_guild_description).performClick();
        guild.findViewById(R.id.tv_guild_internal_news).performClick();
        // Idles once for both clicks, so any screen either of them started is queued before the
        // check.
        TestSupport.idle();
        // open's next already took the intent for the guild screen, so null means neither click
        // started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Writes each value into the field with the same index, so the two arrays must stay the same
     * length and in the same order.
     */
    private static void fill(GuildBuiltActivity form, String name) {
        int[] ids = {R.id.et_guild_name, R.id.et_guild_description, R.id.et_guild_qq, R.id.et_guild_wechat,
                R.id.et_guild_leader_realname, R.id.et_guild_id_card, R.id.et_guild_mobile};
        // The name comes first to pair with et_guild_name; the other values are the same for every
        // call.
        String[] values = {name, "新公会", "123456", "wx123", "张三", "110101199001011234", "13800000000"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** The user picks a logo and a first proof picture (the storage permission granted). */
    private static void pickLogoAndProof(GuildBuiltActivity form) throws IOException {
        // Permissions are granted before any picker click, so the clicks reach the picker.
        TestSupport.grantPickerPermissions();
        // The file is queued before the logo click, so the picker hands it back to that click.
        ImagePickerProvider.setPickedFiles(TestSupport.png("logo.png"));
        form.findViewById(R.id.sdv_guild_logo).performClick();
        TestSupport.idle();
        // The proof is queued the same way, then the sdv_proof view inside the first child of the
        // proof container is clicked.
        ImagePickerProvider.setPickedFiles(TestSupport.png("proof.png"));
        ((ViewGroup) form.findViewById(R.id.ll_proof_container)).getChildAt(0)
                .findViewById(R.id.sdv_proof).performClick();
        // Idles so the picked proof is in place before the caller submits.
        TestSupport.idle();
    }
}
