/*
 * Each test drives a real loader through Recorder, which lists callbacks in the order they arrive.
 * Tests that need a signed-in user first save one with login. Answers come from worker threads, so
 * finished pumps the main looper until onFinish is recorded, and only then is anything checked.
 * The signature test instead recomputes the expected hash with its own md5 helper.
 */
package app.api2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserLevel;
import com.obvator.sdk.login.WebActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.forum.request.RequestCallback;
import app.util.EventHandler;
import app.util.SignUtils;
import app.util.UserPrefs;

/**
 * The rules every task rests on, through real tasks against the stand-in server: the request
 * signature, and the envelope (ok gives onSuccess with the parsed data, fail gives the server's
 * code and text, an answer that is not 200 gives onFailure(0, null), no network gives a toast and
 * onFailure(0, null)), each between onStart and onFinish; error 10003 leads to a new login.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEnvelopeTest {

    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    private Activity activity;

    /** Records what a task reports, in order. */
    static class Recorder<T> implements RequestCallback<T> {
        /**
         * Callback names in arrival order; code stays -1 and reason stays null unless onFailure
         * ran.
         */
        final List<String> calls = new ArrayList<>();
        T data;
        int code = -1;
        String reason;

        @Override public void onStart() { calls.add("start"); }
        @Override public void onFinish() { calls.add("finish"); }
        /**
         * Only the object is kept; uid and the extra values are ignored.
         */
        @Override public void onSuccess(int uid, T object, Object... others) { calls.add("success"); data = object; }
        @Override public void onFailure(int code, String reason) {
            calls.add("failure");
            this.code = code;
            this.reason = reason;
        }
    }

    @Before
    public void setUp() {
        // A created, started and resumed activity, used as the context and as the one that starts
        // the login page.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void login(int uid, String nickname, String token) {
        User user = new User();
        user.setUid(uid);
        user.setNickname(nickname);
        user.setToken(token);
        user.setUserLevel(new UserLevel(1, ""));
        UserPrefs.saveUser(activity, user);
    }

    /** Runs the main looper until the task reports onFinish (answers come from worker threads). */
    private static boolean finished(Recorder<?> rec) {
        // True once finish is seen and false after 10000 ms, so a lost callback fails the
        // assertTrue instead of hanging the test.
        return TestSupport.waitFor(() -> rec.calls.contains("finish"), 10000);
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // %032x keeps the leading zeros that BigInteger drops: a digest starting with byte 0x0a
        // still yields 32 hex digits, beginning with "0a".
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsSortedPairsTwiceHashedWithSalt() throws Exception {
        // The expected value hashes the inner hash's 32 hex digits plus the salt again, so
        // signParams must return lowercase hex.
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("A", "1");
        params.put("a1", "x");
        // case-insensitive sort of whole "k=v" strings: "a1=x" comes before "A=1" ('1' < '=')
        assertEquals(md5(md5("a1=x&A=1&b=2") + "YOUR_SIGN_SALT"), SignUtils.signParams(params));
    }

    @Test
    public void okAnswerGivesParsedData() {
        login(10001, "阿青", "tok-10001");
        Recorder<User> rec = new Recorder<>();
        new UserInfoLoader(activity, rec).start();
        assertTrue(finished(rec));
        // Success comes between start and finish, with no failure.
        assertEquals(List.of("start", "success", "finish"), rec.calls);
        assertEquals(10001, rec.data.getUid());
        assertEquals("阿青", rec.data.getNickname());
    }

    @Test
    public void answerOtherThan200GivesFailureZero() {
        Recorder<ObjectList<ThreadFull>> rec = new Recorder<>();
        // No list exists at this address, so the server answers with a status other than 200.
        new ThreadListRequest4(activity, rec).start("http://api.sns.forum.example/no/such/list", "1", "0", "15");
        assertTrue(finished(rec));
        assertEquals(List.of("start", "failure", "finish"), rec.calls);
        assertEquals(0, rec.code);
        // A non-200 answer carries no server text, so code is 0 and reason stays null.
        assertNull(rec.reason);
    }

    @Test
    public void noNetworkGivesToastAndStartFailureFinish() {
        login(10001, "阿青", "tok-10001");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        Recorder<User> rec = new Recorder<>();
        new UserInfoLoader(activity, rec).start();
        // Checked right after start, with no wait: without a network, all three callbacks happen
        // before start returns.
        assertEquals(List.of("start", "failure", "finish"), rec.calls);
        assertEquals(0, rec.code);
        // The toast text is the app's own no-network message.
        assertEquals("无网络,请连接网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failAnswerGivesServerCodeAndText10003LeadsToNewLogin() {
        // A token the server doesn't know produces the fail envelope with code 10003.
        login(10001, "阿青", "tok-unknown");
        Recorder<User> rec = new Recorder<>();
        new UserInfoLoader(activity, rec).start();
        assertTrue(finished(rec));
        assertEquals(List.of("start", "failure", "finish"), rec.calls);
        assertEquals(10003, rec.code);
        assertEquals("登录已过期，请重新登录", rec.reason);
        // what the app's callbacks do with a failure
        EventHandler.toastError(activity, rec.code, rec.reason);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // toastError with 10003 also removes the saved user and starts WebActivity, as the next
        // checks confirm.
        assertNull(UserPrefs.loadUser(activity));
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The next started activity must be the login page, matched by its component class name.
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(WebActivity.class, page).setup().get().onBackPressed();   // no login left pending
    }
}
