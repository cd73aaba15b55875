/*
 * Edits the signed-in user's profile: avatar, nickname, birthday, sex and introduction. loadUser
 * copies the stored User into the views, and each edit changes that same User object, either
 * directly in a dialog callback or in onActivityResult after NicknameActivity or
 * IntroductionActivity returns. The save button passes the edited User and any newly picked avatar
 * to UserProfileUpdateCallback. Picked avatar images are copied to a cache, and onDestroy starts a
 * task that clears every copy made while the screen was open.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.UserProfileUpdateCallback;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.UiUtils;
import app.util.UserPrefs;
import dialog.BirthdayPickerDialog;
import app.text.StringUtil;
import imagepicker.ImagePickerProvider;
import imagepicker.PickerOptions;
import imagepicker.ImagePicker;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 描述: 修改资料 Activity.
 **/
public class UserSettingActivity extends BaseActivity {
    private UserProfileUpdateCallback request;

    /**
     * The cached avatar copies from every pick are added here, so onDestroy can clear all of them,
     * not only those from the latest pick.
     */
    private List<String> imageList = new ArrayList<>();
    /**
     * Indexed by the user's sex value: 0 shows 女 and 1 shows 男.
     */
    private String[] genders = new String[]{"女", "男"};

    private User user;

    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView birthdayView;
    private TextView sexView;
    private TextView introductionView;

    /**
     * Cached copies from the latest avatar pick. It stays null until a pick is made, and
     * saveProfile receives it as it is.
     */
    private ArrayList<String> selectedImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initPresenter();
    }

    private void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_user_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_user_nickname);
        birthdayView = (TextView) findViewById(R.id.tv_user_birthday);
        sexView = (TextView) findViewById(R.id.tv_user_sex);
        introductionView = (TextView) findViewById(R.id.tv_user_introduction);
    }

    private void initPresenter() {
        request = new UserProfileUpdateCallback(this);
        loadUser();
    }

    /**
     * Returns RESULT_OK, with the launching intent itself as the result data.
     */
    public void finishWithResult() {
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public void loadUser() {
        user = UserPrefs.loadUser(this);

        // With no stored user, or with an empty token, the views are left as laid out and the
        // method returns.
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            return;
        }

        avatarView.setImageURI(user.getUserImg());
        nicknameView.setText(user.getNickname());
        birthdayView.setText(user.getBirthday());
        // getSex must be 0 or 1, because it indexes the two-item genders array.
        sexView.setText(genders[user.getSex()]);

        if (!StringUtil.isEmpty(user.getIntroduce())) {
            introductionView.setText(user.getIntroduce());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens are ignored. Request code 2 is the nickname screen and 4 the
        // introduction screen, matching the startActivityForResult calls in onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    // For code 201 the picked paths arrive in select_result; the first path is
                    // previewed as a file URI, and the whole list is copied to the cache.
                    ArrayList<String> images = data.getStringArrayListExtra("select_result");
                    if (images.size() > 0) {
                        avatarView.setImageURI("file://" + images.get(0));
                        selectedImages = ImageCache.saveImagesToCache(this, images, UserPrefs.loadUser(this));
                        imageList.addAll(selectedImages);
                    }
                    break;

                case 2:
                    user.setNickname(data.getExtras().getString("nickname"));
                    nicknameView.setText(user.getNickname());
                    break;

                case 4:
                    user.setIntroduce(data.getExtras().getString("introduction"));
                    if (!StringUtil.isEmpty(user.getIntroduce())) {
                        introductionView.setText(user.getIntroduce());
                    } else {
                        // An empty introduction shows placeholder text instead, while the User
                        // keeps the empty value.
                        introductionView.setText("您很懒，什么也没留下");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            case R.id.btn_setting_save:
                request.saveProfile(user, selectedImages);
                break;

            case R.id.ll_setting_avatar:  // 头像
                final String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                };

                // The picker opens only once both the storage and camera permissions are granted;
                // a denial shows a toast and opens nothing.
                PermissionsManager.getInstance()
                        .requestPermissionsIfNecessaryForResult(this, permissions, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                ImagePicker picker = ImagePickerProvider.create();
                                new PickerOptions();
                                // Single selection with a 1:1 crop ratio, four columns and a
                                // camera entry.
                                picker.options(PickerOptions.create().aspectX(1).aspectY(1))
                                        .columns(4)
                                        .showCamera(true)
                                        .single()
                                        .start(UserSettingActivity.this);
                            }

                            @Override
                            public void onDenied(String permission) {
                                Toast.makeText(UserSettingActivity.this, "需要权限才可使用相册！", Toast.LENGTH_SHORT).show();
                            }
                        });

                break;

            case R.id.ll_setting_nickname:
                intent.setClass(this, NicknameActivity.class);
                startActivityForResult(intent, 2);
                break;

            case R.id.ll_setting_birthday:
                // The dialog opens on today's date, and setMaxDate below blocks any later date.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dialog = new BirthdayPickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar months are zero-based, so one is added and both parts are
                        // zero-padded: year 1990, month 0, day 5 becomes 1990-01-05.
                        user.setBirthday(year + "-" + String.format("%02d", (month + 1))
                                + "-" + String.format("%02d", (dayOfMonth)));
                        birthdayView.setText(user.getBirthday());
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = dialog.getDatePicker();
                datePicker.setMaxDate(now.getTime().getTime());
                dialog.show();
                break;

            case R.id.ll_setting_sex:
                UiUtils.createListDialog(this, null, new String[]{"男", "女"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list order is the reverse of genders, so 1 - which maps it
                                // back: tapping 男 (which 0) stores 1, tapping 女 (which 1) stores
                                // 0, and genders then shows the same word.
                                user.setSex(1 - which);
                                sexView.setText(genders[user.getSex()]);
                            }
                        });
                break;

            case R.id.ll_setting_introduction:
                intent.setClass(this, IntroductionActivity.class);
                // The current introduction is passed in only when a user was loaded.
                if (user != null) {
                    intent.putExtra("introduction", user.getIntroduce());
                }
                startActivityForResult(intent, 4);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every cached copy gathered in imageList when the screen is destroyed, whether or
        // not the profile was saved.
        new ImageUploader.ClearImagesTask(imageList).execute();
    }
}
