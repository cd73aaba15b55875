/*
 * Builds ShareSDK share parameters for WeChat chat, WeChat Moments, QQ, QZone and Sina Weibo, then
 * calls share() on the matching platform. Every share method attaches the same listener. That
 * listener reports the outcome to the Handler passed to the constructor as message codes 1, 2 or
 * 3. The Context is used only to show toasts when a client app check fails.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixtania.founqforum.R;

import app.text.StringUtil;

import java.util.HashMap;

public class ShareHelper {

    /**
     * Log tag, used by the Weibo method to record whether stored authorization was valid.
     */
    private final String tag = ShareHelper.class.getName();

    private Context context;
    private Handler handler;

    public ShareHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Shares as a web-page card. An empty image path or image URL is left unset, so only the
     * images actually given reach the SDK.
     */
    public void shareToWechat(String title, String content, String imagePath, String imageUrl, String url) {
        Platform.ShareParams weChat = new Platform.ShareParams();
        weChat.setShareType(Platform.SHARE_WEBPAGE);
        weChat.setTitle(title);
        weChat.setText(content);
        if (!StringUtil.isEmpty(imagePath)) {
            weChat.setImagePath(imagePath);
        }
        if (!StringUtil.isEmpty(imageUrl)) {
            weChat.setImageUrl(imageUrl);
        }
        weChat.setUrl(url);
        Platform app = ShareSDK.getPlatform(Wechat.NAME);
        // A failed client check only shows a toast. The listener is still attached and share() is
        // still called.
        if (!app.isClientValid()) {
            Toast.makeText(context, context.getString(R.string.ssdk_wechat_client_inavailable),
                    Toast.LENGTH_SHORT).show();
        }
        app.setPlatformActionListener(shareListener);
        app.share(weChat);
    }

    /**
     * Same as shareToWechat but for Moments. The argument order is title, content, imagePath,
     * imageUrl, url, which differs from the QQ methods, where url comes second.
     */
    public void shareToWechatMoments(String title, String content, String imagePath, String imageUrl, String url) {
        Platform.ShareParams weChatMoments = new Platform.ShareParams();
        weChatMoments.setShareType(Platform.SHARE_WEBPAGE);
        weChatMoments.setTitle(title);
        weChatMoments.setText(content);
        if (!StringUtil.isEmpty(imagePath)) {
            weChatMoments.setImagePath(imagePath);
        }
        if (!StringUtil.isEmpty(imageUrl)) {
            weChatMoments.setImageUrl(imageUrl);
        }
        weChatMoments.setUrl(url);
        Platform app = ShareSDK.getPlatform(WechatMoments.NAME);
        if (!app.isClientValid()) {
            Toast.makeText(context, context.getString(R.string.ssdk_wechat_client_inavailable),
                    Toast.LENGTH_SHORT).show();
        }
        app.setPlatformActionListener(shareListener);
        app.share(weChatMoments);
    }

    /**
     * QQ links the title through setTitleUrl rather than setUrl and sets no share type. This
     * method does no client check and shows no toast.
     */
    public void shareToQQ(String title, String url, String content, String imagePath, String imageUrl) {
        Platform.ShareParams qq = new Platform.ShareParams();
        qq.setTitle(title);
        qq.setTitleUrl(url); // 标题的超链接
        qq.setText(content);
        if (!StringUtil.isEmpty(imagePath)) {
            qq.setImagePath(imagePath);
        }
        if (!StringUtil.isEmpty(imageUrl)) {
            qq.setImageUrl(imageUrl);
        }

        Platform app = ShareSDK.getPlatform(QQ.NAME);
        app.setPlatformActionListener(shareListener);
        app.share(qq);
    }

    /**
     * QZone also takes a site name and site link. A failed client check shows the QQ-client toast,
     * and the share is still attempted.
     */
    public void shareToQZone(String title, String url, String content, String imagePath, String imageUrl,
                             String site, String siteUrl) {
        Platform.ShareParams qzone = new Platform.ShareParams();
        qzone.setTitle(title);
        qzone.setTitleUrl(url); // 标题的超链接
        qzone.setText(content);
        if (!StringUtil.isEmpty(imagePath)) {
            qzone.setImagePath(imagePath);
        }
        if (!StringUtil.isEmpty(imageUrl)) {
            qzone.setImageUrl(imageUrl);
        }
        qzone.setSite(site);
        qzone.setSiteUrl(siteUrl);

        Platform app = ShareSDK.getPlatform(QZone.NAME);
        if (!app.isClientValid()) {
            Toast.makeText(context, context.getString(R.string.ssdk_qq_client_inavailable),
                    Toast.LENGTH_SHORT).show();
        }
        app.setPlatformActionListener(shareListener);
        app.share(qzone);
    }

    /**
     * Weibo gets only text plus optional images, with no title or link fields.
     */
    public void shareToWeibo(String content, String imagePath, String imageUrl) {
        Platform.ShareParams weibo = new Platform.ShareParams();
        weibo.setText(content);
        if (!StringUtil.isEmpty(imagePath)) {
            weibo.setImagePath(imagePath);
        }
        if (!StringUtil.isEmpty(imageUrl)) {
            weibo.setImageUrl(imageUrl);
        }

        Platform app = ShareSDK.getPlatform(SinaWeibo.NAME);
        app.setPlatformActionListener(shareListener);

        // If stored authorization is not valid, the saved account is removed and cookie removal on
        // authorize is enabled before sharing. Valid authorization is kept. In both cases share()
        // follows.
        boolean isValid = app.isAuthValid();
        if (!isValid) {
            DebugLog.logInfo(tag, "授权无效");
            app.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        } else {
            DebugLog.logInfo(tag, "授权有效");
        }
        app.share(weibo);

    }

    // 分享结果消息：1 完成，2 出错，3 取消
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // The SDK's result map is not passed on; the handler receives only what = 1.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // An error message carries what = 2, arg1 = 2 and the Throwable in obj, so the handler
            // can read the cause. The complete and cancel messages carry no data.
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 2;
            msg.obj = throwable;
            handler.sendMessage(msg);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            handler.sendEmptyMessage(3);
        }
    };
}
