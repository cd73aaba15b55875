/*
 * Collects Releasable objects on the main thread and calls release on each in a task posted to the
 * main looper, so releases run after the current message finishes. register posts that task only
 * when the pending set goes from empty to one item, and unregister drops an item before its
 * release runs. register and unregister both assert they are on the main thread.
 */
package release;

import android.os.Handler;
import android.os.Looper;

import com.facebook.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ReleaseManager {


    public interface Releasable {

        public void release();

    }

    private static ReleaseManager instance;

    /**
     * Lazily creates a shared instance; the constructor is public too, so other instances with
     * their own sets can exist.
     */
    public static synchronized ReleaseManager getInstance() {
        if (instance == null) {
            instance = new ReleaseManager();
        }
        return instance;
    }

    private final Set<Releasable> releasables = new HashSet<Releasable>();

    private final Handler handler;

    public ReleaseManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    private final Runnable releaseTask = new Runnable() {

        @Override
        public void run() {
            assertMainThread();
            // Iterates a copy so release callbacks can register or unregister without a
            // ConcurrentModificationException on the set.
            for (Iterator<Releasable> iterator = new ArrayList<Releasable>(releasables).iterator(); iterator.hasNext(); ) {
                Releasable releasable = iterator.next();
                // remove returns false for an item unregistered by an earlier release in this
                // batch, so that item is skipped.
                if (releasables.remove(releasable)) {
                    releasable.release();
                }
            }
            // Removing each item empties the set again, so the next register posts a fresh task;
            // items registered during the batch get a task of their own.
            if (!releasables.isEmpty()) {
                handler.post(releaseTask);
            }
        }
    };

    public void register(Releasable releasable) {
        assertMainThread();
        // A duplicate registration changes nothing and posts no task.
        if (!releasables.add(releasable)) {
            return;
        }
        // the release task is posted once for the first pending item
        if (releasables.size() == 1) {
            handler.post(releaseTask);
        }
    }

    public void unregister(Releasable releasable) {
        assertMainThread();
        releasables.remove(releasable);
    }

    private static void assertMainThread() {
        // Throws IllegalStateException when called off the main thread.
        Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread());
    }

}
