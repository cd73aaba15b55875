/*
 * Shows a private-message conversation with the user given by the "withuid" extra.
 * relationshipLoader loads the first page once at creation. Pulling down prepends older pages
 * through olderMailLoader, and a once-a-second poll in pollHandler asks newMailLoader for newer
 * mails every 20 ticks. Sending goes through mailSender; on success it loads mails after the last
 * one shown, clears the input and blocks sending for 5 seconds. Every result updates the shared
 * `mails` list and `relationship`, refreshes the blacklist banner and calls refreshList. Polling
 * starts after a successful first load, stops when onStop clears `polling`, and resumes in
 * onRestart.
 */
package com.ixtania.founqforum.ui;

import app.forum.request.MailCallback;
import app.forum.request.MailListCallback;
import app.forum.request.MailListLoader;
import app.forum.request.MailPageLoader;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.view.DataView;
import app.view.ListLoadCallback;
import callback.SimpleCallback;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Mail;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Relationship;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.util.UiUtils;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import forum.adapter.MailAdapter;

/**
 * 私信详情页.
 */
public class PrivateMsgActivity extends BaseActivity implements DataView {

    /**
     * Id of the other user, read from the "withuid" extra and 0 when it is absent; every loader
     * and the sender are called with it.
     */
    private int withUid;
    private EditText inputEdit;
    /**
     * Created in the sender's showLoading; closed by newMailLoader's onListFinish after a
     * successful send, or by the sender's onLoadFailed.
     */
    private ProgressDialog sendingDialog;

    /**
     * Loads the first page together with the relationship; this activity is its DataView, so
     * results arrive in showData or onLoadFailed.
     */
    private MailListCallback relationshipLoader;
    /**
     * Fetches pages of earlier mails for pull-to-refresh; they are added at the front of `mails`.
     */
    private MailPageLoader olderMailLoader;
    /**
     * Fetches mails after a given mail id, which are appended to `mails`; used by the poll and
     * after each send.
     */
    private MailListLoader newMailLoader;
    private MailCallback mailSender;

    private PullToRefreshListView listView;
    private ListView messageList;
    private MailAdapter adapter;
    private LinearLayout blacklistTip;
    private TextView tipText;

    /**
     * Shared list of every shown mail, oldest first; its start and hasMore values drive older-page
     * loading.
     */
    private ObjectList<Mail> mails;
    private Relationship relationship;

    /**
     * 是否已成功加载过私信列表.
     */
    private boolean loaded;

    /**
     * Cleared for 5 seconds after each successful send; onClick refuses to send while it is false.
     */
    private boolean canSend = true;

    /**
     * 距上次拉取新消息经过的秒数.
     */
    private int pollCount;
    /**
     * Set by startPolling and cleared by onStop; a tick that sees it false is not rescheduled,
     * which ends the loop.
     */
    private boolean polling;

