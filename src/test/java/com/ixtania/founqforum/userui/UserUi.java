package com.ixtania.founqforum.userui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.TestSupport;
import com.ixtania.founqforum.entity.User;
import com.obvator.sdk.login.AuthManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;


/** What the user screens' tests share: a logged-in seed user, opening a screen, its views. */
final class UserUi {

    private UserUi() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The seed user as the login leaves it: the app's User and the SDK's stored token. */
    static void login(int uid, String nickname) {
        TestSupport.login(uid, nickname);
    }

    /** What the image picker asks for: storage and the camera, granted as the user would. */
    static void grantPickerPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static <T extends Activity> T open(Class<T> cls, Bundle extras) {
        Intent intent = new Intent(app(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    static Bundle extra(String key, int value) {
        Bundle extras = new Bundle();
        extras.putInt(key, value);
        return extras;
    }

    static void click(Activity activity, String idName) {
        TestSupport.view(activity, idName).performClick();
        TestSupport.idle();
    }

    static void type(Activity activity, String idName, String text) {
        ((EditText) TestSupport.view(activity, idName)).setText(text);
    }

    static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The texts of every row of the list, shown or not (each row is built anew). */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.measure(0, 0);
            out.append(texts(row));
        }
        return out.toString();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Waits until some row of the list has that text. */
    static boolean listHas(ListView list, String text) {
        return TestSupport.waitFor(() -> rows(list).contains(text), 10000);
    }

    static boolean shows(Activity activity, String text) {
        return TestSupport.waitFor(() -> TestSupport.texts(activity.getWindow().getDecorView()).contains(text), 10000);
    }

    static boolean toastShown(String text) {
        return TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Presses the positive button of the (appcompat) dialog now shown. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Picks item n of the (appcompat) list dialog now shown. */
    static void pick(int n) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(n, null, items), n, n);
        TestSupport.idle();
    }

    /** The stand-in server's answer to a read, as the app would get it ("data" of the envelope). */
    static JSONObject api(String pathAndQuery) {
        try (InputStream in = new URL("http://api.sns.forum.example" + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The user as the server holds it (uid, nickname, point, sex, ...). */
    static JSONObject me(int uid) {
        return api("/user/user-account/info?token=tok-" + uid).getJSONObject("userinfo");
    }
}
