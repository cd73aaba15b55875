/*
 * Shows the invite screen and, from its share button, a bottom-sheet panel with five share targets
 * and a cancel button. The panel builds one set of title, text, link and cached logo image from
 * string resources. Each of those fields is replaced by the stored share config's value when that
 * value is non-empty, and the result is handed to a ShareHelper. Share results arrive at the
 * activity's handler, which toasts the outcome and, for a signed-in user, posts a follow-up
 * request on success.
 */
package com.ixtania.founqforum.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.ShareConfig;
import com.ixtania.founqforum.entity.User;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.text.StringUtil;

import app.forum.request.HandleMapCallback;

import app.util.AppPrefs;
import app.util.DebugLog;
import app.util.ImageCache;
import app.util.ShareHelper;
import app.util.UserPrefs;

/**
 * 邀请界面
 */
public class InviteActivity extends BaseActivity {

    /**
     * Runtime class name, used as the log tag.
     */
    private final String tag = getClass().getName();

    /**
     * 显示分享面板
     */
    public void showShareDialog() {
        // Only delegates, so both entry points open the same panel.
        showSharePanel();
    }

    /**
     * 显示分享面板
     */
    public void showSharePanel() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_invite_share, null);
        LinearLayout llWeixin = (LinearLayout) rootView.findViewById(R.id.ll_weixin);
        LinearLayout llWeixinMoments = (LinearLayout) rootView.findViewById(R.id.ll_weixin_moments);
        LinearLayout llQQ = (LinearLayout) rootView.findViewById(R.id.ll_qq);
        LinearLayout llQQZone = (LinearLayout) rootView.findViewById(R.id.ll_qqzone);
        LinearLayout llWeibo = (LinearLayout) rootView.findViewById(R.id.ll_weibo);
        Button btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

        BottomSheetDialog dialog = new BottomSheetDialog(this);

        // Gives the helper this activity's handler, the one whose what codes 1 and 2 are handled
        // at the end of the class.
        ShareHelper shareHelper = new ShareHelper(this, handler);

        String title = getString(R.string.app_name);
        String text = getString(R.string.invite_share_text);
        // Copies the app logo into the cache; its path is the local image sent to every target
        // except the last one.
        final String imagePath = ImageCache.copyLogoToCache(this);
        String titleUrl = getString(R.string.invite_share_url);
        String imageUrl = "";

        Configs configs = AppPrefs.getConfigs(this);
        ShareConfig shareConfig = configs.getShareConfig();
        // A null share config keeps all resource defaults. Otherwise each field is replaced on its
        // own: a config with only a title set changes the title but keeps the resource text and
        // link.
        if (shareConfig != null) {
            // 使用配置文件的分享配置
            if (!StringUtil.isEmpty(shareConfig.getTitle())) {
                title = shareConfig.getTitle();
            }
            if (!StringUtil.isEmpty(shareConfig.getDescription())) {
                text = shareConfig.getDescription();
            }
            if (!StringUtil.isEmpty(shareConfig.getUrl())) {
                titleUrl = shareConfig.getUrl();
            }
        }
        // Final copies are needed because the anonymous listeners below capture them.
        final String finalTitle = title;
        final String finalText = text;
        final String finalTitleUrl = titleUrl;
        final String finalImageUrl = imageUrl;
        DebugLog.logInfo(tag, "分享文案 \n标题:" + finalTitle + "\n" +
                "文本:" + finalText + "\n" + "地址:" + finalTitleUrl);

        llWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each target closes the sheet first, shows a sharing toast, then starts the
                // share.
                dialog.dismiss();
                Toast.makeText(InviteActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                shareHelper.shareToWechat(finalTitle, finalText, imagePath, finalImageUrl, finalTitleUrl);
            }
        });

        llWeixinMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(InviteActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                shareHelper.shareToWechatMoments(finalTitle, finalText, imagePath, finalImageUrl, finalTitleUrl);
            }
        });

        llQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(InviteActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // shareToQQ and shareToQZone take the link before the text, unlike the two calls
                // above; shareToQZone also repeats the title and link as its last two arguments.
                shareHelper.shareToQQ(finalTitle, finalTitleUrl, finalText, imagePath, finalImageUrl);
            }
        });

        llQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(InviteActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                shareHelper.shareToQZone(finalTitle, finalTitleUrl, finalText, imagePath, finalImageUrl, finalTitle, finalTitleUrl);
            }
        });

        llWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Toast.makeText(InviteActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // This target gets title, text and link joined into one string, with no separate
                // link or local image path.
                shareHelper.shareToWeibo(finalTitle + finalText + finalTitleUrl, null, "");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Content is set only after every listener is wired, and then the sheet is shown.
        dialog.setContentView(rootView);
        dialog.show();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_return:
                finish();
                break;
            case R.id.btn_share_dialog:
                showShareDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initData();
        initViews();
    }

    private void initData() {

    }

    private void initViews() {

    }

    /**
     * Receives share results: what 1 means success and what 2 means failure with a Throwable in
     * obj; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(InviteActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    User user = UserPrefs.loadUser(InviteActivity.this);
                    // The follow-up request with code "18" is sent only when a stored user has a
                    // non-empty token.
                    if (user != null && !StringUtil.isEmpty(user.getToken())) {
                        HandleMapCallback handler = new HandleMapCallback(InviteActivity.this);
                        handler.postHandle("18");
                    }
                    break;
                case 2:
                    Toast.makeText(InviteActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    // Expects obj to hold a Throwable on failure; the trace is only printed, and
                    // the user sees just the toast.
                    Throwable throwable = (Throwable) msg.obj;
                    throwable.printStackTrace();
                    break;
            }
        }
    };
}
