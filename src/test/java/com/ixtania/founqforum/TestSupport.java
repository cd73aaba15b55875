package com.ixtania.founqforum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.MainActivity;
import com.obvator.sdk.login.AuthManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import app.util.UserPrefs;
import model.AuthToken;

/**
 * Shared by the tests and the console host: start the app as the launcher does, run the main
 * looper while HTTP answers come in from worker threads, and find shown views by id name or text.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * MainActivity created, started and resumed, as the launcher opens it in a new process: the
     * login SDK's singleton (static, so kept between tests in one JVM) starts empty.
     */
    public static ActivityController<MainActivity> startMain() {
        try {
            Field instance = AuthManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** A seed user as the login leaves it: the app's User and the login SDK's stored token. */
    public static void login(int uid, String nickname) {
        User user = new User();
        user.setUid(uid);
        user.setNickname(nickname);
        user.setToken("tok-" + uid);
        Context app = RuntimeEnvironment.getApplication();
        UserPrefs.saveUser(app, user);
        try {
            Method save = AuthManager.class.getDeclaredMethod("saveToken", AuthToken.class, Context.class);
            save.setAccessible(true);
            save.invoke(AuthManager.getInstance(), AuthToken.create(String.valueOf(uid), 1, "tok-" + uid,
                    System.currentTimeMillis() + 3600000L, "refresh-" + uid, System.currentTimeMillis() + 3600000L), app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(5);
        }
    }

    /** Runs the main looper until it has had nothing to do for quietMillis (at most maxMillis). */
    public static void settle(long quietMillis, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                idle();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quietMillis) {
                return;
            }
            sleep(5);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The id's entry name ("tv_title"), or null for a view without a named id. */
    public static String idName(View view) {
        if (view.getId() == View.NO_ID || (view.getId() & 0xff000000) == 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The first shown view under root whose id name or text equals key (depth first). */
    public static View find(View root, String key, boolean byText) {
        if (!root.isShown()) {
            return null;
        }
        if (byText ? root instanceof TextView && key.equals(((TextView) root).getText().toString())
                : key.equals(idName(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with that id name in the activity's window, or an AssertionError. */
    public static View view(Activity activity, String idName) {
        View view = find(activity.getWindow().getDecorView(), idName, false);
        if (view == null) {
            throw new AssertionError("no shown view " + idName);
        }
        return view;
    }

    /** All shown texts under root, one per line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collectTexts(root, out);
        return out.toString();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
