/*
 * Runs the app as an interactive session. run restores the saved preferences, starts the main
 * activity, then handles input line by line until end of input, quit, or the last activity
 * closing. Each command's output ends with a lone "." line, after pending preference writes are
 * flushed and copied back so the next session keeps the same login. stack holds the activities,
 * and requests links pages started for a result to the ones that asked. settle runs the looper and
 * opens or closes activities after each command. Views are addressed by id name or quoted text
 * through windows, top dialog first.
 */
package com.ixtania.founqforum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.QueuedWork;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import imagepicker.ImagePickerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The console of the start command (./run): opens MainActivity under Robolectric and takes one
 * command a line on standard input. Not a test (its name doesn't end in Test); JUnitCore runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PageLoadShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ConsoleHost {
    /**
     * Controllers from the main activity at index 0 to the shown one at the end; once it is empty,
     * the app has closed and the loop stops.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each activity started for a result: the one that asked and its request code. */
    private final Map<Activity, Map.Entry<Activity, Integer>> requests = new HashMap<>();
    private PrintStream out;

    @Test
    public void run() throws Exception {
        // Writes straight to the standard output descriptor, in UTF-8 with autoflush, so each line
        // reaches the session's reader at once.
        out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        // Restored before the main activity starts, so the app reads the saved settings and login
        // on its first launch.
        copyPrefs(STATE, prefsDir());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(   // the user allows what the app asks for
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        stack.add(TestSupport.startMain());
        settle(1000, 10000);
        out.println("ready: " + top().getClass().getName() + " (commands: screen, click <id>|\"<text>\", item <id> <n>,"
                + " long <id>, span <id> [k], type <id> <text>, enter <id>, scroll <id> [n], pull <id>, back, menu <id>, web <url>, wait [s], shot <file.png>,"
                + " pick <files>, quit; <id>#n is the n-th shown view of that id)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops on end of input or once the stack is empty; blank lines and lines starting with #
        // are skipped and not echoed.
        for (String line; (line = in.readLine()) != null && !stack.isEmpty(); ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // At most three words, so the last one keeps its spaces; rest is the line after the
            // command word, e.g. "type et_msg hi there" gives w[1] et_msg and rest "et_msg hi
            // there".
            String[] words = line.split("\\s+", 3);
            if (words[0].equals("quit")) break;
            out.println("> " + line);
            try {
                command(words, line.substring(words[0].length()).trim());
            } catch (Throwable e) {
                // Walks to the innermost cause, which is printed beside the outer exception when
                // the two differ.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                out.println("error: " + e + (cause == e ? "" : " (cause: " + cause + ")"));
            }
            // The dot ends every command's output, errors included, so a reader knows when to send
            // the next line.
            out.println(".");
            // Finishes pending SharedPreferences apply() writes, so the files on disk are complete
            // before they are copied to STATE.
            QueuedWork.waitToFinish();
            copyPrefs(prefsDir(), STATE);
        }
        out.flush();
    }

    /** The app's stored settings and login, kept from one run of the start command to the next. */
    private static final File STATE = new File(System.getProperty("console.state", "target/console-state"));

    private static File prefsDir() {
        return new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
    }

    /**
     * Copies each file of from over its namesake in to; a missing from directory copies nothing,
     * and files found only in to are left in place.
     */
    private static void copyPrefs(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) return;
        to.mkdirs();
        for (File file : files) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Dispatches one command; screen and unknown words return at once, and every other command is
     * followed by settle and an ok line naming the top activity.
     */
    private void command(String[] w, String rest) throws Exception {
        switch (w[0]) {
            case "screen": screen(); return;
            case "click": tap(need(rest)); break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) need(w[1]);
                int n = Integer.parseInt(w[2]);
                // n is an adapter position turned into a child index: with the first visible row
                // at 5, item list 7 taps child 2.
                tap(list.getChildAt(n - list.getFirstVisiblePosition()));   // a row with its own listener takes the tap
                break;
            }
            case "long": {   // the press goes to the nearest view that takes long presses, as on a device
                // From this view the loop climbs parents until one accepts long presses or the
                // root is reached.
                View v = need(w[1]);
                while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                if (!v.isEnabled()) throw new IllegalStateException("refused: " + name(v) + " is disabled, a press does nothing");
                v.performLongClick();
                break;
            }
            case "scroll": {   // scrolls a list to item n (default: its last), a pager (or one inside) to page n, or a scroll view to y n (default: its end), as a swipe would
                View target = need(w[1]);
                // A pull-to-refresh wrapper is replaced by the view it wraps; the next loop then
                // descends through first children to the first list, pager or scroll view.
                if (target instanceof com.handmark.pulltorefresh.library.PullToRefreshBase) target = ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) target).getRefreshableView();
                while (target instanceof ViewGroup && !(target instanceof AdapterView || target instanceof androidx.viewpager.widget.ViewPager || target instanceof android.widget.ScrollView)) target = ((ViewGroup) target).getChildAt(0);
                // Without a number, the scroll view goes to its content's height, i.e. its end.
                if (target instanceof android.widget.ScrollView) target.scrollTo(0, w.length > 2 ? Integer.parseInt(w[2]) : ((ViewGroup) target).getChildAt(0).getHeight());
                // A pager always needs the page number in w[2].
                if (target instanceof androidx.viewpager.widget.ViewPager) ((androidx.viewpager.widget.ViewPager) target).setCurrentItem(Integer.parseInt(w[2]));
                AdapterView<?> list = target instanceof AdapterView ? (AdapterView<?>) target : null;
                // The default is the last item, count - 1: a list of 30 items goes to 29.
                if (list != null) list.setSelection(w.length > 2 ? Integer.parseInt(w[2]) : list.getCount() - 1);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the next frame lays it out
                break;
            }
            case "span": span((TextView) need(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
            case "pull": ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) need(w[1])).setRefreshing(true); break;   // a user's pull
            // The text is everything after the id, so "type et_msg hi there" sets "hi there".
            case "type": ((TextView) need(w[1])).setText(rest.substring(w[1].length()).trim()); break;
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP, so the key is pressed and then released.
            case "enter": for (int a = 0; a < 2; a++) need(w[1]).dispatchKeyEvent(new android.view.KeyEvent(a, android.view.KeyEvent.KEYCODE_ENTER)); break;
            case "back": back(); break;
            // The item is found by its id resource name in the top activity's package.
            case "menu": shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(w[1], "id", top().getPackageName())); break;
            case "web": web(rest); break;
            // The seconds become the limit in ms: wait 2.5 allows 2500, and with no number the
            // limit is 10000.
            case "wait": settle(1000, w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 10000); break;
            case "shot": shot(rest); break;
            // Hands these paths to ImagePickerProvider; with no paths it gets an empty array.
            case "pick": ImagePickerProvider.setPickedFiles(rest.isEmpty() ? new String[0] : rest.split("\\s+")); break;
            case "push": {   // a notification with that payload, tapped (--open: one that opens the app)
                Map<String, String> extras = new java.util.LinkedHashMap<>();
                // Each word with = splits at its first =, so a=b=c gives key a and value b=c;
                // other words, --open included, are skipped.
                for (String pair : rest.split("\\s+")) if (pair.contains("=")) extras.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                com.umeng.message.PushAgent.getInstance(top()).tapNotification(extras, rest.startsWith("--open"));
                break;
            }
            default: out.println("unknown command"); return;
        }
        settle(300, 5000);
        out.println(stack.isEmpty() ? "ok: the app closed" : "ok: " + top().getClass().getSimpleName());
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs the looper, opens activities the app started, and closes the ones that finished. */
    private void settle(long quiet, long max) {
        TestSupport.settle(quiet, max);
        animate();
        Application app = RuntimeEnvironment.getApplication();
        // Drains the intents the app started, opening each on top of the stack in turn.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            Class<? extends Activity> cls = appActivity(intent);
            // Intents with no component or an unknown class are only reported, never opened.
            if (cls == null) {
                out.println("started outside the app: " + intent);
                continue;
            }
            // The one below is paused before the new one is built and stopped after it, the
            // lifecycle order of a device; if building fails, it is resumed and the stack stays as
            // before.
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).pause();
            try {
                stack.add(Robolectric.buildActivity(cls, intent).setup());
            } catch (RuntimeException e) {
                below.resume();
                throw e;
            }
            below.stop();
            // Only a request code of 0 or more is remembered, so a result can go back when this
            // page closes.
            if (started.requestCode >= 0) requests.put(top(), Map.entry(below.get(), started.requestCode));
            out.println("opened " + cls.getSimpleName());
            TestSupport.settle(quiet, max);
        }
        // Walks from the top down, so removing index i doesn't shift the entries still to check.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i).pause().stop().destroy();
            out.println("closed " + activity.getClass().getSimpleName());
            // When the top closed, the one below is restarted, gets the result, then resumes in
            // the finally even if delivery throws.
            if (wasTop && i > 0) stack.get(i - 1).restart();
            try {   // hands the result back to the one that asked for it, with its request code
                Map.Entry<Activity, Integer> request = requests.remove(activity);
                // Skipped when the asker has since been destroyed.
                if (request != null && !request.getKey().isDestroyed()) shadowOf(request.getKey()).internalCallDispatchActivityResult(
                        null, request.getValue(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            } finally {
                if (wasTop && i > 0) stack.get(i - 1).resume();
            }
            TestSupport.settle(quiet, max);
        }
    }

    /** Draws frames while the window asks for them, so scrolls and page changes finish (at most 1 s). */
    private void animate() {
        // Bitmap.createBitmap rejects a zero width, so a window not yet laid out is skipped.
        if (stack.isEmpty()) return;
        View decor = top().getWindow().getDecorView();
        if (decor.getWidth() == 0) return;
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 20 frames 50 ms apart, which makes the 1 s limit, stopping early once nothing is
        // dirty.
        for (int frame = 0; frame < 20 && decor.isDirty(); frame++) {
            frameTime(decor);
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A frame's drawing time, as a device's frame sets it before drawing: view animations run on it. */
    private static void frameTime(View root) {
        // Sets, through reflection, the private drawing time that the root's views read while
        // drawing.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> appActivity(Intent intent) {
        try {
            return intent.getComponent() == null ? null
                    : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The shown windows, top one first: the top activity's open dialogs and popups, then the activity. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        List<View> decors = new ArrayList<>();
        // Activity windows are kept out, so only dialogs and popups are collected below.
        for (ActivityController<? extends Activity> c : stack) decors.add(c.get().getWindow().getDecorView());
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            // Only shown roots whose context leads back to the top activity count.
            if (root != null && root.isShown() && !decors.contains(root) && owner(root.getContext()) == top()) roots.add(root);
        }
        // Reversed so the last root listed comes first, and the top activity's own window goes
        // last.
        Collections.reverse(roots);
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The activity whose context a window was made with (a dialog's, a popup's), or null. */
    private static Activity owner(android.content.Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) context = ((android.content.ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The shown view with that id name or "text"; with #n after it, the n-th (from 0) of those on the screen. */
    private View find(String key) {
        // A one-element array, so every level of onScreen shares the same countdown.
        int[] skip = {0};
        // A #n suffix picks the n-th match: btn_ok#1 skips one match and returns the second.
        if (key.matches(".+#\\d+")) {
            skip[0] = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            key = key.substring(0, key.lastIndexOf('#'));
        }
        // Quoted keys match text; the length check keeps a lone quote as an id name.
        boolean byText = key.startsWith("\"") && key.endsWith("\"") && key.length() > 1;
        if (byText) key = key.substring(1, key.length() - 1);
        boolean first = skip[0] == 0;
        for (View root : windows()) {
            View view = onScreen(root, key, byText, skip);
            // The fallback search over the whole window is used only without #n, where no matches
            // need skipping.
            if (view == null && first) view = TestSupport.find(root, key, byText);
            if (view != null) return view;
        }
        return null;
    }

    /** As TestSupport.find, but only on the screen: not in a ViewPager's page beside the shown one; skips skip[0] matches. */
    private static View onScreen(View view, String key, boolean byText, int[] skip) {
        // Hidden or fully clipped views, and everything inside them, are passed over.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return null;
        // Each match counts skip down: with 1, the first match leaves 0 and is passed over, and
        // the second is returned.
        if ((byText ? view instanceof TextView && key.equals(((TextView) view).getText().toString())
                : key.equals(TestSupport.idName(view))) && skip[0]-- == 0) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) view).getChildAt(i), key, byText, skip);
            if (found != null) return found;
        }
        return null;
    }

    private View need(String key) {
        View view = find(key);
        if (view == null) throw new IllegalArgumentException("no shown view " + key);
        return view;
    }

    /** A finger's tap: the nearest view that takes touches gets it (none if it is disabled), else the list row it is in. */
    private static void tap(View view) {
        // Climbs from the view to the root; the first clickable or long-clickable view takes the
        // tap.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.isLongClickable()) {   // a row's own listener takes the tap, as on a device
                if (!v.isEnabled()) throw new IllegalStateException("refused: " + name(v) + " is disabled, a tap does nothing");
                v.performClick();
                return;
            }
            // A row reached first is clicked through its list; a Spinner is passed over and the
            // climb goes on.
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof android.widget.Spinner)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                // performItemClick is false when the list has no item listener.
                if (list.performItemClick(v, position, list.getItemIdAtPosition(position))) return;
                break;   // a list without an item listener does nothing with it
            }
        }
        throw new IllegalStateException("refused: " + name(view) + " is not clickable, nor is a view or list around it");
    }

    private static String name(View view) {
        String id = TestSupport.idName(view);
        return view.getClass().getSimpleName() + (id == null ? "" : " " + id);
    }

    /** The back key, down then up, to the top window: a dialog or popup, else the top activity. */
    private void back() {
        // Index 0 is the top window, so a dialog gets the key before its activity.
        View root = windows().get(0);
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** Touches the k-th (from 0) clickable span of a text, down then up at its first character, as a finger would. */
    private static void span(TextView view, int k) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // Sorted by start, so k counts spans from the beginning of the text.
        java.util.Arrays.sort(spans, java.util.Comparator.comparingInt(text::getSpanStart));
        if (k >= spans.length) throw new IllegalArgumentException(spans.length + " clickable spans in " + TestSupport.idName(view));
        android.text.Layout layout = view.getLayout();
        int start = text.getSpanStart(spans[k]), line = layout.getLineForOffset(start);
        // One pixel past the character's left edge, shifted by padding and scroll from layout to
        // view coordinates.
        float x = layout.getPrimaryHorizontal(start) + 1 + view.getTotalPaddingLeft() - view.getScrollX();
        // The vertical middle of the span's line.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // Down and up with the same time and point make a tap with no movement.
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /**
     * Acts as if the page navigated to url: the shown WebView's client gets a main-frame redirect
     * request, and the WebView loads the address only when there is no client or the client
     * declines. The platform's default request overload of shouldOverrideUrlLoading forwards to
     * the String one, which AuthDialog overrides.
     */
    private void web(String url) {
        WebView webView = null;
        for (View root : windows()) {
            webView = findWebView(root);
            if (webView != null) break;
        }
        if (webView == null) throw new IllegalArgumentException("no WebView shown");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        if (client == null || !client.shouldOverrideUrlLoading(webView, request)) {
            webView.loadUrl(url);
        }
    }

    private static WebView findWebView(View view) {
        // Depth-first, and the first shown WebView wins.
        if (view instanceof WebView && view.isShown()) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void screen() {
        out.println("activity: " + top().getClass().getName());
        for (View root : windows()) {
            // The activity's window is marked [window], and every other root [dialog], popups
            // included.
            out.println(root == top().getWindow().getDecorView() ? "[window]" : "[dialog]");
            describe(root, 1);
        }
        // The latest toast of the session, which may come from an earlier command.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        out.println("toast: " + (toast == null ? "" : toast));
    }

    private void describe(View view, int depth) {
        // A WebView is listed even with no visible area; any other view that is hidden or clipped
        // is left out along with its children.
        if (!view.isShown() || !(view instanceof WebView) && !view.getGlobalVisibleRect(new android.graphics.Rect())) return;   // a WebView has no size here
        String id = TestSupport.idName(view);
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Newlines appear as \n, so each view stays on one line.
            if (text.length() > 0) line.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
            else if (view instanceof EditText && ((EditText) view).getHint() != null) line.append(" hint \"").append(((EditText) view).getHint()).append('"');
        }
        if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        if (!view.isEnabled()) line.append(" disabled");
        if (view instanceof WebView) line.append(" url ").append(((WebView) view).getUrl()).append(" title \"").append(((WebView) view).getTitle())
                .append("\" text \"").append(((PageLoadShadow) org.robolectric.shadow.api.Shadow.extract(view)).getText()).append('"');
        String indent = "  ".repeat(depth);
        // A list prints its item count and one line per visible row, numbered by adapter position;
        // rows are not described further.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            out.println(indent + (id == null ? "" : id + " ") + view.getClass().getSimpleName() + " (" + list.getCount() + " items)");
            for (int i = 0; i < list.getChildCount(); i++) {
                if (!list.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect())) continue;
                String texts = TestSupport.texts(list.getChildAt(i)).trim().replace("\n", " | ");
                out.println(indent + "  [" + (list.getFirstVisiblePosition() + i) + "] " + texts);
            }
            return;
        }
        // A view with neither id nor text isn't printed, and its children keep its depth.
        boolean named = id != null || line.length() > 0;
        if (named) {
            out.println(indent + (id == null ? "" : id + " ") + view.getClass().getSimpleName() + line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), named ? depth + 1 : depth);
        }
    }

    private void shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int pass = 0; pass < 2; pass++) {   // Fresco fades images in: draw, let the fade run, draw again
            canvas.drawColor(Color.WHITE);
            frameTime(decor);
            decor.draw(canvas);
            for (View root : windows()) {
                if (root == decor) continue;
                // Each dialog gets a translucent black dim first and is then drawn centred on the
                // bitmap.
                canvas.drawColor(0x99000000);
                canvas.save();
                // The centring offset: a 600 px wide dialog on the 720 px wide screen starts at x
                // 60.
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        try (FileOutputStream os = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
