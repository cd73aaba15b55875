/*
 * Shows one forum thread with its replies and lets the user reply, attach images, mark it as a
 * favorite, share it and report it. onCreate runs initViews and then initPresenters, which wires
 * the list and starts the first load through onSelected. Loaded data comes back through the
 * DataView and ListLoadCallback methods and is pushed into PostDetailAdapter. Later pages are
 * requested when the last row becomes visible, using the same threadId, lzOnly and sortOrder
 * fields as the first load. The reply box is driven by replyMode and targetReply, which
 * setReplyTarget sets and resetReplyInput clears back to mode 0. Sending, picking images and
 * changing the favorite all first go through the same login check.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.StringCallback;
import app.forum.request.HandleMapCallback;
import app.forum.request.ImageUploadCallback2;
import app.forum.request.LoginCallback;
import app.forum.request.ReplyCallback;
import app.forum.request.ReplyListRequest;
import app.forum.request.ReportRequest;
import app.forum.request.PostRequest;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import callback.BlockSelectListener;
import app.view.DataView;
import callback.LoginCheckListener;
import app.view.ListLoadCallback;
import callback.SimpleCallback;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.HistoryItem;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Post;
import com.ixtania.founqforum.entity.Remark;
import com.ixtania.founqforum.entity.Reply;
import com.ixtania.founqforum.entity.ReplyFull;
import com.ixtania.founqforum.entity.ShareInfo;
import com.ixtania.founqforum.entity.ThreadPost;
import com.ixtania.founqforum.entity.User;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.util.AppPrefs;
import app.util.ImageCache;
import app.util.ImageUploader;
import app.util.ShareHelper;
import app.util.UiUtils;
import app.util.UserPrefs;

import forum.adapter.PostDetailAdapter;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import imagepicker.ImagePickerProvider;
import imagepicker.ImagePicker;
import imagepicker.PickerOptions;

public class PostActivity extends BaseActivity implements DataView, ListLoadCallback, BlockSelectListener, View.OnClickListener {
    private PullToRefreshListView pullRefreshList;
    private LinearLayout replyPanel;
    private LinearLayout replyTools;
    private EditText replyEditText;
    private ImageView backToTopButton;
    private TextView selectedImageCountView;
    /**
     * Both layouts act as a gate: toggleFavorite and toggleLzOnly do nothing unless both are GONE,
     * that is, only after a load has finished and not failed. They are looked up in
     * initPresenters, not in initViews.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout loadFailedLayout;

    private ImageView lzOnlyButton;
    private ImageView shareButton;
    private ImageView favoriteButton;

    /**
     * Created in initPresenters. postLoader and replyLoader take this activity as both arguments,
     * and the other three report back through their own SimpleCallback.
     */
    private PostRequest postLoader;
    private ReplyListRequest replyLoader;
    private ImageUploadCallback2 replySender;
    private ReplyCallback remarkSender;
    private LoginCallback loginChecker;

    private PostDetailAdapter postAdapter;
    /**
     * Indexed by lzOnly, which only ever holds 0 or 1.
     */
    private final int[] lzOnlyIcons = {R.drawable.icon_lzonly_normal, R.drawable.icon_lzonly_pressed};
    /**
     * Indexed by sortOrder. showMoreMenu shows the label for the current order as the first menu
     * item.
     */
    private final String[] sortLabels = {"倒序查看", "正序查看"};

    /**
     * 0 or 1, starting at 0. toggleSortOrder flips it, and it is sent with every thread and
     * reply-page request.
     */
    private int sortOrder;
    /**
     * 0 or 1, flipped by toggleLzOnly and sent with every request alongside sortOrder.
     */
    private int lzOnly;
    /**
     * Read from the "thread_id" intent extra in initPresenters before the first onSelected call.
     */
    private int threadId;
    /**
     * 0 for a plain reply, 1 for a remark on a reply (sent through remarkSender, no images), 2 for
     * a reply aimed at a reply (sent through replySender with images).
     */
    private int replyMode;
    /**
     * Set by setReplyTarget. Only read when replyMode is 1 or 2, to supply the target reply id.
     */
    private Reply targetReply;
    /**
     * Null until the first successful load reaches bindPost. The last-item listener checks for
     * this before paging.
     */
    private Post post;
    /**
     * Collects every cached image path from every pick, even after clearSelectedImages, so
     * onDestroy can delete them all.
     */
    private List<String> tempImagePaths = new ArrayList<>();
    /**
     * Raw picker result. It is passed back to the picker as the preselected set.
     */
    private ArrayList<String> selectedImagePaths;
    /**
     * Cached copies of the picked images. In modes 0 and 2 submitReply appends these to the reply
     * text as img tags.
     */
    private ArrayList<String> processedImagePaths;
    /**
     * Receives share results from ShareHelper. what 1 means success and what 2 means failure, with
     * the Throwable carried in obj.
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            switch (m.what) {
                case 1: {
                    Toast.makeText(PostActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

                    User user = UserPrefs.loadUser(PostActivity.this);
                    // The follow-up request only runs for a logged-in user with a token. Anonymous
                    // shares just get the toast.
                    if (user != null && !StringUtil.isEmpty(user.getToken())) {
                        HandleMapCallback task = new HandleMapCallback(PostActivity.this);
                        task.postHandle("19");
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(PostActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    ((Throwable) m.obj).printStackTrace();
                    break;
                }
            }
        }
    };

    /**
     * Asks for storage and camera permissions, then opens a multi-select picker with a 1:1 crop, 4
     * columns, camera entry and at most 9 images. The result comes back to onActivityResult.
     */
    private void requestImagePermissionsAndPick() {
        if (replyMode == 1) {// 评论评论不允许添加图片
            return;
        }

        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The login is checked again after the permission prompt. If there is no
                        // token the picker just doesn't open, with no message.
                        User user = UserPrefs.loadUser(PostActivity.this);
                        if (user == null || StringUtil.isEmpty(user.getToken())) {
                            return;
                        }

                        ImagePicker picker = ImagePickerProvider.create();
                        new PickerOptions();
                        picker.options(PickerOptions.create()
                                        .aspectX(1)
                                        .aspectY(1))
                                .columns(4)
                                .showCamera(true)
                                .multiple()
                                .maxCount(9)
                                .selected(selectedImagePaths)
                                .start(PostActivity.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                        Toast.makeText(
                                PostActivity.this,
                                "需要权限才可使用相册！",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requires a nickname. Without one it offers to open NicknameActivity and sends nothing, so
     * the typed text stays in the box.
     */
    private void submitReply(final User user) {
        if (StringUtil.isEmpty(user.getNickname())) {
            UiUtils.createConfirmDialog(this, getString(R.string.app_name), "请设置您的昵称（昵称保存后将无法更改！）", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(PostActivity.this, NicknameActivity.class);
                    startActivity(intent);
                }
            }, "取消", null);
        } else {
            String content = replyEditText.getText().toString().trim();

            // Each cached path becomes an inline tag. For example, text "hi" with paths a.jpg and
            // b.jpg gives "hi[img]a.jpg[/img][img]b.jpg[/img]".
            if (replyMode == 0 || replyMode == 2) {
                if (processedImagePaths != null && processedImagePaths.size() > 0) {
                    for (String relPath : processedImagePaths) {
                        content = content + "[img]" + relPath + "[/img]";
                    }
                }
            }

            // The empty check runs after the images are appended, so a reply with only images and
            // no text is still sent.
            if (content.isEmpty()) {
                Toast.makeText(this, "回复内容为空", Toast.LENGTH_SHORT).show();
                return;
            }

            // A replyMode outside 0..2 sends nothing and shows no message. Success is handled by
            // the callbacks set up in initPresenters.
            switch (replyMode) {
                case 0: // 普通回复
                    // Plain replies pass reply id 0 and mode 0, because there is no target reply.
                    replySender.submitPost(post.getThreadPost().getThreadID(), 0, content, 0);
                    break;
                case 1: // 回复评论
                    remarkSender.sendReply(post.getThreadPost().getThreadID(), targetReply.getReply_id(), content);
                    break;
                case 2:
                    replySender.submitPost(post.getThreadPost().getThreadID(), targetReply.getReply_id(), content, 2);
                    break;
            }
        }
    }

    /**
     * Records a visit in two places. First it sets a per-thread flag in the "browserhistory"
     * preferences, keyed by threadId and written synchronously with commit. Then it updates a
     * most-recent-first list of at most 30 entries.
     */
    private void saveBrowseHistory(ThreadPost threadPost) {
        SharedPreferences browserSP = getSharedPreferences("browserhistory", MODE_PRIVATE);
        SharedPreferences.Editor editor = browserSP.edit();
        editor.putBoolean("" + threadId, true);
        editor.commit();

        LinkedList<HistoryItem> history = AppPrefs.getHistory(this);
        if (history == null) {
            history = new LinkedList<>();
        }
        HistoryItem newItem = new HistoryItem(threadPost.getTitle(), threadPost.getThreadID(), Calendar.getInstance().getTimeInMillis());
        // An entry equal to the new one, as HistoryItem.equals decides, is removed first so the
        // thread moves to the front instead of appearing twice.
        if (history.contains(newItem)) {
            history.remove(newItem);
        }
        history.addFirst(newItem);
        // At most one entry is ever added per call, so removing one trims the list back to 30. For
        // example, 30 old entries plus 1 new entry gives 31, and the oldest is dropped.
        if (history.size() > 30) {
            history.removeLast();
        }
        AppPrefs.setHistory(this, history);
    }

    private void toggleFavorite(final User user) {
        // Ignored while the thread is still loading or showing the failure layout.
        if (loadingLayout.getVisibility() != View.GONE || loadFailedLayout.getVisibility() != View.GONE) {
            return;
        }

        new StringCallback(this, new SimpleCallback() {
            @Override
            public void showData(Object... args) {
                // The local flag and icon only change after the server call succeeds. A failure
                // leaves both as they were.
                post.getThreadPost().setFavorite(!post.getThreadPost().isFavorite());
                if (post.getThreadPost().isFavorite()) {
                    Toast.makeText(PostActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                    favoriteButton.setImageResource(R.drawable.icon_favorite_selected);
                } else {
                    Toast.makeText(PostActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
                    favoriteButton.setImageResource(R.drawable.icon_favorite_normal);
                }
            }

            @Override
            public void onLoadFailed() {

            }
        }).loadString(threadId);
    }

    private void initViews() {
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        lzOnlyButton = (ImageView) findViewById(R.id.iv_lzonly);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        favoriteButton = (ImageView) findViewById(R.id.iv_favorite);
        replyEditText = (EditText) findViewById(R.id.et_post_reply);
        ImageButton insertImageButton = (ImageButton) findViewById(R.id.ibtn_post_insert_img);
        selectedImageCountView = (TextView) findViewById(R.id.tv_selected_img_count);
        replyPanel = (LinearLayout) findViewById(R.id.ll_post_reply_panel);
        replyTools = (LinearLayout) findViewById(R.id.ll_post_reply_tools);
        backToTopButton = (ImageView) findViewById(R.id.fbtn_back_top);
    }

    /**
     * Order matters here. The adapter is created before listeners that use it, threadId is parsed
     * before the final onSelected, and initViews must already have run.
     */
    private void initPresenters() {
        // The adapter used by the callbacks below is created further down, before any request can
        // finish.
        postLoader = new PostRequest(this, this);
        replySender = new ImageUploadCallback2(this, new SimpleCallback() {
            @Override
            public void showData(Object... args) {
                // After a reply is sent, the input goes back to mode 0 and the image selection is
                // dropped.
                resetReplyInput();
                clearSelectedImages();
                // Setting hasMore back to true lets the last-item listener request more replies
                // again, so the new reply can be fetched by scrolling down.
                if (!post.getReplyList().isHasMore()) {
                    post.getReplyList().setHasMore(true);
                    postAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
        remarkSender = new ReplyCallback(this, new SimpleCallback() {
            @Override
            public void showData(Object... args) {
                resetReplyInput();
                clearSelectedImages();

                // args[0] must be a Remark. It is added under the first loaded reply with the same
                // reply_id. If that reply isn't loaded, the remark only appears after a reload.
                Remark reply = (Remark) args[0];
                for (int i = 0; i < post.getReplyList().getList().size(); i++) {
                    ReplyFull rl = post.getReplyList().getList().get(i);
                    if (rl.getReply_id() == reply.getReply_id()) {
                        rl.getRemarkList().add(reply);
                        postAdapter.setPost(post);
                        postAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            @Override
            public void onLoadFailed() {

            }
        });
        replyLoader = new ReplyListRequest(this, this);
        // After a login that this checker reports as successful, the whole thread is reloaded.
        loginChecker = new LoginCallback(this, new SimpleCallback() {
            @Override
            public void showData(Object... args) {
                onSelected();
            }

            @Override
            public void onLoadFailed() {
            }
        });

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        loadFailedLayout = (RelativeLayout) findViewById(R.id.layout_load_failed);

        pullRefreshList.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        pullRefreshList.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        pullRefreshList.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        ListView refreshableView = pullRefreshList.getRefreshableView();
        // The adapter field is assigned inside this call.
        refreshableView.setAdapter(postAdapter = new PostDetailAdapter(this, refreshableView));

        refreshableView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolling away from a reply or remark target that has no text typed yet drops
                // the target and returns to a plain reply.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (replyMode != 0) {
                        if (replyEditText.getText().toString().trim().isEmpty()) {
                            resetReplyInput();
                        }
                    }
                }
                // Returning false leaves the event to the list, so scrolling still works.
                return false;
            }
        });
        backToTopButton.setOnClickListener(new ScrollToTopClickListener(this, refreshableView));

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads the thread from the first page.
                PostActivity.this.onSelected();
            }
        });
        pullRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Asks for the next 15 replies from the list's current start offset. It only does
                // so once a post is loaded, more replies exist and the adapter is neither empty
                // nor already loading, so repeated last-row events don't stack requests.
                if (post != null && post.getReplyList().isHasMore()
                        && !postAdapter.isMarkedEmpty() && !postAdapter.isLoading()) {
                    replyLoader.requestReplies(post.getThreadPost().getThreadID(), lzOnly, sortOrder, post.getReplyList().getStart(), 15);
                }
            }
        });

        lzOnlyButton.setOnClickListener(this);

        // The extra may arrive as a String or an Integer. A String must hold a whole number or
        // Integer.valueOf throws NumberFormatException, and the extra must be present for the
        // unboxing to work.
        Object threadIdObj = getIntent().getExtras().get("thread_id");
        if (threadIdObj instanceof String) {
            threadId = Integer.valueOf((String) threadIdObj);
        } else {
            threadId = (Integer) threadIdObj;
        }

        // Tapping the failure layout switches back to the loading layout and retries the same
        // request.
        loadFailedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                onSelected();
            }
        });
        // The first load starts here, after threadId and every listener are in place.
        onSelected();
    }

    public void showShareDialog() {
        // Without share info from the loaded post the sheet is not shown. bindPost hides the share
        // button in that case.
        final ShareInfo shareInfo = post.getShareInfo();
        if (shareInfo == null) return;

        final View root = LayoutInflater.from(this).inflate(R.layout.layout_invite_share, null);
        final LinearLayout shareWeixin = (LinearLayout) root.findViewById(R.id.ll_weixin);
        final LinearLayout shareMoments = (LinearLayout) root.findViewById(R.id.ll_weixin_moments);
        final LinearLayout shareQq = (LinearLayout) root.findViewById(R.id.ll_qq);
        final LinearLayout shareQzone = (LinearLayout) root.findViewById(R.id.ll_qqzone);
        final LinearLayout shareWeibo = (LinearLayout) root.findViewById(R.id.ll_weibo);
        final Button cancelButton = (Button) root.findViewById(R.id.btn_cancel);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final ShareHelper shareHelper = new ShareHelper(this, shareHandler);
        // Each target closes the sheet, shows a "sharing" toast and passes the share fields to
        // ShareHelper. The result arrives in shareHandler.
        shareWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(PostActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                shareHelper.shareToWechat(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink());
            }
        });
        shareMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(PostActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                shareHelper.shareToWechatMoments(shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getLink());
            }
        });
        shareQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(PostActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // The QQ call takes the link before the description, unlike the two WeChat calls.
                shareHelper.shareToQQ(shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl());
            }
        });
        shareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(PostActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // The QZone call takes the title and link a second time as its last two arguments.
                shareHelper.shareToQZone(shareInfo.getTitle(), shareInfo.getLink(), shareInfo.getDesc(), shareInfo.getImgPath(), shareInfo.getImgUrl(), shareInfo.getTitle(), shareInfo.getLink());
            }
        });
        shareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Toast.makeText(PostActivity.this, getString(R.string.ssdk_oks_sharing), Toast.LENGTH_SHORT).show();
                // Weibo gets one text made of the title, description and link joined with nothing
                // between them.
                shareHelper.shareToWeibo(shareInfo.getTitle() + shareInfo.getDesc() + shareInfo.getLink(), shareInfo.getImgPath(), shareInfo.getImgUrl());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Returns to plain reply mode. targetReply and the selected images are left as they are, and
     * mode 0 never reads targetReply.
     */
    public void resetReplyInput() {
        replyMode = 0;
        replyEditText.setHint("我也来说两句");
        replyEditText.getText().clear();
        replyTools.setVisibility(View.VISIBLE);
    }

    /**
     * Runs for a fresh load and again after each extra page of replies. The favorite icon, share
     * button and reply panel therefore follow the latest data, and the browse history is written
     * each time.
     */
    public void bindPost(Post post) {
        this.post = post;
        postAdapter.setPost(post);
        postAdapter.notifyDataSetChanged();

        if (post.getThreadPost().isFavorite()) {
            favoriteButton.setImageResource(R.drawable.icon_favorite_selected);
        } else {
            favoriteButton.setImageResource(R.drawable.icon_favorite_normal);
        }
        if (post.getShareInfo() != null) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // A locked thread hides the whole reply panel.
        if (post.getThreadPost().isLock()) {
            replyPanel.setVisibility(View.GONE);
        } else {
            replyPanel.setVisibility(View.VISIBLE);
        }

        saveBrowseHistory(post.getThreadPost());
    }

    @Override
    public void onLoadFailed() {
        loadFailedLayout.setVisibility(View.VISIBLE);
        // Shows the retry layout and also tells the adapter that loading more failed.
        postAdapter.onLoadMoreFailed();
    }

    @Override
    public void showData(Object... params) {
        // params[0] must be the loaded Post.
        bindPost((Post) params[0]);
        postAdapter.onDataLoaded();
    }

    @Override
    public void onListFinish() {
        postAdapter.stopLoading();
    }

    @Override
    public void hideLoading() {
        // Ends the pull-to-refresh animation and hides the full-screen loading layout.
        pullRefreshList.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        postAdapter.clearEmpty();
    }

    /**
     * Any arguments are ignored. This lets the refresh, retry, login, sort and lz-only paths all
     * reuse it to reload the first 15 items with the current filters.
     */
    @Override
    public void onSelected(Object... params) {
        pullRefreshList.setRefreshing(true);
        postLoader.loadPosts(threadId, lzOnly, sortOrder, 15);
    }

    @Override
    public void onListFailure() {
        postAdapter.onRefreshFailed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles the picker result matched by request code 201 with RESULT_OK. A cancelled
        // pick keeps the previous selection.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                selectedImagePaths = data.getStringArrayListExtra("select_result");
                if (selectedImagePaths.size() > 0) {
                    selectedImageCountView.setVisibility(View.VISIBLE);
                    selectedImageCountView.setText("" + selectedImagePaths.size());
                    // The picked images are copied into a cache for the current user. Those copies
                    // are what gets sent and what onDestroy deletes.
                    processedImagePaths = ImageCache.saveImagesToCache(this, selectedImagePaths, UserPrefs.loadUser(this));
                    tempImagePaths.addAll(processedImagePaths);
                } else {
                    // An empty result clears the selection and hides the count badge.
                    clearSelectedImages();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_reply:
                sendReply();
                break;
            case R.id.ibtn_post_insert_img:
                // Inserting images, sending and toggling the favorite all use this login check.
                // With no token it refreshes the login. Otherwise it asks the checker. If the
                // login has expired, the stored user is replaced by an empty User and a new login
                // starts after 200 ms. On cancel or success the action goes ahead.
                User user = UserPrefs.loadUser(this);
                if (user == null || StringUtil.isEmpty(user.getToken())) {
                    // 刷新登录
                    loginChecker.refreshLogin();
                } else {
                    loginChecker.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            Toast.makeText(PostActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                            loginChecker.clearLoginInfo();
                            UserPrefs.saveUser(PostActivity.this, new User());

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loginChecker.refreshLogin();
                                }
                            }, 200);
                        }

                        @Override
                        public void onCancel() {
                            requestImagePermissionsAndPick();
                        }

                        @Override
                        public void onSuccess() {
                            requestImagePermissionsAndPick();
                        }
                    });
                }
                break;
            case R.id.iv_lzonly:
                toggleLzOnly();
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            case R.id.iv_favorite:
                onFavoriteClicked();
                break;
            case R.id.ibtn_return:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView.
        supportRequestWindowFeature(10);

        setContentView(R.layout.activity_post);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // initViews must run first, because initPresenters uses the views it finds.
        initViews();
        initPresenters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes every cached image copy made while this screen was open, whether or not it was
        // sent.
        new ImageUploader.ClearImagesTask(tempImagePaths).execute();
    }

    @Override
    public void onListLoaded(ObjectList moreList, Object... params) {
        // Adds the new page to the loaded list and rebinds the whole post.
        post.getReplyList().addList(moreList);
        bindPost(post);
        postAdapter.onNoMoreData();
    }

    public void clearSelectedImages() {
        // Only forgets the current selection. The cached files stay in tempImagePaths for deletion
        // in onDestroy.
        processedImagePaths = null;
        selectedImagePaths = null;
        selectedImageCountView.setVisibility(View.GONE);
    }

    @Override
    public void onListStart() {
        postAdapter.startLoading();
    }

    @Override
    public void showLoading() {
        postAdapter.markEmpty();
    }

    public void toggleSortOrder() {
        // 1 - x flips between 0 and 1, and the thread then reloads from the first page in the new
        // order.
        sortOrder = 1 - sortOrder;
        onSelected(new Object[0]);
    }

    public void onFavoriteClicked() {
        final User user = UserPrefs.loadUser(this);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            // 刷新登录
            loginChecker.refreshLogin();
        } else {
            loginChecker.checkLogin(new LoginCheckListener() {
                @Override
                public void onExpired() {
                    Toast.makeText(PostActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                    loginChecker.clearLoginInfo();
                    UserPrefs.saveUser(PostActivity.this, new User());

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginChecker.refreshLogin();
                        }
                    }, 200);
                }

                @Override
                public void onCancel() {
                    toggleFavorite(user);
                }

                @Override
                public void onSuccess() {
                    toggleFavorite(user);
                }
            });
        }
    }

    /**
     * Mode 1 hides the image tools and drops any selected images, because remarks are sent without
     * images. Mode 0 keeps the current hint. For any other value replyMode is stored but the UI is
     * not changed.
     */
    public void setReplyTarget(Reply targetReply, String initialHint, int initialMode) {
        this.targetReply = targetReply;

        replyMode = initialMode;
        switch (replyMode) {
            case 0:
                replyTools.setVisibility(View.VISIBLE);
                break;
            case 1: // Remark
                replyTools.setVisibility(View.GONE);
                replyEditText.setHint(initialHint);
                clearSelectedImages();
                break;
            case 2: // Reply
                replyTools.setVisibility(View.VISIBLE);
                replyEditText.setHint(initialHint);
                break;
        }
    }

    public void toggleLzOnly() {
        // Ignored until a load has finished without failing, like toggleFavorite.
        if (loadingLayout.getVisibility() != View.GONE
                || loadFailedLayout.getVisibility() != View.GONE) {
            return;
        }
        // Flips between 0 and 1, shows the matching icon from lzOnlyIcons and reloads.
        lzOnly = 1 - lzOnly;
        lzOnlyButton.setImageResource(lzOnlyIcons[lzOnly]);
        onSelected(new Object[0]);
    }

    public void showMoreMenu() {
        UiUtils.createListDialog(this, null, new String[]{sortLabels[sortOrder], "举报"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 flips the sort order. Item 1 sends a report for this thread.
                switch (which) {
                    case 0: {
                        toggleSortOrder();
                        break;
                    }
                    case 1: {
                        ReportRequest reporter = new ReportRequest(PostActivity.this);
                        reporter.submitReport(1, threadId);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Runs the shared login check, then submitReply with the user loaded here.
     */
    public void sendReply() {
        final User user = UserPrefs.loadUser(this);
        if (user == null || StringUtil.isEmpty(user.getToken())) {
            // 刷新登录
            loginChecker.refreshLogin();
        } else {
            loginChecker.checkLogin(new LoginCheckListener() {
                @Override
                public void onExpired() {
                    Toast.makeText(PostActivity.this, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                    loginChecker.clearLoginInfo();
                    UserPrefs.saveUser(PostActivity.this, new User());

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginChecker.refreshLogin();
                        }
                    }, 200);
                }

                @Override
                public void onCancel() {
                    submitReply(user);
                }

                @Override
                public void onSuccess() {
                    submitReply(user);
                }
            });
        }
    }
}
