/*
 * Robolectric tests that log in as user 10003 before each test, fill the feedback forms held by
 * fragments of FeedbackActivity and submit them. The result is then checked in
 * MyFeedbackActivity's lists, in FeedbackInfoActivity, or in the server's feedback API. The
 * helpers find a fragment's view by its class anywhere in the fragment tree, type into EditText
 * fields by id, and pick a proof image through ImagePickerProvider. After each test,
 * setPickedFiles is called with no files so that a picked image does not carry over. Refused
 * submits are checked one missing field at a time, each by its own toast.
 */
package com.ixtania.founqforum.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.ui.FeedbackActivity;
import com.ixtania.founqforum.ui.FeedbackInfoActivity;
import com.ixtania.founqforum.ui.MyFeedbackActivity;

import app.fragment.ForumFeedbackFragment2;
import app.fragment.GameBugFeedbackFragment;
import app.fragment.GameFeedbackFragment2;
import app.fragment.GamePayFeedbackFragment;
import app.fragment.SuggestionFeedbackFragment;
import imagepicker.ImagePickerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** The feedback forms with their checks and a picked image, my feedback lists and details. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        TestSupport.login(10003, "路人甲");
    }

    @After
    public void tearDown() {
        ImagePickerProvider.setPickedFiles();
    }

    /** The view of the first fragment of that class, also among child fragments. */
    private static View form(FragmentActivity activity, Class<? extends Fragment> cls) {
        // Throws an AssertionError naming the fragment class instead of returning null, so a
        // missing form fails right here rather than as a NullPointerException in a later
        // findViewById.
        View view = form(activity.getSupportFragmentManager(), cls);
        if (view == null) {
            throw new AssertionError("no " + cls.getSimpleName());
        }
        return view;
    }

    private static View form(FragmentManager manager, Class<? extends Fragment> cls) {
        // Depth-first search over the manager's fragments. A fragment of the class that has a view
        // is returned; otherwise its child fragments are searched before the next sibling. A
        // matching fragment whose view does not exist yet is passed over, but its children are
        // still searched.
        for (Fragment fragment : manager.getFragments()) {
            if (cls.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
            View inner = form(fragment.getChildFragmentManager(), cls);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fills the six fields shared by the game forms, and only the title and description vary.
     * Passing an empty description lets a test reach the missing-description check.
     */
    private static void fillGameFields(View form, String title, String text) {
        type(form, R.id.et_suggestion_server, "一区");
        type(form, R.id.et_suggestion_username, "13900000000");
        type(form, R.id.et_suggestion_nickname, "路人甲");
        type(form, R.id.et_suggestion_title, title);
        type(form, R.id.et_suggestion_text, text);
        type(form, R.id.et_suggestion_qq, "10003");
    }

    /**
     * Permissions are granted and the picked file is set before the proof view is tapped, because
     * the tap reads what the picker returns. The settle afterwards lets the picked image be
     * applied before the form is submitted.
     */
    private static void pickImage(View form) throws IOException {
        TestSupport.grantPickerPermissions();
        ImagePickerProvider.setPickedFiles(TestSupport.png("shot.png"));
        form.findViewById(R.id.sdv_proof).performClick();
        TestSupport.settle(200, 3000);
    }

    private static ListView listOf(FragmentActivity activity, Class<? extends Fragment> page) {
        // PullToRefreshListView wraps the actual ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) form(activity, page).findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    @Test
    public void bugReportWithImageIsListedAndOpens() throws IOException {
        FeedbackActivity activity = TestSupport.open(FeedbackActivity.class, null);
        View bug = form(activity, GameBugFeedbackFragment.class);
        fillGameFields(bug, "登录闪退", "点登录按钮后闪退");
        // Tapping the time row opens a DatePickerDialog; confirming it with its default date
        // supplies the occurrence time that the bug form requires.
        bug.findViewById(R.id.ll_time_container).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickImage(bug);
        bug.findViewById(R.id.btn_suggestion_submit).performClick();
        assertTrue(TestSupport.toastShown("反馈成功！"));

        MyFeedbackActivity mine = TestSupport.open(MyFeedbackActivity.class, null);
        ListView games = listOf(mine, GameFeedbackFragment2.class);
        assertTrue(UserUi.listHas(games, "登录闪退"));
        // The wait ensures that a row showing the title has been drawn before rowOf looks it up
        // and clicks it.
        assertTrue(TestSupport.waitFor(() -> TestSupport.find(games, "登录闪退", true) != null, 10000));
        View row = TestSupport.rowOf(games, "登录闪退");
        row.performClick();
        // The row click starts FeedbackInfoActivity, and its extras are handed on unchanged to
        // open the detail screen.
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(FeedbackInfoActivity.class.getName(), opened.getComponent().getClassName());

        FeedbackInfoActivity info = TestSupport.open(FeedbackInfoActivity.class, opened.getExtras());
        assertTrue(UserUi.shows(info, "点登录按钮后闪退"));
        assertTrue(UserUi.shows(info, "区服：一区"));
        // One image child matches the single file that pickImage supplied.
        assertEquals(1, ((LinearLayout) info.findViewById(R.id.ll_feedback_img)).getChildCount());
    }

    @Test
    public void communitySuggestionIsListed() {
        FeedbackActivity activity = TestSupport.open(FeedbackActivity.class, null);
        // tv_tab_2 switches FeedbackActivity to the community suggestion form.
        UserUi.click(activity, "tv_tab_2");
        View suggestion = form(activity, SuggestionFeedbackFragment.class);
        type(suggestion, R.id.et_suggestion_title, "希望加夜间模式");
        type(suggestion, R.id.et_suggestion_text, "晚上看帖太亮了");
        suggestion.findViewById(R.id.btn_suggestion_submit).performClick();
        assertTrue(TestSupport.toastShown("反馈成功！"));

        MyFeedbackActivity mine = TestSupport.open(MyFeedbackActivity.class, null);
        UserUi.click(mine, "tv_tab_2");
        assertTrue(UserUi.listHas(listOf(mine, ForumFeedbackFragment2.class), "希望加夜间模式"));
    }

    @Test
    public void formsRefuseMissingFields() throws IOException {
        FeedbackActivity activity = TestSupport.open(FeedbackActivity.class, null);
        View bug = form(activity, GameBugFeedbackFragment.class);
        // With both the description and the time missing, the description is refused first; only
        // after it is typed does the missing time produce its toast.
        fillGameFields(bug, "登录闪退", "");
        bug.findViewById(R.id.btn_suggestion_submit).performClick();
        assertTrue(TestSupport.toastShown("请填写反馈描述"));
        type(bug, R.id.et_suggestion_text, "点登录按钮后闪退");
        bug.findViewById(R.id.btn_suggestion_submit).performClick();
        assertTrue(TestSupport.toastShown("请选择发生时间"));

        // The payment form needs a picture.
        ((View) TestSupport.find(activity.getWindow().getDecorView(), "充值问题", true).getParent()).performClick();
        TestSupport.idle();
        View pay = form(activity, GamePayFeedbackFragment.class);
        fillGameFields(pay, "充值未到账", "充值648没到账");
        pay.findViewById(R.id.btn_suggestion_submit).performClick();
        // Every text field is filled, so the refusal comes from the missing picture alone.
        assertTrue(TestSupport.toastShown("请添加图片"));

        UserUi.click(activity, "tv_tab_2");
        View suggestion = form(activity, SuggestionFeedbackFragment.class);
        type(suggestion, R.id.et_suggestion_text, "晚上看帖太亮了");
        suggestion.findViewById(R.id.btn_suggestion_submit).performClick();
        assertTrue(TestSupport.toastShown("请填写标题"));
        // The server's feedback list queried with type=2 must not contain the refused payment
        // title, so that form was never sent.
        assertTrue(TestSupport.api("/system/feedback?type=2&length=15&token=tok-10003").toJSONString().indexOf("充值未到账") < 0);
    }
}
