/*
 * Shows another user's profile and lets the viewer follow or blacklist them, open their posts or
 * start a private message. initData reads the target uid from the launching intent and starts the
 * full-profile fetch through UserInfoFullCallback. The result arrives in showData, which passes
 * the profile and relationship to showUserInfo to fill the views and wire the switches. That one
 * Relationship instance is what the switch listeners read to choose add or relieve, and what their
 * success callbacks update, so it follows the server state between taps. A failed load shows a
 * retry panel that refetches the same uid.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.FollowUserLoader;
import app.forum.request.HandleRequestCallback;
import app.forum.request.UserInfoFullCallback;
import app.api.AppInfo;
import app.util.UserPrefs;
import app.view.DataView;
import callback.SimpleCallback;
import app.text.StringUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Relationship;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserInfoFull;

/**
 * 描述: 他人信息页 Activity.
 **/
public class TaDetailsActivity extends BaseActivity implements DataView {
    /**
     * Built with this activity as both context and view; its results come back through showData,
     * onLoadFailed and hideLoading below.
     */
    private UserInfoFullCallback presenter;
    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private ImageView levelIconView;
    private TextView levelTagView;
    private TextView uidView;
    private TextView guildNameView;
    private TextView introductionView;
    private TextView pointCountView;

    private Button sendMailButton;

    private LinearLayout relationshipLayout;
    private SwitchCompat friendSwitch;
    private SwitchCompat blacklistSwitch;

    /**
     * True when opened from the mail screen; the send-mail button then finishes this screen
     * instead of opening PrivateMsgActivity.
     */
    private boolean isFromMailActivity;