    /**
     * 新消息轮询，每秒一次，满20秒拉取新消息.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Ticks use message code 10086, which startPolling also removes and posts, so only
            // those messages drive polling.
            if (msg.what == 10086 && polling) {
                pollCount++;
                // After 20 ticks (about 20 seconds) it asks for mails newer than the last one
                // shown. pollCount is reset when the request is issued and again in onListFinish.
                if (pollCount >= 20) {
                    pollCount = 0;
                    List<Mail> list = mails.getList();
                    // lastId stays empty when no mail is shown; otherwise it is the id of the
                    // last, newest mail.
                    String lastId = "";
                    if (list != null && list.size() > 0) {
                        lastId += list.get(list.size() - 1).getMailId();
                    }
                    newMailLoader.loadMails(withUid, lastId);
                }
                // Rescheduling from inside the handler keeps one tick per second for as long as
                // polling stays true.
                pollHandler.sendEmptyMessageDelayed(10086, 1000);
            }
        }
    };

    private void initViews() {
        listView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        blacklistTip = (LinearLayout)findViewById(R.id.ll_info);
        tipText = (TextView)findViewById(R.id.tv_info);
        inputEdit = (EditText)findViewById(R.id.et_post_message);
        Button sendButton = (Button)findViewById(R.id.btn_send_message);
    }

    private void initData() {
        withUid = getIntent().getIntExtra("withuid", 0);

        // The adapter sits on the inner ListView; the pull-to-refresh wrapper only supplies the
        // pull gesture and header.
        messageList = listView.getRefreshableView();
        adapter = new MailAdapter(this, messageList);
        messageList.setAdapter(adapter);

        relationshipLoader = new MailListCallback(this, this);
        olderMailLoader = new MailPageLoader(this, new ListLoadCallback<Mail>() {
            @Override
            public void onListFinish() {
                listView.onRefreshComplete();
            }

            @Override
            public void onListLoaded(ObjectList<Mail> mailList, Object... extra) {
                // Each page carries the current relationship in extra[0], so blacklist changes
                // appear whenever older mails load.
                relationship = (Relationship)extra[0];
                updateBlacklistState();
                // Older mails go at the front so the list stays oldest first.
                mails.addListFirst(mailList);
                refreshList();
            }

            @Override
            public void onListStart() {

            }

            @Override
            public void onListFailure() {

            }
        });
        newMailLoader = new MailListLoader(this, new ListLoadCallback<Mail>() {
            @Override
            public void onListFinish() {
                pollCount = 0;
                if (sendingDialog != null) {
                    sendingDialog.cancel();
                }
            }

            @Override
            public void onListLoaded(ObjectList<Mail> mailList, Object... extra) {
                relationship = (Relationship)extra[0];
                updateBlacklistState();
                // Copies the current paging cursor onto the incoming list before merging, so the
                // merged result keeps the same start and hasMore for the next pull.
                mailList.setHasMore(mails.isHasMore());
                mailList.setStart(mails.getStart());
                mails.addList(mailList);
                refreshList();
            }

            @Override
            public void onListStart() {

            }

            @Override
            public void onListFailure() {

            }
        });
        mailSender = new MailCallback(this, new SimpleCallback() {
            @Override
            public void showLoading() {
                // The dialog is kept in a field so the later new-mail load, or a failure, can
                // close it.
                sendingDialog = UiUtils.showProgressDialog(PrivateMsgActivity.this, "正在发送", "请稍后...");
            }

            @Override
            public void showData(Object... extra) {
                List<Mail> list = mails.getList();
                // In the send result the relationship sits at extra[1], not extra[0] as in the
                // list loads.
                relationship = (Relationship)extra[1];
                updateBlacklistState();
                String lastId = "";
                if (list != null && list.size() > 0) {
                    lastId += list.get(list.size() - 1).getMailId();
                }
                // Fetches the mail just sent, along with any others newer than the last one shown.
                // That load's onListFinish closes the sending dialog.
                newMailLoader.loadMails(withUid, lastId);
                inputEdit.setText("");

                messageList.clearFocus();
                // Posting the selection defers it until the list has processed the pending layout,
                // so getCount reflects the rows it holds.
                messageList.post(new Runnable() {
                    @Override
                    public void run() {
                        //选择最后一项，即最新的消息
                        messageList.setSelection(messageList.getCount() - 1);
                    }
                });

                //防止刷屏，5秒内不能再次发送
                canSend = false;
                // The Handler is created on the UI thread, so the reset of canSend also runs
                // there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canSend = true;
                    }
                }, 5 * 1000);
            }

            @Override
            public void onLoadFailed() {
                sendingDialog.cancel();
            }

        });

        listView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        listView.getLoadingLayoutProxy().setPullLabel("加载更多历史消息");
        listView.getLoadingLayoutProxy().setReleaseLabel("加载更多历史消息");

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Until a first load has succeeded, pulling retries that initial load instead of
                // paging.
                if (loaded) {
                    if (mails != null && mails.isHasMore()) {
                        listView.setRefreshing(true);
                        // Asks for 5 older mails starting from the cursor kept in
                        // mails.getStart().
                        olderMailLoader.loadMailPage(withUid, mails.getStart(), 5);
                    } else {
                        //到顶
                        Toast.makeText(PrivateMsgActivity.this, "到顶了~", Toast.LENGTH_SHORT).show();
                        listView.onRefreshComplete();
                    }
                } else {
                    //重新获取私信列表
                    relationshipLoader.loadMails(withUid);
                }
            }
        });

        // Initial load; its results reach showData or onLoadFailed, and only showData starts
        // polling.
        relationshipLoader.loadMails(withUid);
    }

    private void sendMessage() {
        String content = inputEdit.getText().toString().trim();
        // Because of the trim, input made only of spaces counts as empty and is not sent.
        if (!StringUtil.isEmpty(content)) {
            mailSender.fetchMail(withUid, content);
        } else {
            Toast.makeText(this, "需要输入内容才能发送哦", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_return:
                this.finish();
                break;
            case R.id.btn_send_message:
                if (!canSend) {
                    Toast.makeText(this, "喝口茶休息一下哦~,每次操作需要间隔5S",
                            Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_msg);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initViews();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cleared polling, so it restarts here, but only once the conversation has loaded.
        if (loaded) {
            startPolling();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        polling = false;
    }

    @Override
    public void showData(Object... datas) {
        // datas[0] is the mail list and datas[1] the relationship.
        mails = (ObjectList<Mail>)datas[0];
        relationship = (Relationship)datas[1];
        updateBlacklistState();
        // The empty-conversation footer is set only here; refreshList clears it once any mail is
        // present.
        if (mails == null || mails.getList() == null || mails.getList().size() == 0) {
            adapter.setFooterText("还没有私信~");
        }
        loaded = true;
        refreshList();
        startPolling();
        messageList.clearFocus();
        messageList.post(new Runnable() {
            @Override
            public void run() {
                //选择最后一项，即最新的消息
                messageList.setSelection(messageList.getCount() - 1);
            }
        });
    }

    @Override
    public void onLoadFailed() {
        // An empty list with hasMore false and start "0" keeps `mails` non-null for refreshList,
        // and loaded false makes the next pull retry the initial load.
        mails = new ObjectList<>(new ArrayList<Mail>(), false, "0");
        adapter.setFooterText("加载失败！请刷新重试");
        loaded = false;
        refreshList();
    }

    @Override
    public void showLoading() {
        listView.setRefreshing(true);
        adapter.setFooterText("");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        listView.onRefreshComplete();
    }


    private void startPolling() {
        pollCount = 0;
        polling = true;
        // Removing pending ticks first means repeated calls still leave a single one-second loop.
        pollHandler.removeMessages(10086);
        pollHandler.sendEmptyMessageDelayed(10086, 1000);
    }

    private void updateBlacklistState() {
        if (relationship != null) {
            // When both flags are set, the second setText wins, so the "you blocked them" text is
            // the one shown.
            if (relationship.isOtherInBlacklist() || relationship.isInOtherBlacklist()) {
                blacklistTip.setVisibility(View.VISIBLE);
                if (relationship.isInOtherBlacklist()) {
                    tipText.setText("对方已拒收你的私信");
                }
                if (relationship.isOtherInBlacklist()) {
                    tipText.setText("您已拉黑对方，无法发送私信。");
                }
            } else {
                blacklistTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新列表.
     */
    public void refreshList() {
        //currentMail为空时，取列表最上面的，即最早的私信
        if (adapter.getCurrentMail() == null) {
            // The adapter's current mail is set only the first time mails exist; later refreshes
            // keep it.
            if (mails != null && mails.getList() != null && mails.getList().size() > 0) {
                adapter.setCurrentMail(mails.getList().get(0));
            }
        }
        if (mails != null && mails.getList() != null && mails.getList().size() > 0) {
            adapter.setFooterText("");
        }
        adapter.setData(mails);
        adapter.notifyDataSetChanged();
    }
}
