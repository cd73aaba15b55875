package com.ixtania.founqforum.forumui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.ixtania.founqforum.TestSupport;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the forum screens' tests share: logging out, a list's rows, the main looper's clock. */
final class ForumUi {

    private ForumUi() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the SDK token that login set (it lives in a static, beyond one test's app). */
    static void logout() {
        TestSupport.sdkToken(null);
    }

    static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Scrolls the list to its last row, as a user's swipe up does (this asks for the next page). */
    static void scrollToEnd(ListView list) {
        list.setSelection(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper for that much real time, so that answers still on their way arrive. */
    static void settle(long millis) {
        TestSupport.waitFor(() -> false, millis);
    }

    /** Lets the main looper run for that much of its clock (frames and delayed posts included). */
    static void frames(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