    /**
     * Null until showUserInfo runs; it is assigned there even when that call then returns early on
     * an empty token.
     */
    private UserInfoFull userInfo;
    /**
     * Target user id from the uid extra, 0 when the extra is absent; every request on this screen
     * is sent with it.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initViews();
        initData();
    }

    private void initViews() {
        avatarView = (SimpleDraweeView) findViewById(R.id.sdv_user_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_user_nickname);
        levelIconView = (ImageView) findViewById(R.id.iv_user_level);
        levelTagView = (TextView) findViewById(R.id.tv_user_level_tag);
        uidView = (TextView) findViewById(R.id.tv_user_uid);
        guildNameView = (TextView) findViewById(R.id.tv_user_guild_name);
        introductionView = (TextView) findViewById(R.id.tv_user_introduction);
        pointCountView = (TextView) findViewById(R.id.tv_user_point_count);

        sendMailButton = (Button) findViewById(R.id.btn_send_mail);

        relationshipLayout = (LinearLayout) findViewById(R.id.ll_relationship);
        friendSwitch = (SwitchCompat) findViewById(R.id.sw_friends);
        blacklistSwitch = (SwitchCompat) findViewById(R.id.sw_blacklist);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);
    }

    private void initData() {
        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);
        isFromMailActivity = intent.getBooleanExtra("is_from_mail_activity", false);
        presenter = new UserInfoFullCallback(this, this);
        // The fetch starts before the visibility checks below; its result comes back through
        // showData, onLoadFailed and hideLoading.
        presenter.fetchFull(uid);

        // 设置关系布局与发信布局
        User user = UserPrefs.loadUser(this);
        // The relationship switches and the mail button are made visible only when the viewed uid
        // differs from the stored user's, so a user looking at their own page gets neither.
        if (user.getUid() != uid) {
            relationshipLayout.setVisibility(View.VISIBLE);
            sendMailButton.setVisibility(View.VISIBLE);
        }

        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Swaps the failure panel for the loading panel before refetching; hideLoading
                // removes the loading panel again when the request ends.
                loadFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                presenter.fetchFull(uid);
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onLoadFailed() {
        loadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData(Object... params) {
        // params[0] must be a UserInfoFull and params[1] a Relationship, because showUserInfo
        // casts them in that order.
        showUserInfo(params);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void showUserInfo(Object... params) {
        // Stored before the check below so onClick can use it; a null profile or one with an empty
        // token leaves every view unchanged.
        userInfo = (UserInfoFull) params[0];
        final Relationship relationship = (Relationship) params[1];

        if (userInfo == null || StringUtil.isEmpty(userInfo.getToken())) {
            return;
        }

        avatarView.setImageURI(userInfo.getUserImg());
        nicknameView.setText(userInfo.getNickname());
        // The uid follows a fixed label with a full-width colon, so uid 1024 is shown as UID：1024.
        uidView.setText(String.format("UID：%s", userInfo.getUid()));
        levelIconView.setVisibility(View.VISIBLE);
        // The numeric level is turned into an icon resource by AppInfo.getLevelIcon.
        levelIconView.setImageResource(AppInfo.getLevelIcon(userInfo.getUserLevel().getLevel()));
        levelTagView.setVisibility(View.VISIBLE);
        levelTagView.setText(userInfo.getUserLevel().getTag());
        // The guild name is written only when the guild id is non-zero and guild details are
        // present; otherwise the view keeps its layout text.
        if (userInfo.getGuildId() != 0 && userInfo.getGuildSimple() != null) {
            guildNameView.setText(userInfo.getGuildSimple().getGuildName());
        }
        if (!StringUtil.isEmpty(userInfo.getIntroduce())) {
            introductionView.setText(userInfo.getIntroduce());
        }
        // Concatenating with an empty string turns the point count into a string before it reaches
        // setText.
        pointCountView.setText("" + userInfo.getPoint());

        // 设置关系按钮
        if (relationship.isFriend()) {
            // The initial checked state goes through post, so it is applied from the view's
            // message queue after the current UI pass rather than at once.
            friendSwitch.post(new Runnable() {
                @Override
                public void run() {
                    friendSwitch.setChecked(true);
                }
            });
        }
        if (relationship.isOtherInBlacklist()) {
            blacklistSwitch.post(new Runnable() {
                @Override
                public void run() {
                    blacklistSwitch.setChecked(true);
                }
            });
        }

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview only when an avatar URL exists; the @!avatar suffix is removed
                // from the URL before it is passed as imgUri.
                if (!StringUtil.isEmpty(userInfo.getUserImg())) {
                    Intent intent = new Intent(TaDetailsActivity.this, PhotoPreviewActivity.class);
                    intent.putExtra("imgUri",
                        StringUtil.replace(userInfo.getUserImg(), "@!avatar", ""));
                    startActivity(intent);
                }
            }
        });

        friendSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap has already flipped the switch, so the request sends the opposite of the
                // stored flag. Example: with isFriend true, a tap shows the switch off and sends
                // relieve; failure turns it back on, and success sets isFriend to false so the
                // next tap sends add.
                if (relationship.isFriend()) {
                    new FollowUserLoader(TaDetailsActivity.this, new SimpleCallback() {
                        @Override
                        public void onLoadFailed() {
                            friendSwitch.setChecked(true);
                        }

                        @Override
                        public void showData(Object... params) {
                            relationship.setFriend(false);
                        }
                    }).followUser(uid, "relieve");
                } else {
                    new FollowUserLoader(TaDetailsActivity.this, new SimpleCallback() {
                        @Override
                        public void onLoadFailed() {
                            friendSwitch.setChecked(false);
                        }

                        @Override
                        public void showData(Object... params) {
                            relationship.setFriend(true);
                        }
                    }).followUser(uid, "add");
                }
            }
        });

        blacklistSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the friend switch, using HandleRequestCallback and the blacklist
                // flag: relieve is sent when the user is already blacklisted and add otherwise,
                // and a failure puts the switch back.
                if (relationship.isOtherInBlacklist()) {
                    new HandleRequestCallback(TaDetailsActivity.this, new SimpleCallback() {
                        @Override
                        public void onLoadFailed() {
                            blacklistSwitch.setChecked(true);
                        }

                        @Override
                        public void showData(Object... params) {
                            relationship.setOtherInBlacklist(false);
                        }
                    }).handleRequest(uid, "relieve");
                } else {
                    new HandleRequestCallback(TaDetailsActivity.this, new SimpleCallback() {
                        @Override
                        public void onLoadFailed() {
                            blacklistSwitch.setChecked(false);
                        }

                        @Override
                        public void showData(Object... params) {
                            relationship.setOtherInBlacklist(true);
                        }
                    }).handleRequest(uid, "add");
                }
            }
        });
    }

    /**
     * Dispatches by view id; the posts and mail entries do nothing until showUserInfo has stored a
     * profile.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                finish();
                break;

            case R.id.ll_tapost:  // TA的帖子
                if (userInfo != null) {
                    Intent intent = new Intent(this, TaPostsActivity.class);
                    // Passes the uid from the loaded profile, not the uid field read from the
                    // intent.
                    intent.putExtra("uid", userInfo.getUid());
                    startActivity(intent);
                }
                break;

            case R.id.btn_send_mail:
                // When this screen was opened from the mail screen, finishing goes back to it
                // instead of starting a new PrivateMsgActivity.
                if (isFromMailActivity) {
                    finish();
                } else if (userInfo != null) {
                    Intent intent = new Intent(this, PrivateMsgActivity.class);
                    // The conversation partner is passed under the withuid extra, taken from the
                    // intent's uid.
                    intent.putExtra("withuid", uid);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }
}
