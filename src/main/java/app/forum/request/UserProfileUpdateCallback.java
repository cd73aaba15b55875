/*
 * Saves the user's profile, uploading a new avatar first when images are given. saveProfile copies
 * the user's fields into this object. With a non-empty image list it hands the list to
 * ImageUploadCallback with this object as receiver; otherwise it starts the ProfileUpdateTask at
 * once with a null avatar argument. When the upload reports back through showList, the first URL
 * is stored and a handler message starts the same update with that URL. On success a toast is
 * shown and the setting activity finishes with a result.
 */
package app.forum.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.api2.ProfileUpdateTask;
import app.util.DebugLog;
import app.util.EventHandler;
import app.util.UiUtils;

import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.ui.UserSettingActivity;

import java.util.ArrayList;

public class UserProfileUpdateCallback implements ForumViewCallback {
    private final String tag = UserProfileUpdateCallback.class.getName();
    private Activity activity;
    private ProfileUpdateTask request;
    private ProgressDialog progressDialog;
    private UserSettingActivity settingActivity;

    /**
     * These fields hold values between saveProfile and the handler, because the update after an
     * upload runs later and reads them from here.
     */
    private String avatarUrl, birthday, intro;
    private int sex;

    public UserProfileUpdateCallback(UserSettingActivity activity) {
        this.activity = activity;
        settingActivity = activity;
        request = new ProfileUpdateTask(activity, this);
    }

    @Override
    public void onFinish() {
        DebugLog.logInfo(tag, "请求结束");
        // progressDialog is assigned only in onStart, so onStart must have run before this call.
        progressDialog.cancel();
    }

    @Override
    public void onSuccess(int i, String data, Object... param) {
        DebugLog.logInfo(tag, "请求成功");
        Toast.makeText(activity, "设置个人信息成功", Toast.LENGTH_SHORT).show();
        // settingActivity is the same object as activity, kept with its concrete type so
        // finishWithResult can be called.
        settingActivity.finishWithResult();
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        DebugLog.logInfo(tag, "请求失败");
        EventHandler.toastError(activity, errorCode, errorMsg);
    }

    public void saveProfile(User user, ArrayList<String> list) {
        avatarUrl = user.getUserImg();
        birthday = user.getBirthday();
        intro = user.getIntroduce();
        sex = user.getSex();
        // A null or empty list skips the upload step entirely.
        if (list != null && list.size() > 0) {
            uploadImages(list);
        } else {
            // The avatar argument is null here, so no image URL is sent when nothing was uploaded.
            request.start(null, birthday, intro, "" + sex);
        }
    }

    @Override
    public void onStart() {
        DebugLog.logInfo(tag, "请求开始");
        progressDialog = UiUtils.showProgressDialog(activity, "正在设置个人信息", "请稍后...");
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void dismissProgress() {

    }

    @Override
    public void showError(int errorCode, String errorMsg) {

    }

    @Override
    public void showList(int code,ArrayList<String> list) {
        // Only the first uploaded URL is used. list must hold at least one element, or get(0)
        // throws IndexOutOfBoundsException.
        avatarUrl = list.get(0);
        // This constant must match the one checked in handleMessage, or the update never starts.
        handler.sendEmptyMessage(65672);
    }

    public void uploadImages(ArrayList<String> list) {
        new ImageUploadCallback(settingActivity).upload(list, this);
    }

    // Sends the profile update once the uploaded avatar URL is known
    Handler handler = new Handler() {
        // The handler was created without a Looper argument, so it runs on the thread that
        // constructed this object, whatever thread showList is called from.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 65672) {
                // Sends the stored birthday, intro and sex with the avatar URL set by showList.
                // sex is sent as text, so 1 becomes "1".
                request.start(avatarUrl,birthday,intro, "" + sex);
            }
            super.handleMessage(msg);
        }
    };

}
