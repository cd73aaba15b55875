package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Grant library's PermissionsManager (com.anthonycr.grant:permissions, not served).
 * Asks Android whether each permission is granted (under Robolectric: listed in the manifest and
 * granted by the test or console): all granted calls onGranted(), else onDenied(the first missing
 * one). There is no system dialog here, so nothing waits for notifyPermissionsChange.
 */
public class PermissionsManager {
    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        check(activity, permissions, action);
    }

    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions, PermissionsResultAction action) {
        check(fragment.getActivity(), permissions, action);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
    }

    private void check(Context context, String[] permissions, PermissionsResultAction action) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                action.onDenied(permission);
                return;
            }
        }
        action.onGranted();
    }
}
