/*
 * Robolectric tests, run against a TestSupport.Server rule with the looper paused, that drive
 * MainActivity launch extras, PushAgent notification taps, EventHandler.openUrl and
 * EventHandler.toastError. They then read the screens these start from the shadow application's
 * queue of started intents. The helpers next and drainStarted share that queue: drainStarted
 * empties it so that starts left over from a launch or login are not taken for the screen under
 * test, and next idles first and then takes one intent. Each test asserts on the taken intent's
 * class name and extras, on the latest toast or dialog, or on text that must appear in a view tree
 * within a ten-second wait.
 */
package com.ixtania.founqforum.ui;

import static com.ixtania.founqforum.TestSupport.find;
import static com.ixtania.founqforum.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.util.AppPrefs;
import app.util.EventHandler;

/**
 * A tapped push or a push payload in MainActivity's launch extras opens its screen, in-app
 * smgfsq:// links open theirs by path, and EventHandler turns server error codes into toasts, a
 * re-login and the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushAndLinksTest {
    /**
     * Class name compared with the component of the intent started when a guest opens a link that
     * needs a signed-in user.
     */
    private static final String SIGN_IN = "com.obvator.sdk.login.WebActivity";
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** The SDK singleton is static: a sign-in left pending here must not block later tests' logins. */
    @After
    public void resetSdk() {
        TestSupport.resetSdk();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next started activity after those already taken (the start's own are skipped first). */
    private static Intent next() {
        // The queue is read only after TestSupport.idle, so starts posted to the paused looper by
        // the code under test have had a chance to run before getNextStartedActivity is asked.
        TestSupport.idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the empty loop body is enough to
     * drain the queue.
     */
    private static void drainStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // skip
        }
    }

    /**
     * kv holds alternating keys and values, all put as string extras; for example ("push_type",
     * "0", "thread_id", "1006") gives two extras, and an odd length throws on kv[i + 1]. setup()
     * runs the activity through create, start and resume, and the result is the first intent still
     * queued, or null.
     */
    private static Intent startWithPush(String... kv) {
        Intent launch = new Intent(app(), MainActivity.class);
        for (int i = 0; i < kv.length; i += 2) {
            launch.putExtra(kv[i], kv[i + 1]);
        }
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        return next();
    }

    @Test
    public void pushPayloadOpensItsThreadOrPage() {
        // push_type 0 must route to PostActivity, and the intent it produces is then used to build
        // that PostActivity, whose view tree must show the pushed thread's text.
        Intent thread = startWithPush("push_type", "0", "thread_id", "1006");
        assertEquals(PostActivity.class.getName(), thread.getComponent().getClassName());
        Activity post = Robolectric.buildActivity(PostActivity.class, thread).setup().get();
        assertTrue("the pushed thread", waitFor(() -> find(post.getWindow().getDecorView(), "今天终于通关了寒冰洞窟", true) != null, 10000));

        // push_type 1 routes to WebActivity, and webview_url must be passed on unchanged as a
        // string extra.
        Intent page = startWithPush("push_type", "1", "webview_url", "http://www.community.example/activity/anniversary");
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.community.example/activity/anniversary", page.getStringExtra("webview_url"));

        startWithPush("push_type", "0", "thread_id", "abc");
        assertNull("a non-numeric thread id opens nothing", next());
    }

    @Test
    public void tappedPushOpensItsThreadAndAnUnknownTypeNothing() {
        // A one-element array lets the lambda store the token, because a lambda may only capture
        // effectively final locals.
        String[] given = new String[1];
        PushAgent push = PushAgent.getInstance(app());
        push.register((ok, token) -> given[0] = token);
        TestSupport.idle();   // the push service answers the registrations
        // The token the registration callback received must equal the one AppPrefs holds, so
        // registering is expected to store that token.
        assertEquals("the device token the push service gave", given[0], AppPrefs.getDeviceToken(app()));

        // An unknown push_type of 7 must start nothing. A type 0 tap on the same thread must then
        // start PostActivity with thread_id passed as the string "1006", not as a number.
        push.tapNotification(Map.of("push_type", "7", "thread_id", "1006"), false);
        assertNull(next());
        push.tapNotification(Map.of("push_type", "0", "thread_id", "1006"), false);
        Intent thread = next();
        assertEquals(PostActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("1006", thread.getStringExtra("thread_id"));
    }

    @Test
    public void inAppLinksOpenTheirScreens() {
        MainActivity main = TestSupport.startMain().get();
        TestSupport.login(10001, "阿青");   // after the start, which resets the SDK
        View root = main.getWindow().getDecorView();
        // The queue is drained only after the home topic text shows, so the starts made by the
        // launch and the login are gone before the tile is clicked.
        assertTrue(waitFor(() -> find(root, "自助区", true) != null, 10000));
        drainStarted();

        // A home topic tile of the seed carries such a link.
        View tile = find(root, "自助区", true);
        // Climbs from the found text view until its parent is the topics container, which makes
        // the clicked view that container's direct child. If the text is not inside the container,
        // getParent eventually returns a non-View parent and the cast throws.
        while (((View) tile.getParent()).getId() != R.id.ll_home_topics_container) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        Intent topic = next();
        assertNotNull("the home topic's link opens a screen", topic);
        assertEquals(TopicPostActivity.class.getName(), topic.getComponent().getClassName());
        // The tile's link must deliver pid 2 as an int extra; 0 is the default that getIntExtra
        // returns if the extra is missing.
        assertEquals(2, topic.getIntExtra("pid", 0));

        // Links tapped in a post, by path (the raiders station and the thread are tested elsewhere).
        Map<String, Class<?>> routes = new LinkedHashMap<>();
        routes.put("/system/feedback/publish", FeedbackActivity.class);
        routes.put("/system/feedback", MyFeedbackActivity.class);
        routes.put("/active/center", RewardCenterActivity.class);
        routes.put("/buffet/area/more?pid=2", TopicPostActivity.class);
        routes.put("/sketch/group/more?pid=3", TopicPostActivity.class);
        // Only the two topic paths have a subject. For them the opened TopicPostActivity is built,
        // and its title must equal the subject while its view tree shows that topic's expected
        // thread title.
        Map<String, String> subjects = Map.of("/buffet/area/more?pid=2", "自助区", "/sketch/group/more?pid=3", "同人画集");
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            EventHandler.openUrl(main, "smgfsq://app" + route.getKey());
            Intent opened = next();
            assertNotNull(route.getKey(), opened);
            assertEquals(route.getKey(), route.getValue().getName(), opened.getComponent().getClassName());
            String subject = subjects.get(route.getKey());
            if (subject != null) {
                Activity screen = Robolectric.buildActivity(TopicPostActivity.class, opened).setup().get();
                TextView title = screen.findViewById(R.id.tv_title);
                // contentEquals compares the title's CharSequence without converting it. waitFor
                // retries the whole condition until both the title and the thread text appear or
                // ten seconds pass.
                assertTrue(route.getKey(), waitFor(() -> subject.contentEquals(title.getText())
                        && TestSupport.texts(screen.getWindow().getDecorView()).contains(
                        "自助区".equals(subject) ? "副本攻略：寒冰洞窟全流程" : "同人图：雪夜青云"), 10000));
            }
        }
    }

    @Test
    public void guestLinkAsksForLoginAndUnknownLinkIsRefused() {
        // No login happens here, so links are opened as a guest; drainStarted clears whatever the
        // launch itself started.
        MainActivity main = TestSupport.startMain().get();
        drainStarted();
        EventHandler.openUrl(main, "smgfsq://app/active/center");
        assertEquals(SIGN_IN, next().getComponent().getClassName());

        // An unknown path starts nothing and shows the invalid-link toast.
        EventHandler.openUrl(main, "smgfsq://app/guild/nowhere");
        assertNull(next());
        assertEquals("该链接不合法", ShadowToast.getTextOfLatestToast());

        // Resetting the toast record keeps the next assertion from passing on the toast left by
        // the previous link.
        ShadowToast.reset();
        // A known path that lacks its required parameter is refused in the same way as an unknown
        // path.
        EventHandler.openUrl(main, "smgfsq://app/forum/thread/show");   // no thread_id
        assertNull(next());
        assertEquals("该链接不合法", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorCodesShowTheirTexts() {
        MainActivity main = TestSupport.startMain().get();
        // Pairs of error code and expected toast. 4003 expects the server's own message, 10018 and
        // 10108 expect the same text, 11001 expects the re-login text, and 99999 expects the
        // generic fallback.
        String[][] cases = {
                {"4001", "签名错误"}, {"4003", "服务器原话"}, {"10018", "今日已签到"},
                {"10108", "今日已签到"}, {"11001", "登录过期，请重新登录"}, {"99999", "处理失败"},
        };
        for (String[] c : cases) {
            // Each case starts from a reset so that getTextOfLatestToast reflects only this call.
            ShadowToast.reset();
            EventHandler.toastError(main, Integer.parseInt(c[0]), "服务器原话");
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        // Code 0 and a null message must each show nothing; shownToastCount counts every toast
        // since the reset, so one assertion covers both calls.
        EventHandler.toastError(main, 0, "服务器原话");
        EventHandler.toastError(main, 4001, null);
        assertEquals("no code or no text: no toast", 0, ShadowToast.shownToastCount());
    }

    @Test
    public void updateCodeShowsTheUpdateDialog() {
        MainActivity main = TestSupport.startMain().get();
        drainStarted();
        // Code 4005 shows the server's message as a toast and also brings up the update dialog,
        // which is waited for because it may appear after the toast.
        EventHandler.toastError(main, 4005, "请更新到最新版本");
        assertEquals("请更新到最新版本", ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog body must be the update notes, with the lines joined by a newline.
        assertEquals("1. 新增公会战报名\n2. 修复寒冰洞窟卡死", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The positive button must start ACTION_VIEW on the download address, and it must also
        // send the action.exit broadcast; that broadcast is searched for among all broadcasts sent
        // so far.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent download = next();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://h5.sns.forum.example/download", download.getDataString());
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "action.exit".equals(i.getAction())));
    }
}
