package com.ixtania.founqforum.userui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.TestSupport;

import org.robolectric.shadows.ShadowDialog;

/** What the user screens' tests share: a screen's views, lists and dialogs, the user as the server holds it. */
final class UserUi {

    private UserUi() {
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

    /** Picks item n of the (appcompat) list dialog now shown. */
    static void pick(int n) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(n, null, items), n, n);
        TestSupport.idle();
    }

    /** The user as the server holds it (uid, nickname, point, sex, ...). */
    static JSONObject me(int uid) {
        return TestSupport.api("/user/user-account/info?token=tok-" + uid).getJSONObject("userinfo");
    }
}
