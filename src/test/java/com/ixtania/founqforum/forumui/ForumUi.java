package com.ixtania.founqforum.forumui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.User;
import com.obvator.sdk.login.AuthManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import model.AuthToken;

/** What the forum screens' tests share: a logged-in seed user, opening a screen, its list. */
final class ForumUi {

    private ForumUi() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The seed user as the login leaves it: the app's User and the SDK's token. */
    static void login(int uid, String nickname) {
        TestSupport.login(uid, nickname);
    }

    /** The storage and camera permissions the picker and the photo saving ask for, granted. */
    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /** Forgets the SDK token that login set (it lives in a static, beyond one test's app). */
    static void logout() {
        sdkToken(null);
    }

    /** The SDK's signed-in token as its login leaves it (a private field: no setter is public). */
    private static void sdkToken(AuthToken token) {
        try {
            Field field = AuthManager.class.getDeclaredField("token");
            field.setAccessible(true);
            field.set(AuthManager.getInstance(), token);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(app(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static boolean toastShown(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Runs the main looper, with its clock moving on so that layout passes (frames) run too, until
     * the condition holds or the time is up (HTTP answers come from worker threads).
     */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Scrolls the list to its last row, as a user's swipe up does (this asks for the next page). */
    static void scrollToEnd(ListView list) {
        list.setSelection(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The stand-in server's answer to a read, as the app would get it ("data" of the envelope). */
    static JSONObject api(String pathAndQuery) {
        try (InputStream in = new URL("http://api.sns.forum.example" + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper for that much real time, so that answers still on their way arrive. */
    static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** Lets the main looper run for that much of its clock (frames and delayed posts included). */
    static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
