/*
 * Shows the settings screen: the image quality label, cache size, app version, and a button that
 * logs out or logs in depending on whether the stored user has a token. loadSettings rebuilds the
 * helpers and refreshes all four of these labels. It runs in onCreate, again in onResume, and
 * again when the login helper reports data, so the screen reflects changes made in other screens.
 * Row taps arrive through onClick, which opens sub-screens, clears the cache on a background task,
 * switches the login state, or fetches version info and offers an update link when compareVersion
 * reports the installed version as behind.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.LoginCallback;
import app.forum.request.UpdateRequest;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.UpdateInfo;
import com.ixtania.founqforum.entity.User;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import app.api.AppInfo;
import app.api.ImageQualityPrefs;
import app.util.AppPrefs;
import app.util.CommonUtils;
import app.util.DebugLog;
import app.util.ImageUploader;
import app.util.UiUtils;
import app.util.UserPrefs;

import app.view.DataView;
import callback.SimpleCallback;

import app.text.StringUtil;

public class SettingActivity extends BaseActivity {
    /**
     * The runtime class name, used as the log tag for the alias-removal result in logout.
     */
    private final String TAG = getClass().getName();
    private TextView imageSettingText;
    private TextView cacheSizeText;
    private TextView versionText;
    private Button logoutButton;

    private LoginCallback accountHelper;
    private ImageQualityPrefs imageSettingHelper;

    /**
     * Empties the "browserhistory" preferences file in private mode. commit writes synchronously
     * on the calling thread, which is the UI thread when it is called from onPostExecute.
     */
    private void clearBrowserHistory() {
        SharedPreferences history = getSharedPreferences("browserhistory", 0);
        SharedPreferences.Editor editor = history.edit();
        editor.clear();
        editor.commit();
    }

    private void initViews() {
        imageSettingText = findViewById(R.id.tv_image_setting_text);
        cacheSizeText = findViewById(R.id.tv_cache_size);
        versionText = findViewById(R.id.tv_version);
        logoutButton = findViewById(R.id.btn_logout);
    }

    /**
     * Creates a new LoginCallback on each call, replacing the last one. Its showData calls
     * loadSettings again, so the labels update after a login started from logout. A null user or
     * an empty token counts as logged out.
     */
    private void loadSettings() {
        accountHelper = new LoginCallback(this, new SimpleCallback() {
            @Override
            public void showData(Object... objects) {
                loadSettings();
            }

            @Override
            public void onLoadFailed() {

            }
        });
        imageSettingHelper = new ImageQualityPrefs(this);
        User user = UserPrefs.loadUser(this);

        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            logoutButton.setText("退出登录");
        } else {
            logoutButton.setText("点击登录");
        }

        versionText.setText("v" + AppInfo.getVersionName(this));
        updateImageSettingText();
        updateCacheSize();
    }

    public void showClearCacheDialog() {
        UiUtils.createConfirmDialog(
                this,
                "清除缓存", "是否清除缓存？",
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The clearing runs in ClearCacheTask, off the UI thread, and only once
                        // the user confirms the dialog.
                        new ClearCacheTask().execute();
                    }
                },
                "取消",
                null);

    }

    /**
     * A stored user with a non-empty token counts as logged in: the login info is cleared, the
     * push alias is removed and the screen closes. Otherwise the tap starts a login with
     * remembered credentials instead, and this screen stays open.
     */
    public void logout() {
        User user = UserPrefs.loadUser(this);
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            accountHelper.clearLoginInfo();
            // An empty User replaces the stored one, so later loadUser calls find no token and the
            // button reads as a login button.
            UserPrefs.saveUser(this, new User());

            //退出时删除别名标识
            PushAgent mPushAgent = PushAgent.getInstance(this);
            // The alias is the uid as a string under the "IXTANIA_FORUM" type. Its result is only
            // logged and does not hold up the logout.
            mPushAgent.deleteAlias(user.getUid() + "", "IXTANIA_FORUM", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    DebugLog.logInfo(TAG, s);
                }
            });
            Toast.makeText(this, "您已注销", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            accountHelper.loginWithRemembered();
        }
    }

    /**
     * Any exception while measuring the cache is caught and shown as an error label instead of a
     * size, so the screen still opens.
     */
    public void updateCacheSize() {
        try {
            cacheSizeText.setText("(" + ImageUploader.getCacheSize(this) + ")");
        } catch (Exception e) {
            cacheSizeText.setText("缓存获取异常");
            e.printStackTrace();
        }
    }

    /**
     * Maps quality modes 2, 0 and 1 to labels; any other value leaves the previous text unchanged.
     */
    public void updateImageSettingText() {
        int imageSetting = imageSettingHelper.getQualityMode();
        switch (imageSetting) {
            case 2:
                imageSettingText.setText("低");
                break;

            case 0:
                imageSettingText.setText("省流量优化");
                break;

            case 1:
                imageSettingText.setText("高");
                break;
        }
    }

    public void onClick(View v) {
        // One Intent is shared by the branches that open another screen; each sets its own target
        // class before starting it.
        Intent jumpIntent = new Intent();
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            case R.id.ll_cache_clean:
                showClearCacheDialog();
                break;

            case R.id.ll_image_setting:
                jumpIntent.setClass(this, ImageSettingActivity.class);
                startActivity(jumpIntent);
                break;

            case R.id.btn_logout:
                logout();
                break;

            case R.id.ll_contactus:
                jumpIntent.setClass(this, ContactUsActivity.class);
                startActivity(jumpIntent);
                break;

            case R.id.ll_about:
                jumpIntent.setClass(this, CopyrightActivity.class);
                startActivity(jumpIntent);
                break;

            case R.id.ll_version_check:
                new UpdateRequest(this, new DataView() {
                    private ProgressDialog progressDialog;

                    @Override
                    public void showLoading() {
                        // hideLoading cancels this dialog, so it assumes showLoading was called first.
                        progressDialog = UiUtils.showProgressDialog(SettingActivity.this, "正在获取版本信息", "请稍后...");
                    }

                    @Override
                    public void showData(final Object... objects) {
                        // objects[0] must be an UpdateInfo; its version, change log and URL drive
                        // the dialog below.
                        final UpdateInfo info = (UpdateInfo) objects[0];

                        int flag = CommonUtils.compareVersion(AppInfo.getVersionName(SettingActivity.this), info.getVersion());
                        // Only a result of exactly -1 from compareVersion(installed, server) opens
                        // the update dialog; any other result shows the up-to-date toast.
                        if (flag == -1) {
                            UiUtils.createConfirmDialog(
                                    SettingActivity.this,
                                    "更新提示", info.getChange_log(),
                                    "马上更新",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            // Opens the server-provided URL with ACTION_VIEW, so
                                            // whichever app handles that link does the download.
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(info.getUrl());
                                            intent.setData(content_url);
                                            startActivity(intent);
                                        }
                                    },
                                    "下次再说",
                                    null).setCancelable(true);
                        } else {
                            UiUtils.showToast(SettingActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void hideLoading() {
                        progressDialog.cancel();
                    }

                    @Override
                    public void onLoadFailed() {

                    }
                }).requestUpdate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        loadSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start loadSettings runs twice, once in onCreate and once here. Later runs pick
        // up changes made in ImageSettingActivity or a login flow when the user returns.
        loadSettings();
    }

    /**
     * Clears the image cache, the stored ad image name and the history in doInBackground. Back on
     * the UI thread it clears the browser history preferences, re-measures the cache and dismisses
     * the dialog opened in onPreExecute.
     */
    class ClearCacheTask extends AsyncTask<String, Integer, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            ImageUploader.clearCache(SettingActivity.this);
            AppPrefs.clearAdsImgName(SettingActivity.this);
            AppPrefs.clearHistory(SettingActivity.this);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UiUtils.showProgressDialog(SettingActivity.this, "正在清理缓存", "请稍后...");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            clearBrowserHistory();
            // The size is re-read only after the clearing has finished, so the label shows the
            // size left after the clear.
            updateCacheSize();
            progressDialog.cancel();
        }
    }
}
