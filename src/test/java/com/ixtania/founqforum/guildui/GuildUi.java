package com.ixtania.founqforum.guildui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** What the guild screens' tests share: a logged-in seed user, the guild tab, the screens it opens. */
final class GuildUi {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();
    private static int loggedIn;

    private GuildUi() {
    }

    /** The seed user as the login leaves it: the app's User (the SDK's token follows at the start). */
    static void login(int uid, String nickname) {
        TestSupport.login(uid, nickname);
        loggedIn = uid;
    }

    /** Forgets the SDK token (a static, beyond one test's app), so later tests start logged out. */
    static void logout() {
        loggedIn = 0;
        TestSupport.sdkToken(null);
    }

    /** The start, then the guild tab, until it shows the entries of the user's membership. */
    static MainActivity guildTab() {
        MainActivity main = TestSupport.startMain().get();
        TestSupport.sdkToken(loggedIn == 0 ? null : TestSupport.token(loggedIn)); // the start begins with a fresh SDK, as a new process does
        TestSupport.view(main, "rl_tabhost_guild").performClick();
        assertTrue("guild tab loaded", TestSupport.waitFor(() -> shown(main, "ll_guild_my") != shown(main, "ll_guild_join"), 10000));
        return main;
    }

    static boolean shown(Activity activity, String idName) {
        return TestSupport.find(activity.getWindow().getDecorView(), idName, false) != null;
    }

    /** Clicks the view with that id name and opens the screen it started. */
    static <T extends Activity> T open(Activity from, String idName, Class<T> cls) {
        TestSupport.view(from, idName).performClick();
        return next(cls);
    }

    /** Opens the screen the last action started, with that action's intent. */
    static <T extends Activity> T next(Class<T> cls) {
        assertTrue("a screen was started", TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication())
                .peekNextStartedActivity() != null, 10000));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        TestSupport.idle();
        return controller.get();
    }

    /** The screen comes back to the front (another screen on top of it was closed). */
    static void resume(Activity activity) {
        CONTROLLERS.get(activity).pause().resume();
        TestSupport.idle();
    }

    /** Waits until the screen shows that text somewhere (lists included). */
    static boolean showsText(Activity activity, String text) {
        return TestSupport.waitFor(() -> TestSupport.texts(laidOut(activity.getWindow().getDecorView())).contains(text), 10000);
    }

    /** The list row (a shown child of the list) that shows that text, once the list is still and has it. */
    static View row(ListView list, String text) {
        TestSupport.settle(500, 5000);   // a slow first load is sent twice (the refresh's listener call): both answers land first
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            laidOut(list.getRootView());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, 10000);
        if (found[0] == null) {
            throw new AssertionError("no row with " + text);
        }
        return found[0];
    }

    /** The list of the pager page on screen (a ranking page). */
    static ListView pageList(Activity activity) {
        View page = TestSupport.find(activity.getWindow().getDecorView(), "pull_refresh_list", false);
        return ((PullToRefreshListView) page).getRefreshableView();
    }

    /** The texts the list's rows show now. */
    static String listTexts(ListView list) {
        laidOut(list.getRootView());
        return TestSupport.texts(list);
    }

    /** Lays the window out at once (a list makes its rows only in a layout pass). */
    static View laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    /** Types into a field and presses Enter, as the search boxes expect, once the list is still. */
    static void search(EditText field, String text) {
        TestSupport.settle(500, 5000);   // a slow first load is sent twice (the refresh's listener call): both answers land first
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestSupport.idle();
    }

    /** Clicks a view of the bottom sheet (or dialog) on screen. */
    static void clickInDialog(int id) {
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        dialog.findViewById(id).performClick();
        TestSupport.idle();
    }
}
