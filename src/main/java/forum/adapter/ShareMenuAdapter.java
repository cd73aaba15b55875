/*
 * Builds the items of a bottom-sheet share menu for a WebView page. Items share the page's
 * ShareInfo to WeChat, WeChat Moments, QQ, Qzone or Weibo through ShareHelper, open the current
 * URL in a browser, copy it, or reload the page. Which items appear is decided by
 * WebViewMenuConfig flags in buildItems, which getCount runs; getView then hands out the prepared
 * views by position. Each item first dismisses the sheet. A Handler given to ShareHelper turns
 * messages into toasts and, for what 1, into a "hasShare" event sent to the page through the
 * dispatcher.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.WebViewMenuConfig;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.ShareHelper;
import bridge.WebEventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuAdapter extends BaseAdapter {
    private Context context;
    private WebView webView;
    private BottomSheetDialog bottomSheet;
    private WebViewMenuConfig menuConfig;
    private ShareInfo shareInfo;
    /**
     * May be null; the success case then only shows the toast.
     */
    private WebEventDispatcher jsBridge;

    private Handler handler;
    private ShareHelper shareSdk;

    /**
     * Filled only by buildItems; position n in getView is the n-th view appended here.
     */
    private List<View> shareItems = new ArrayList<>();

    public ShareMenuAdapter(Context context, WebView webView, BottomSheetDialog bottomSheet,
                            WebViewMenuConfig menuConfig, ShareInfo shareInfo, WebEventDispatcher eventDispatcher) {
        this.context = context;
        this.webView = webView;
        this.bottomSheet = bottomSheet;
        this.menuConfig = menuConfig;
        this.shareInfo = shareInfo;
        this.jsBridge = eventDispatcher;

        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // the adapter must be created on a thread with a Looper, such as the main thread, for
        // these toasts to run there.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // what 1 is success: besides the toast, a JSON payload with isShare set to
                    // true is dispatched to the page as "hasShare" when a dispatcher exists.
                    case 1:
                        Toast.makeText(ShareMenuAdapter.this.context, "分享成功", Toast.LENGTH_SHORT).show();
                        if(ShareMenuAdapter.this.jsBridge != null) {
                            JSONObject data = new JSONObject();
                            data.put("isShare", true);
                            data.put("sex", 123);

                            ShareMenuAdapter.this.jsBridge.dispatchEvent("hasShare", data);
                        }
                        break;
                    // what 2 is failure and expects msg.obj to hold a Throwable; another object
                    // type makes this cast throw, and null makes the call throw.
                    case 2:
                        Toast.makeText(ShareMenuAdapter.this.context, "分享失败", Toast.LENGTH_SHORT).show();
                        ((Throwable)msg.obj).printStackTrace();
                        break;
                }
            }
        };

        // Built after the handler so that ShareHelper receives a handler that already exists.
        shareSdk = new ShareHelper(context, handler);
    }

    // Adds the enabled menu item views and returns how many were added
    private int buildItems(){
        int count = 0;

        // Each flag must equal exactly 1 to add its item. Items are added in a fixed order:
        // WeChat, Moments, QQ, Qzone, Weibo, browser, copy, refresh. With only QQ and copy enabled
        // the count is 2, with QQ at position 0 and copy at 1.
        if(menuConfig != null) {
            if(menuConfig.getWeChat() == 1) {
                shareItems.add(createWeChatItem());
                count++;
            }
            if(menuConfig.getWeMoments() == 1) {
                shareItems.add(createWeChatMomentsItem());
                count++;
            }
            if(menuConfig.getQq() == 1) {
                shareItems.add(createQqItem());
                count++;
            }
            if(menuConfig.getqZone() == 1) {
                shareItems.add(createQzoneItem());
                count++;
            }
            if(menuConfig.getSina() == 1) {
                shareItems.add(createWeiboItem());
                count++;
            }
            if(menuConfig.getBrowser() == 1) {
                shareItems.add(createBrowserItem());
                count++;
            }
            if(menuConfig.getCopy() == 1) {
                shareItems.add(createCopyItem());
                count++;
            }
            if(menuConfig.getRefresh() == 1) {
                shareItems.add(createRefreshItem());
                count++;
            }
        }
        else {
            // Without a config all eight items are shown, and the count is fixed to match the
            // eight views added below.
            count = 8;

            shareItems.add(createWeChatItem());
            shareItems.add(createWeChatMomentsItem());
            shareItems.add(createQqItem());
            shareItems.add(createQzoneItem());
            shareItems.add(createWeiboItem());
            shareItems.add(createBrowserItem());
            shareItems.add(createCopyItem());
            shareItems.add(createRefreshItem());
        }

        return count;
    }

    // 创建在浏览器中打开
    private View createBrowserItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_open_in_browser);
        nameView.setText("在浏览器中打开");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each item closes the sheet before acting, so the menu is already gone when the
                // browser or share action starts.
                bottomSheet.dismiss();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Opens whatever URL the WebView shows at tap time, not the link in ShareInfo.
                intent.setData(Uri.parse(webView.getUrl()));
                context.startActivity(intent);
            }
        });
        return v;
    }

    private View createCopyItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_copy_url);
        nameView.setText("复制链接");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();

                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the WebView's current URL as plain text under the label "text".
                android.content.ClipData clip = android.content.ClipData.newPlainText("text", webView.getUrl());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    private View createRefreshItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_webview_refresh);
        nameView.setText("刷新");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();

                // Reloads the page in place; no share call is made.
                webView.reload();
            }
        });
        return v;
    }

    // 分享到新浪微博
    private View createWeiboItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_weibo);
        nameView.setText("新浪微博");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                // This toast only says that sharing has started; the success and failure toasts
                // come from the handler's what 1 and 2 cases.
                Toast.makeText(context, context.getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // Weibo gets a single text made by joining title, description and link with no
                // separator, plus the image path and image URL.
                shareSdk.shareToWeibo(shareInfo.getTitle() +shareInfo.getDesc() + shareInfo.getLink(), shareInfo.getImgPath(), shareInfo.getImgUrl());
            }
        });
        return v;
    }

    // 分享到QQ空间
    private View createQzoneItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_qqzone);
        nameView.setText("QQ空间");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                Toast.makeText(context, context.getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // The link is passed three times, filling the link argument and the two trailing
                // arguments.
                shareSdk.shareToQZone(shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getDesc(),
                        shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink(), shareInfo.getLink());
            }
        });
        return v;
    }

    // 分享到QQ
    private View createQqItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_qq);
        nameView.setText("QQ");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                Toast.makeText(context, context.getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // QQ gets title, link and description as separate arguments, then the local image
                // path and the image URL.
                shareSdk.shareToQQ(shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getDesc(),
                        shareInfo.getImgPath(), shareInfo.getImgUrl());
            }
        });
        return v;
    }

    // 分享到微信朋友圈
    private View createWeChatMomentsItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_weixin_moments);
        nameView.setText("微信朋友圈");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                Toast.makeText(context, context.getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // The Moments share uses title, description, image path, image URL and link, in
                // that order.
                shareSdk.shareToWechatMoments(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink());
            }
        });
        return v;
    }

    // 分享到微信好友
    private View createWeChatItem() {
        View v = View.inflate(context, R.layout.item_share_button, null);
        ImageView iconView = v.findViewById(R.id.iv_share_icon);
        TextView nameView = v.findViewById(R.id.tv_share_name);

        iconView.setImageResource(R.drawable.icon_weixin);
        nameView.setText("微信好友");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheet.dismiss();
                Toast.makeText(context, context.getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // Friends and Moments take the same arguments in the same order; only the target
                // method differs.
                shareSdk.shareToWechat(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink());
            }
        });
        return v;
    }

    @Override
    public int getCount() {
        // buildItems runs on every call and appends fresh views to shareItems, so the list grows
        // each time the count is asked. The returned value is only the number added by that call.
        // getView reads from the front, so positions map to the views added by the first call.
        return buildItems();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // The item built for this position is returned, never a view handed back for another one.
        return shareItems.get(position);
    }
}
