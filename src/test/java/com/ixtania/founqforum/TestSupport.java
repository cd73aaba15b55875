package com.ixtania.founqforum;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.MainActivity;
import com.obvator.sdk.login.AuthManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.UserPrefs;
import forumserver.ForumServer;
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
        resetSdk();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Empties the login SDK's singleton (static, so kept between tests in one JVM), as a new process starts it. */
    public static void resetSdk() {
        try {
            Field instance = AuthManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in forum server on port 80, started before each test and stopped after it (a JUnit rule). */
    public static final class Server extends ExternalResource {
        private ForumServer server;

        @Override
        protected void before() {
            server = ForumServer.start(80);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** A seed user as the login leaves it: the app's User and the login SDK's stored token. */
    public static void login(int uid, String nickname) {
        User user = new User();
        user.setUid(uid);
        user.setNickname(nickname);
        user.setToken("tok-" + uid);
        UserPrefs.saveUser(RuntimeEnvironment.getApplication(), user);
        sdkToken(token(uid));
    }

    /** The login SDK's token for a seed user, as its sign-in leaves it (valid for an hour). */
    public static AuthToken token(int uid) {
        long later = System.currentTimeMillis() + 3600000L;
        return AuthToken.create(String.valueOf(uid), 1, "tok-" + uid, later, "refresh-" + uid, later);
    }

    /** Stores the login SDK's token as its sign-in does (a private method: no setter is public); null clears it. */
    public static void sdkToken(AuthToken token) {
        Context app = RuntimeEnvironment.getApplication();
        if (token == null) {
            AuthManager.getInstance().clearToken(app);
            return;
        }
        try {
            Method save = AuthManager.class.getDeclaredMethod("saveToken", AuthToken.class, Context.class);
            save.setAccessible(true);
            save.invoke(AuthManager.getInstance(), token, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a screen of the app with those extras (created, started, resumed). */
    public static <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }

    /** The list of the screen's pull-to-refresh list. */
    public static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The pull-to-refresh list of the screen's first fragment of that class (a pager's page). */
    public static ListView list(FragmentActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
            }
        }
        throw new AssertionError("no page " + page);
    }

    /** The row of the list (its shown child) that shows that text. */
    public static View rowOf(ListView list, String text) {
        View row = find(list, text, true);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** What the image picker asks for: storage and the camera, granted as the user would. */
    public static void grantPickerPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Presses the positive button of the (appcompat) confirm dialog on screen. */
    public static void confirm() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the latest toast has that text. */
    public static boolean toastShown(String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The stand-in server's answer to a read, as the app would get it ("data" of the envelope). */
    public static JSONObject api(String pathAndQuery) {
        return api(pathAndQuery, null);
    }

    /** The same, for a form POSTed there (as another user's app or the server's own pages would send it). */
    public static JSONObject api(String path, String form) {
        try {
            URLConnection connection = new URL("http://api.sns.forum.example" + path).openConnection();
            if (form != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A small PNG picture of that name in the app's cache folder (what the image picker hands back); its path. */
    public static String png(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with its clock moving on so that layout passes (frames) run too, until
     * the condition holds or the time is up (HTTP answers come from worker threads); returns the condition.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
