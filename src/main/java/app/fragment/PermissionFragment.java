package app.fragment;

import androidx.fragment.app.Fragment;

import com.anthonycr.grant.PermissionsManager;

/**
 * Fragment that will automatically process permission requests but does nothing else.
 */
public class PermissionFragment extends Fragment {
    /**
     * After the default handling, every result is forwarded to the shared PermissionsManager so
     * its pending requests are notified.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
