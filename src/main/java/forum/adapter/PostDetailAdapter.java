/*
 * Feeds a ListView with a forum thread: the opening post with its optional vote, then the hot
 * replies, then the numbered reply floors, then a footer row that shows loading status. getView
 * maps each position to one of four row types and hands it to a builder that fills a recycled row
 * through a holder kept in the view's tag. The post, both reply lists and the vote selection state
 * live in fields that the builders and their click handlers share, so setPost must run before any
 * row other than the footer is built. Likes, profile opens and similar actions first pass a login
 * check that can clear an expired session and prompt for login again.
 */
package forum.adapter;

import app.api.AppInfo;
import app.api.ImageQualityPrefs;
import app.forum.request.ActionRequest;
import app.forum.request.LoginCallback;
import app.forum.request.ReportRequest;
import app.forum.request.StatusCallback;
import app.forum.request.VoteCallback;
import app.util.CommonUtils;
import app.util.ScreenUtils;
import app.util.TimeFormatter;
import app.util.UiUtils;
import app.util.UserPrefs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.method.ArrowKeyMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import callback.BlockSelectListener;
import callback.LoginCheckListener;
import callback.SimpleCallback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.Post;
import com.ixtania.founqforum.entity.Remark;
import com.ixtania.founqforum.entity.Reply;
import com.ixtania.founqforum.entity.ReplyFull;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.VoteInfo;
import com.ixtania.founqforum.entity.VoteOption;
import com.ixtania.founqforum.ui.PostActivity;
import com.ixtania.founqforum.ui.TaDetailsActivity;
import com.ixtania.founqforum.widget.HtmlTextView;

import app.text.StringUtil;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class PostDetailAdapter extends LoadMoreAdapter {
    /**
     * Status text for the footer row. It is kept in a field because the footer may be off screen
     * when the status changes; createFooterView applies it whenever the footer is bound. It stays
     * empty until a load callback sets it.
     */
    private String footerText = "";
    private Post post;
    private ListView listView;
    /**
     * Both reply lists start empty rather than null, so getCount and getItemViewType work before
     * setPost. setPost then points them at the post's own lists.
     */
    private List<Reply> hotReplies = new ArrayList<>();
    private List<ReplyFull> replies = new ArrayList<>();
    private PostActivity activity;
    /**
     * Selection state for each option of the current post's vote, in the same order as the option
     * rows. bindVoteSection rebuilds it, and the option and vote-button click handlers read it.
     */
    List<VoteOptionHolder> voteOptions=new ArrayList<>();
    /**
     * The footer row from its first inflation. updateFooterText writes to it only while the list
     * currently holds it as a child.
     */
    private View footerView;
    Context context;
    /**
     * Supplies the image quality suffix passed to every HTML content render in this adapter.
     */
    private ImageQualityPrefs dataStore;
    /**
     * Shared by every login-gated click handler. Its success callback notifies the activity
     * through BlockSelectListener.
     */
    LoginCallback loginGuard;




    /**
     * The activity serves as the Context. Through the cast in the login callback it also serves as
     * a BlockSelectListener, so the PostActivity passed in must implement that interface or the
     * success callback fails with a ClassCastException.
     */
    public PostDetailAdapter(PostActivity activity, ListView listView) {
        super();
        this.context = activity;
        this.activity = activity;
        this.listView = listView;
        dataStore = new ImageQualityPrefs(activity);
        // When a login completes, showData casts the context to BlockSelectListener and calls
        // onSelected. A failed load is ignored.
        loginGuard = new LoginCallback((Activity) context, new SimpleCallback() {
            @Override
            public void showData(Object... args) {
                ((BlockSelectListener) context).onSelected();
            }

            @Override
            public void onLoadFailed() {

            }
        });
    }



    /**
     * Toggles the tapped option and clears every other checked option, so at most one stays
     * checked. Each holder's flag is kept equal to its checkbox, because the vote button's handler
     * reads the flags, not the checkboxes. Example: with option 2 checked, tapping option 0 checks
     * 0 and unchecks 2, and the button stays enabled.
     */
    private void selectSingleVote(int index, PostViewHolder holder) { //单选投票
        VoteOptionHolder holder1 = voteOptions.get(index);
        // The checkbox flips first and the flag copies its new value, so the two agree after the
        // call.
        holder1.getCheckBox().setChecked(!holder1.getCheckBox().isChecked());
        holder1.setChecked(holder1.getCheckBox().isChecked());
        boolean noneChecked = true;
        for (int i = 0; i < voteOptions.size(); i++) {
            VoteOptionHolder h=voteOptions.get(i);
            if (i != index) {
                if (h.isChecked()) {
                    h.getCheckBox().setChecked(false);
                    h.setChecked(false);
                }
            }
             // noneChecked stays true only when nothing is checked after the pass, meaning the
             // tapped option was just unchecked. In that case the vote button is disabled.
             if(h.isChecked()) {
                   noneChecked = false;
            }
        }
        // With no choice the button is gray and unclickable; otherwise it is blue and clickable.
        // The same rule closes toggleMultiVote.
        if (noneChecked) {
            holder.voteButton.setBackgroundResource(R.drawable.gray_corners_3);
            holder.voteButton.setClickable(false);
        } else {
            holder.voteButton.setBackgroundResource(R.drawable.blue_corners);
            holder.voteButton.setClickable(true);
        }
    }

    /**
     * The footer view is inflated once and remembered, and a recycled footer is reused as it is.
     * Each bind rewrites its text from footerText, so a status that changed while the footer was
     * off screen shows when it returns.
     */
    private View createFooterView(View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lastview_loading, null);
            footerView = convertView;
        }

        ((TextView) convertView.findViewById(R.id.tv_lastview)).setText(footerText);
        return convertView;
    }

    /**
     * Rebinds the whole vote block of the post row from post.getVoteInfo(), or hides it when the
     * post has no vote. The selection state is rebuilt from each option's status, so options the
     * user ticked but did not submit are lost whenever the post row is rebound. The vote-success
     * callback below calls this method again to redraw the results.
     */
    final void bindVoteSection(PostViewHolder holder) {
        if (post.getVoteInfo() != null) {
            final VoteInfo voteInfo = post.getVoteInfo();
            // Option status 2 marks an option this user has already chosen. Those options start
            // checked; all others start unchecked.
            voteOptions.clear();
            for (VoteOption option : voteInfo.getVoteOptionList()) {
                VoteOptionHolder holder1 = new VoteOptionHolder(option);
                if (option.getStatus() == 2)
                    holder1.setChecked(true);
                voteOptions.add(holder1);
            }
            holder.voteLayout.setVisibility(View.VISIBLE);
            holder.voteTitle.setText(voteInfo.getTitle());
            // Type 1 is shown and handled as a single-choice vote. Any other type is treated as
            // multiple choice, both here and in the option click handler.
            if (voteInfo.getType() == 1)
                holder.voteType.setText("单项投票");
            else
                holder.voteType.setText("多项投票");
            holder.voteEndTime.setText("截止时间：" + voteInfo.getEndTime());
            // Option rows are inflated afresh on each bind instead of being reused. Each holder is
            // tied to its new checkbox before any click handler can read it.
            holder.voteOptionsLayout.removeAllViews();
            for (int i = 0; i < voteOptions.size(); i++) {
                final View view = View.inflate(context, R.layout.item_vote, null);
                TextView option_info=(TextView)view.findViewById(R.id.tv_option_info);
                final AppCompatCheckBox button = (AppCompatCheckBox) view.findViewById(R.id.cb_button);
                ProgressBar bar = (ProgressBar) view.findViewById(R.id.pb_vote_progress);
                final VoteOptionHolder option = voteOptions.get(i);
                option.setCheckBox(button);
                final int index = i;
                switch (voteInfo.getActiveStatus()) {
                    case 1://正在进行
                        // Status 1 is the state before this user votes, since a successful submit
                        // sets 2. Only in that state do option rows get a click handler, which
                        // picks the single or multiple rule by vote type.
                        if(voteInfo.getStatus()==1){
                            option_info.setText((i + 1) + "." + option.getOption().getText());
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (voteInfo.getType() == 1)
                                        selectSingleVote(index, holder);
                                    else
                                        toggleMultiVote(index, holder);

                                }
                            });
                        }
                        else if(voteInfo.getStatus()==2){
                            // After voting, each row shows its count and its share of the total as
                            // a whole percent, truncated by the int cast. Example: 3 of 8 votes
                            // gives 0.375 * 100 = 37.5, shown as 37 and set as the progress. A
                            // total of zero skips the division and shows 0.
                            int progress = 0;
                            if(voteInfo.getVoteNum()!=0) {
                                progress = (int) (((double) option.getOption().getNum() / voteInfo.getVoteNum()) * 100);
                                option_info.setText((i + 1) + "." + option.getOption().getText() + "  " + option.getOption().getNum() + "  (" + progress + "%)");
                            }
                            else {
                                option_info.setText((i + 1) + "." + option.getOption().getText() + "  0  (0%)");
                            }
                            bar.setProgress(progress);
                            button.setChecked(option.isChecked());
                            view.setClickable(false);
                        }
                        break;
                    // A vote that has not started lists its options without counts and ignores
                    // taps.
                    case 2://未开始
                        option_info.setText((i + 1) + "." + option.getOption().getText());
                        view.setClickable(false);
                        break;
                    case 3://已结束
                        // Uses the same count and percent display as the voted case above, for a
                        // vote that has ended, whether or not this user voted.
                        int progress = 0;
                        if(voteInfo.getVoteNum()!=0) {
                            progress = (int) (((double) option.getOption().getNum() / voteInfo.getVoteNum()) * 100);
                            option_info.setText((i + 1) + "." + option.getOption().getText() + "  " + option.getOption().getNum() + "  (" + progress + "%)");
                        }
                        else {
                            option_info.setText((i + 1) + "." + option.getOption().getText() + "  0  (0%)");
                        }
                        bar.setProgress(progress);
                        button.setChecked(option.isChecked());
                        view.setClickable(false);
                        break;
                }
                holder.voteOptionsLayout.addView(view);
            }
            // The button state follows the same active status. It is disabled for a vote that has
            // not started or has ended. For a running vote it is either a submit button or, once
            // the user has voted, a share prompt.
            switch (voteInfo.getActiveStatus()) {
                case 2://未开始
                    holder.voteButton.setText("未开始");
                    holder.voteButton.setBackgroundResource(R.drawable.gray_corners_3);
                    holder.voteButton.setClickable(false);
                    break;
                case 1://正在进行
                    if(voteInfo.getStatus()==1){
                        // setOnClickListener makes the view clickable again, so the
                        // setClickable(false) below must come after it. The button stays gray and
                        // disabled until a tap handled by selectSingleVote or toggleMultiVote
                        // enables it.
                        holder.voteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Collects the ids of checked options as strings. Only the
                                // holders' flags are read, not the checkbox views.
                                ArrayList<String> optionList = new ArrayList<>();
                                for (int i = 0; i < voteOptions.size(); i++) {
                                    VoteOptionHolder option = voteOptions.get(i);
                                    if (option.isChecked())
                                        optionList.add(option.getOption().getId() + "");
                                }
                                // The submit is sent only when the checked count reaches the
                                // vote's minimum. With fewer, a toast is shown and nothing is
                                // sent.
                                if (optionList.size() >= voteInfo.getMinChoosseNum()) {
                                    // The total grows by the number of chosen options, not by one,
                                    // which matches the per-option counts used for the
                                    // percentages. Example: with a total of 10 and two options
                                    // chosen, each chosen option gains one and the total becomes
                                    // 12.
                                    final int addNum=optionList.size();
                                    new VoteCallback((Activity) context, new SimpleCallback() {
                                        @Override
                                        public void showData(Object... params) {
                                            // On success the local vote data moves to the voted
                                            // state and the section is redrawn, without reloading
                                            // the post.
                                            voteInfo.setStatus(2);
                                            voteInfo.setVoteNum(voteInfo.getVoteNum()+addNum);
                                            for(int i=0;i<voteOptions.size();i++){
                                                VoteOptionHolder holder2=voteOptions.get(i);
                                                if(holder2.isChecked()) {
                                                    VoteOption op = holder2.getOption();
                                                    op.setStatus(2);
                                                    op.setNum(op.getNum() + 1);
                                                }
                                            }
                                            // With status now 2, this rebind takes the results
                                            // path: option rows are disabled and the button
                                            // becomes the share prompt.
                                            bindVoteSection(holder);
                                        }

                                        // A failed submit leaves the selections and the button as
                                        // they are.
                                        @Override
                                        public void onLoadFailed() {
                                        }
                                    }).submitVote(voteInfo.getId(), optionList, voteInfo.getType());
                                } else {
                                    Toast.makeText(context, "投票选项没有达到最低数量", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        holder.voteButton.setText("投票");
                        holder.voteButton.setBackgroundResource(R.drawable.gray_corners_3);
                        holder.voteButton.setClickable(false);
                    }
                    else {
                        // Once the user has voted on a running vote, the button opens the
                        // activity's share dialog.
                        holder.voteButton.setText("拉票");
                        holder.voteButton.setBackgroundResource(R.drawable.blue_corners);
                        holder.voteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.showShareDialog();
                            }
                        });
                    }
                    break;
                case 3://已结束
                    holder.voteButton.setText("已结束");
                    holder.voteButton.setBackgroundResource(R.drawable.gray_corners_3);
                    holder.voteButton.setClickable(false);
                    break;
            }
        } else
            holder.voteLayout.setVisibility(View.GONE);
    }

    /**
     * Checking a new option is allowed only while fewer than the vote's maximum are checked;
     * unchecking is always allowed. Example: with a maximum of 3 and three options already
     * checked, a tap on a fourth shows a toast and changes nothing. Afterwards the vote button is
     * enabled only if at least one option is checked.
     */
    private void toggleMultiVote(int index, PostViewHolder holder) { //多项投票
        VoteOptionHolder option = voteOptions.get(index);
        if (!option.isChecked()) {
            int c = 0;
            for (int i = 0; i < voteOptions.size(); i++) {
                if (voteOptions.get(i).isChecked())
                    c++;
            }
            if (c < post.getVoteInfo().getMaxChoosseNum()) {
                option.getCheckBox().setChecked(!option.getCheckBox().isChecked());
                option.setChecked(option.getCheckBox().isChecked());

            } else {
                Toast.makeText(context, "投票选项超过最大限制", Toast.LENGTH_SHORT).show();
            }
        } else {
            option.getCheckBox().setChecked(!option.getCheckBox().isChecked());
            option.setChecked(option.getCheckBox().isChecked());

        }
        boolean noneChecked = true;
        for (int i = 0; i < voteOptions.size(); i++) {
            if (voteOptions.get(i).isChecked())
                noneChecked = false;
        }
        if (noneChecked) {
            holder.voteButton.setBackgroundResource(R.drawable.gray_corners_3);
            holder.voteButton.setClickable(false);
        } else {
            holder.voteButton.setBackgroundResource(R.drawable.blue_corners);
            holder.voteButton.setClickable(true);
        }

    }

    /**
     * Sends the like and marks the post liked locally at once. No callback is passed, so the count
     * and icon change without waiting on the request's result here. The button becomes
     * unclickable, so this row cannot send a second like.
     */
    final void likePost(PostViewHolder holder) {
        ActionRequest request = new ActionRequest((Activity) context);
        request.sendAction(post.getThreadPost().getThreadID());
        post.getThreadPost().setGood(true);
        post.getThreadPost().setGoodNum(post.getThreadPost().getGoodNum() + 1);
        holder.goodNum.setText(post.getThreadPost().getGoodNum() + "");
        holder.goodButton.setImageResource(R.drawable.icon_post_good_pressed);
        holder.goodButton.setClickable(false);
    }

    /**
     * Likes a hot reply and updates its count and icon in place. Entries with the same reply id in
     * the floor list get the same change, so the reply's other row shows the like when it is next
     * bound.
     */
    final void likeReply(ReplyViewHolder holder, Reply reply) {
        reply.setIs_good(true);
        reply.setGood_num(reply.getGood_num() + 1);
        StatusCallback buyCallback = new StatusCallback((Activity) context);
        buyCallback.requestPage(reply.getThread_id(), reply.getReply_id());
        holder.goodNum.setText(reply.getGood_num() + "");
        holder.goodButton.setImageResource(R.drawable.icon_reply_good_pressed);
        holder.goodButton.setClickable(false);
        for (ReplyFull r : replies) {
            if (r.getReply_id() == reply.getReply_id()) {
                r.setIs_good(true);
                r.setGood_num(r.getGood_num() + 1);
            }
        }
    }

    /**
     * Works like likeReply for a floor reply: matching entries in the hot list are updated in the
     * same way.
     */
    final void likeReplyFull(ReplyViewHolder holder, ReplyFull replyFull) {
        replyFull.setIs_good(true);
        replyFull.setGood_num(replyFull.getGood_num() + 1);
        StatusCallback buyCallback = new StatusCallback((Activity) context);
        buyCallback.requestPage(replyFull.getThread_id(), replyFull.getReply_id());
        holder.goodNum.setText(replyFull.getGood_num() + "");
        holder.goodButton.setImageResource(R.drawable.icon_reply_good_pressed);
        holder.goodButton.setClickable(false);
        for (Reply r : hotReplies) {
            if (r.getReply_id() == replyFull.getReply_id()) {
                r.setIs_good(true);
                r.setGood_num(r.getGood_num() + 1);
            }
        }
    }

    /**
     * Called when checkLogin reports an expired session. It clears the stored login and saves an
     * empty User, so later UserPrefs reads find no token. It then starts the remembered login
     * after a 200 ms delay, posted to a Handler on the calling thread's looper.
     */
    final void handleLoginExpired() {
        Toast.makeText(context, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
        loginGuard.clearLoginInfo();
        UserPrefs.saveUser(context, new User());
        new Handler().postDelayed(new Runnable() {
            public void run() {
                loginGuard.loginWithRemembered();
            }
        }, 200);
    }

    /**
     * Shows the quoted-reply box with the quoted author's nickname, the formatted time and the
     * quoted text, or hides the box when the reply quotes nothing. The hide branch matters because
     * rows are recycled.
     */
    private void bindReference(ReplyViewHolder holder, Reply reply) {
        if (reply.getReplySimple() != null) {
            holder.referenceLayout.setVisibility(View.VISIBLE);
            holder.referenceHead.setText(reply.getReplySimple().getAuthor().getNickname() + " 发表于 "
                    + TimeFormatter.formatDateTime(reply.getReplySimple().getTime()));
            holder.referenceContent.setText(reply.getReplySimple().getContent());
        } else
            holder.referenceLayout.setVisibility(View.GONE);
    }

    /**
     * Lists the reply's remarks under it, or hides the block when the list is null or empty. Up to
     * five remarks are shown in full. With more, the first five show and a toggle expands to all
     * of them and folds back. Example: seven remarks show five plus the unfold bar; a tap shows
     * all seven and turns the arrow 180 degrees.
     */
    private void bindRemarks(final ReplyViewHolder holder, ReplyFull replyFull) {
        final List<Remark> remarks = replyFull.getRemarkList();
        boolean overflow = false;
        if (remarks != null && remarks.size() != 0) {
                if (remarks.size() > 5)
                    overflow = true;
                if (overflow) {
                    holder.remarkUnfoldLayout.setVisibility(View.VISIBLE);
                    holder.remarkContent.setText(formatRemarks(remarks.subList(0, 5)));
                    holder.remarkUnfoldText.setText("展开点评");
                    holder.unfoldIcon.setRotation(0);
                    // A new listener is set on every bind, so its expanded flag starts false. This
                    // matches the folded text set just above, even on a recycled row.
                    holder.remarkUnfoldLayout.setOnClickListener(new View.OnClickListener() {
                        private boolean expanded;

                        public void onClick(View v) {
                            if (!expanded) {
                                holder.remarkContent.setText(formatRemarks(remarks));
                                holder.remarkUnfoldText.setText("收起点评");
                                holder.unfoldIcon.setRotation(180);
                            } else {
                                holder.remarkContent.setText(formatRemarks(remarks.subList(0, 5)));
                                holder.remarkUnfoldText.setText("展开点评");
                                holder.unfoldIcon.setRotation(0);
                            }
                            expanded = !expanded;

                        }
                    });
                } else {
                    holder.remarkContent.setText(formatRemarks(remarks));
                    holder.remarkUnfoldLayout.setVisibility(View.GONE);
                    // Clearing the listener keeps a recycled row from still toggling another
                    // reply's remarks.
                    holder.remarkUnfoldLayout.setOnClickListener(null);
                }
                holder.remarkLayout.setVisibility(View.VISIBLE);
            } else {
                holder.remarkLayout.setVisibility(View.GONE);
                // The unfold bar is hidden as well, because a recycled row may have shown it for
                // an earlier reply.
                holder.remarkUnfoldLayout.setVisibility(View.GONE);
            }
    }

    /**
     * Opens the profile screen for the given user id, passed as the "uid" extra.
     */
    final void openUserProfile(int uid) {
        Intent intent = new Intent(context, TaDetailsActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Writes straight to the footer only while the list currently holds it as a child. Otherwise
     * the caller's footerText field is enough, because createFooterView applies it on the next
     * bind.
     */
    private void updateFooterText(String text) {
        if (null != footerView && listView.indexOfChild(footerView) >= 0) {
            ((TextView) footerView.findViewById(R.id.tv_lastview)).setText(text);
        }
    }


    /**
     * Binds one hot reply; position is already an index into hotReplies, counted from 0. Only the
     * first hot reply shows the section tag, and the floor number is hidden in this section. Every
     * visibility and listener is set on each call, because the row may be recycled from another
     * reply.
     */
    public View buildReplyView(View convertView, final int position){
        ReplyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_post_reply, null);
            holder = new ReplyViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ReplyViewHolder) convertView.getTag();
        final Reply reply = hotReplies.get(position);
        if(position==0) {
            holder.hotTag.setVisibility(View.VISIBLE);
            holder.hotTag.setImageResource(R.drawable.iv_reply_area_tag_hot);
        }
        else
            holder.hotTag.setVisibility(View.GONE);

        holder.avatar.setImageURI(reply.getAuthor().getUserImg());
        holder.nickname.setText(reply.getAuthor().getNickname());
        holder.levelIcon.setImageResource(AppInfo.getLevelIcon(reply.getAuthor().getUserLevel().getLevel()));
        holder.floorNum.setVisibility(View.GONE);
        holder.floorTime.setText(reply.getFormat_time());
        if (reply.getAuthor().getUserHonor().getHonorID() > 0) {
            holder.honorAvatar.setImageURI(reply.getAuthor().getUserHonor().getHonorImgUrl());
            holder.honorAvatar.setVisibility(View.VISIBLE);
        } else
            holder.honorAvatar.setVisibility(View.GONE);
        // The thread-author tag shows when the reply's author has the same uid as the post's
        // author.
        if (reply.getAuthor().getUid() == post.getThreadPost().getAuthor().getUid())
            holder.masterTag.setVisibility(View.VISIBLE);
        else
            holder.masterTag.setVisibility(View.GONE);
        // Badge 1 and badge 3 show two different tag icons. Any other badge value hides the tag.
        if (reply.getAuthor().getBadge() == 1) {
            holder.adminTag.setVisibility(View.VISIBLE);
            holder.adminTag.setImageResource(R.drawable.icon_tag_official);
        } else if (reply.getAuthor().getBadge() == 3) {
            holder.adminTag.setVisibility(View.VISIBLE);
            holder.adminTag.setImageResource(R.drawable.icon_tag_inspector);
        } else {
            holder.adminTag.setVisibility(View.GONE);
        }

        // In a locked thread the like button and its count are hidden.
        if (post.getThreadPost().isLock()){
            holder.goodButton.setVisibility(View.GONE);
            holder.goodNum.setVisibility(View.GONE);
        }
        else {
            holder.goodButton.setVisibility(View.VISIBLE);
            holder.goodNum.setVisibility(View.VISIBLE);
        }

        // Every login-gated handler here follows the same rule. With no stored user or an empty
        // token, it starts the remembered login and does nothing else. Otherwise checkLogin
        // decides: an expired session goes to handleLoginExpired, and both success and cancel
        // perform the action.
        holder.goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);

                if(user==null|| StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            likeReply(holder, reply);
                        }

                        @Override
                        public void onSuccess() {
                            likeReply(holder,reply);
                        }
                    });
                }
            }


        });


        // This must come after setOnClickListener, which makes the button clickable again; a reply
        // already liked must stay unclickable.
        if (reply.is_good()) {
            holder.goodButton.setImageResource(R.drawable.icon_reply_good_pressed);
            holder.goodButton.setClickable(false);
        } else {
            holder.goodButton.setImageResource(R.drawable.icon_reply_good_normal);
            holder.goodButton.setClickable(true);
        }
        holder.goodNum.setText(reply.getGood_num() + "");
        // The last argument is the screen width less 75 dp. The post body further down gets the
        // width less 30 dp.
        holder.content.setHtmlText(reply.getContent(), null, dataStore.getQualitySuffix(),
                ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context, 75F));
        holder.content.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        bindReference(holder, reply);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            openUserProfile(reply.getAuthor().getUid());
                        }

                        @Override
                        public void onSuccess() {
                            openUserProfile(reply.getAuthor().getUid());
                        }
                    });
                }
            }
        });

        holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            openUserProfile(reply.getAuthor().getUid());
                        }

                        @Override
                        public void onSuccess() {
                            openUserProfile(reply.getAuthor().getUid());
                        }
                    });
                }
            }
        });
        // A final copy of the holder, for use inside the click handlers.
        final ReplyViewHolder replyHolder = holder;
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.pop_reply_menu, null);
                // A fresh popup menu is built on each tap, with a transparent background and focus
                // enabled.
                PopupWindow window = new PopupWindow(context);
                window.setContentView(view);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setFocusable(true);
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                final int[] location = new int[2];
                replyHolder.replyButton.getLocationInWindow(location);
                // The menu is placed to the left of the button and just below it. Example: with
                // the button at x = 900 px on a 3x density screen, 166 dp is 498 px, so the popup
                // starts at x = 402.
                int x = location[0] - ScreenUtils.dpToPx(context, 166);
                int y = location[1] + ScreenUtils.dpToPx(context, 15);
                Button button1 = (Button) view.findViewById(R.id.btn_popup_remark);
                Button button2 = (Button) view.findViewById(R.id.btn_popup_replay);
                Button button3 = (Button) view.findViewById(R.id.btn_popup_report);
                // A locked thread keeps only the report button. The smaller popup is therefore
                // shifted only 46 dp to the left, which is 138 px at 3x.
                if(post.getThreadPost().isLock()) {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                    x=location[0]-ScreenUtils.dpToPx(context,46);
                }
                final PopupWindow finalWindow = window;
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 1 is used for remarks and mode 2 for replies. The prefix names the
                        // target author for the activity's input box.
                        String prefix = "点评" + reply.getAuthor().getNickname() + "：";
                        activity.setReplyTarget(reply, prefix, 1);
                        finalWindow.dismiss();
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String prefix = "回复" + reply.getAuthor().getNickname() + "：";
                        activity.setReplyTarget(reply, prefix, 2);
                        finalWindow.dismiss();
                    }
                });
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Report type 2 with the reply id is the report call used for replies.
                        ReportRequest request = new ReportRequest((Activity) context);
                        request.submitReport(2, reply.getReply_id());
                        finalWindow.dismiss();
                    }
                });
                window.showAtLocation(replyHolder.replyButton, Gravity.NO_GRAVITY, x, y);
            }
        });

        // A long press offers a single copy item that puts the row's text on the clipboard.
        // Returning false leaves the long press unconsumed.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UiUtils.createListDialog(context, null, new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, replyHolder.content.getText()));
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        });
        return convertView;
    }






    /**
     * Binds one reply floor; position is already an index into replies, counted from 0. It differs
     * from buildReplyView in the first row's section tag icon, the floor number label, the remark
     * block, and the floor number added to the remark and reply prefixes.
     */
    public View buildReplyFullView(View convertView, final int position){
        ReplyViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_post_reply, null);
            holder = new ReplyViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ReplyViewHolder) convertView.getTag();
        final ReplyFull replyFull = replies.get(position);
            if(position==0) {
                holder.hotTag.setVisibility(View.VISIBLE);
                holder.hotTag.setImageResource(R.drawable.iv_reply_area_tag_normal);
            }
            else
                holder.hotTag.setVisibility(View.GONE);

        holder.avatar.setImageURI(replyFull.getAuthor().getUserImg());
        holder.nickname.setText(replyFull.getAuthor().getNickname());
        holder.levelIcon.setImageResource(AppInfo.getLevelIcon(replyFull.getAuthor().getUserLevel().getLevel()));
        // Floor label built from the reply's floor number.
        holder.floorNum.setText("第"+replyFull.getFloor()+"楼");
        holder.floorTime.setText(replyFull.getFormat_time());
        if (replyFull.getAuthor().getUserHonor().getHonorID() > 0) {
            holder.honorAvatar.setImageURI(replyFull.getAuthor().getUserHonor().getHonorImgUrl());
            holder.honorAvatar.setVisibility(View.VISIBLE);
        } else
            holder.honorAvatar.setVisibility(View.GONE);
        if (replyFull.getAuthor().getUid() == post.getThreadPost().getAuthor().getUid())
            holder.masterTag.setVisibility(View.VISIBLE);
        else
            holder.masterTag.setVisibility(View.GONE);
        if (replyFull.getAuthor().getBadge() == 1) {
            holder.adminTag.setVisibility(View.VISIBLE);
            holder.adminTag.setImageResource(R.drawable.icon_tag_official);
        } else if (replyFull.getAuthor().getBadge() == 3) {
            holder.adminTag.setVisibility(View.VISIBLE);
            holder.adminTag.setImageResource(R.drawable.icon_tag_inspector);
        } else {
            holder.adminTag.setVisibility(View.GONE);
        }
        if (post.getThreadPost().isLock()) {
            holder.goodButton.setVisibility(View.GONE);
            holder.goodNum.setVisibility(View.GONE);
        }
        else {
            holder.goodButton.setVisibility(View.VISIBLE);
            holder.goodNum.setVisibility(View.VISIBLE);
        }

        // Uses the same login-gated like flow as the hot replies, ending in likeReplyFull.
        holder.goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            likeReplyFull(holder, replyFull);
                        }

                        @Override
                        public void onSuccess() {

                            likeReplyFull(holder, replyFull);
                        }
                    });
                }

            }
        });

        // This comes after setOnClickListener, which would otherwise undo the unclickable state.
        if (replyFull.is_good()) {
            holder.goodButton.setImageResource(R.drawable.icon_reply_good_pressed);
            holder.goodButton.setClickable(false);
        } else {
            holder.goodButton.setImageResource(R.drawable.icon_reply_good_normal);
            holder.goodButton.setClickable(true);
        }
        holder.goodNum.setText(replyFull.getGood_num() + "");
        holder.content.setHtmlText(replyFull.getContent(), null, dataStore.getQualitySuffix(),
                ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context, 75F));
        holder.content.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        bindReference(holder,replyFull);
        // Only floor replies bind the remark block.
        bindRemarks(holder, replyFull);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            openUserProfile(replyFull.getAuthor().getUid());
                        }

                        @Override
                        public void onSuccess() {
                            openUserProfile(replyFull.getAuthor().getUid());
                        }
                    });
                }

            }
        });
        holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            openUserProfile(replyFull.getAuthor().getUid());
                        }

                        @Override
                        public void onSuccess() {
                            openUserProfile(replyFull.getAuthor().getUid());
                        }
                    });
                }
            }
        });

        final ReplyViewHolder replyHolder=holder;
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.pop_reply_menu, null);
                PopupWindow window = new PopupWindow(context);
                window.setContentView(view);
                window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setFocusable(true);
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
                int x, y;
                final int[] location = new int[2];
                replyHolder.replyButton.getLocationInWindow(location);
                x = location[0] - ScreenUtils.dpToPx(context, 166);
                y = location[1] + ScreenUtils.dpToPx(context, 15);
                Button button1 = (Button) view.findViewById(R.id.btn_popup_remark);
                Button button2 = (Button) view.findViewById(R.id.btn_popup_replay);
                Button button3 = (Button) view.findViewById(R.id.btn_popup_report);
                if(post.getThreadPost().isLock()) {
                    button1.setVisibility(View.GONE);
                    button2.setVisibility(View.GONE);
                    // When the thread is locked, the same 46 dp offset applies as in the hot-reply
                    // menu.
                    x=location[0]-ScreenUtils.dpToPx(context,46);
                }
                final PopupWindow finalWindow = window;
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For floor replies the prefixes include the floor number as well as the
                        // nickname.
                        String prefix = "点评" + replyFull.getFloor() + "楼 " + replyFull.getAuthor().getNickname() + "：";
                        activity.setReplyTarget(replyFull, prefix, 1);
                        finalWindow.dismiss();
                    }
                });
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String prefix = "回复" + replyFull.getFloor() + "楼 " + replyFull.getAuthor().getNickname() + "：";
                        activity.setReplyTarget(replyFull, prefix, 2);
                        finalWindow.dismiss();
                    }
                });
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportRequest request = new ReportRequest((Activity) context);
                        request.submitReport(2, replyFull.getReply_id());
                        finalWindow.dismiss();
                    }
                });
                window.showAtLocation(replyHolder.replyButton, Gravity.NO_GRAVITY, x, y);
            }
        });

        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UiUtils.createListDialog(context, null, new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText(null, replyHolder.content.getText()));
                        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        });
        return convertView;
    }

    /**
     * Binds the opening post row: author details, lock state, title, HTML body, vote block and
     * like button. It reads post without a null check, so it may only run after setPost.
     */
    public View buildPostView(View convertView){
        PostViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_post_1l, null);
            holder = new PostViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }
        holder.avatar.setImageURI(post.getThreadPost().getAuthor().getUserImg());
        holder.nickname.setText(post.getThreadPost().getAuthor().getNickname());
        holder.levelIcon.setImageResource(AppInfo.getLevelIcon(post.getThreadPost().getAuthor().getUserLevel().getLevel()));
        if (post.getThreadPost().getAuthor().getUserHonor().getHonorID() > 0) {
            holder.honorAvatar.setImageURI(post.getThreadPost().getAuthor().getUserHonor().getHonorImgUrl());
            holder.honorAvatar.setVisibility(View.VISIBLE);
        } else
            holder.honorAvatar.setVisibility(View.GONE);
        if (post.getThreadPost().getAuthor().getBadge() == 1) {
            holder.adminTag.setVisibility(View.VISIBLE);
            holder.adminTag.setImageResource(R.drawable.icon_tag_official);
        } else if (post.getThreadPost().getAuthor().getBadge() == 3) {
            holder.adminTag.setVisibility(View.VISIBLE);
            holder.adminTag.setImageResource(R.drawable.icon_tag_inspector);
        } else {
            holder.adminTag.setVisibility(View.GONE);
        }
        holder.timeText.setText(post.getThreadPost().getFormatTime());
        if (post.getThreadPost().isLock()) {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.goodButton.setVisibility(View.GONE);
            holder.goodNum.setVisibility(View.GONE);
        }
        else {
            holder.lockIcon.setVisibility(View.GONE);
            holder.goodButton.setVisibility(View.VISIBLE);
            holder.goodNum.setVisibility(View.VISIBLE);
        }
        holder.titleText.setText(post.getThreadPost().getTitle());
        // The body is given the screen width less 30 dp, compared with 75 dp for replies.
        holder.contentText.setHtmlText(post.getThreadPost().getContent(), null, dataStore.getQualitySuffix(),
                ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context, 30F));
        // On API 23 copying goes through a long-press dialog instead of text selection
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
            holder.contentText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            final PostViewHolder postHolder=holder;
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    UiUtils.createListDialog(context, null, new String[]{"复制"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText(null, postHolder.contentText.getText()));
                            Toast.makeText(context,"已复制到剪贴板",Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                }
            });
        }
        else
            holder.contentText.setTextIsSelectable(true);

        // The vote block is rebuilt on every bind of the post row.
        bindVoteSection(holder);
        // Uses the same login-gated flow as the reply rows, ending in likePost.
        holder.goodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else {
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            likePost(holder);
                        }

                        @Override
                        public void onSuccess() {
                            likePost(holder);
                        }
                    });
                }

            }
        });
        // This comes after setOnClickListener, so a post already liked stays unclickable.
        if (post.getThreadPost().isGood()) {
            holder.goodButton.setImageResource(R.drawable.icon_post_good_pressed);
            holder.goodButton.setClickable(false);
        } else {
            holder.goodButton.setImageResource(R.drawable.icon_post_good_normal);
            holder.goodButton.setClickable(true);
        }

        holder.goodNum.setText(post.getThreadPost().getGoodNum() + "");
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            openUserProfile(post.getThreadPost().getAuthor().getUid());
                        }

                        @Override
                        public void onSuccess() {
                            openUserProfile(post.getThreadPost().getAuthor().getUid());
                        }
                    });
                }

            }
        });
        holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user=UserPrefs.loadUser(context);
                if(user==null||StringUtil.isEmpty(user.getToken())){
                    loginGuard.loginWithRemembered();
                }
                else{
                    loginGuard.checkLogin(new LoginCheckListener() {
                        @Override
                        public void onExpired() {
                            handleLoginExpired();
                        }

                        @Override
                        public void onCancel() {
                            openUserProfile(post.getThreadPost().getAuthor().getUid());
                        }

                        @Override
                        public void onSuccess() {
                            openUserProfile(post.getThreadPost().getAuthor().getUid());
                        }
                    });
                }

            }
        });

        // The menu button opens the activity's menu without any login check.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showMoreMenu();
            }
        });
        return convertView;
    }

    /**
     * Keeps the post and points both reply lists at the post's own list objects. getReplyList()
     * must not return null here.
     */
    public void setPost(Post post) {
        this.post = post;
        hotReplies = post.getHotReplyList();
        replies = post.getReplyList().getList();
    }

    /**
     * Joins the remarks into one HTML string, one line per remark. Each line has the nickname in
     * the category color and small type, then the content, two spaces, and the time in the tab
     * text color and small type. Lines are separated by <br/>, with none after the last; an empty
     * list parses an empty string.
     */
    public CharSequence formatRemarks(List<Remark> remarks) {
        // Color resources are turned into hex strings for the font tags.
        String cat = CommonUtils.colorToHex(ColorUtil.getColor(context, R.color.text_cate));
        String time = CommonUtils.colorToHex(ColorUtil.getColor(context, R.color.tabhost_text));
        String content = "";
        for (int i = 0; i < remarks.size(); i++) {
            Remark remark = remarks.get(i);
            content += "<font color=\"" + cat + "\"><small>" + remark.getAuthor().getNickname() + "：</small></font>"
                    + remark.getContent() + "  <font color=\"" + time + "\"><small>"
                    + remark.getFormat_time() + "</small></font>";
            if (i != remarks.size() - 1) {
                content += "<br/>";
            }
        }
        // Android N and later use legacy parsing mode; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(content);
    }

    /**
     * Each status callback sets footerText before writing to the footer, so a footer bound later
     * still shows the latest status.
     */
    @Override
    public void onRefreshFailed() {
        super.onRefreshFailed();
        footerText = "加载失败！请上拉重试";
        updateFooterText("加载失败！请上拉重试");
    }

    @Override
    public void startLoading() {
        super.startLoading();
        footerText = "正在加载..";
        updateFooterText("正在加载..");
    }

    @Override
    public void onNoMoreData() {
        super.onNoMoreData();
        // Even with no new data, the text still depends on whether the reply list reports more
        // pages.
        if (post.getReplyList().isHasMore()) {
            footerText = "上滑加载更多";
        } else {
            footerText = "没有更多了";
        }
        updateFooterText(footerText);
    }

    @Override
    public void onLoadMoreFailed() {
        super.onLoadMoreFailed();
        footerText = "加载失败！请下拉刷新重试";
        updateFooterText("加载失败！请下拉刷新重试");
    }

    @Override
    public int getCount() {
        // Counts the post row, the hot replies, the floor replies and the footer. Example: 2 hot
        // replies and 3 floors give 7 rows. Before setPost both lists are empty, which gives 2.
        return replies.size() + hotReplies.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; rows are built from the lists by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Type values must stay in the range 0 to getViewTypeCount() - 1, as ListView requires.
     */
    private static final int TYPE_MAIN_POST = 0;
    private static final int TYPE_REPLY = 1;
    private static final int TYPE_REPLY_FULL = 2;
    private static final int TYPE_FOOTER = 3;
    // Position 0 is the post, then the hot replies, then the replies, then the footer
    @Override
    public int getItemViewType(int position) {
        // With no post every row is a footer, so the two rows counted before setPost both render
        // as footers. Example: with 2 hot replies and 3 floors, position 0 is the post, 1–2 are
        // hot, 3–5 are floors and 6 is the footer.
        if (post == null) return TYPE_FOOTER;
        if (position == 0) return TYPE_MAIN_POST;
        if (position <= hotReplies.size()) return TYPE_REPLY;
        if (position == replies.size() + hotReplies.size() + 1)
            return TYPE_FOOTER;
        return TYPE_REPLY_FULL;
    }

    @Override
    public int getViewTypeCount() {
        // This matches the four type constants. ListView recycles a convertView only among rows of
        // the same type, so each builder can cast the tag to its own holder.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType=getItemViewType(position);
        switch (itemViewType){
            case TYPE_MAIN_POST:
                convertView=buildPostView(convertView);
                break;
            case TYPE_REPLY:
                // Subtracting the post row gives the hot-reply index: position 1 maps to index 0.
                convertView=buildReplyView(convertView,position-1);
                break;
            case TYPE_REPLY_FULL:
                // Subtracting the post row and the hot replies gives the floor index. Example:
                // with 2 hot replies, position 3 maps to floor 0.
                convertView=buildReplyFullView(convertView,position-hotReplies.size()-1);
                break;
            case TYPE_FOOTER:
                convertView=createFooterView(convertView);
                break;
        }
     return convertView;
    }

    @Override
    public void markEmpty() {
        super.markEmpty();
        // An empty list clears the footer text.
        footerText = "";
        updateFooterText("");
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // The text is chosen in this order: a prompt to load more while pages remain, then the
        // empty-thread prompt when no replies exist, then the no-more text.
        if (post.getReplyList().isHasMore()) {
            footerText = "上滑加载更多";
        } else if (replies.size() == 0) {
            footerText = "还没有回复，快来抢沙发吧~";
        } else {
            footerText = "没有更多了";
        }

        updateFooterText(footerText);
    }

    /**
     * View lookups for the post row, done once per inflated row and stored in its tag.
     */
    static class PostViewHolder {
        private SimpleDraweeView avatar;
        private TextView nickname;
        private ImageView levelIcon;
        private SimpleDraweeView honorAvatar;
        private ImageView adminTag;
        private TextView timeText;
        private ImageView lockIcon;
        private Button menuButton;
        private TextView titleText;
        private HtmlTextView contentText;
        private ImageButton goodButton;
        private TextView goodNum;
        private LinearLayout voteLayout;
        private LinearLayout voteOptionsLayout;
        private TextView voteTitle;
        private TextView voteType;
        private TextView voteEndTime;
        /**
         * The vote button is held as a TextView; only text, background, clickability and click
         * listener are used on it.
         */
        private TextView voteButton;


        PostViewHolder(View view) {
            avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_post_master_nickname);
            levelIcon = (ImageView) view.findViewById(R.id.iv_user_tag_level);
            honorAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_tag_honor);
            adminTag = (ImageView) view.findViewById(R.id.iv_user_tag_admin);
            timeText = (TextView) view.findViewById(R.id.tv_post_time);
            lockIcon = (ImageView) view.findViewById(R.id.iv_post_lock);
            menuButton = (Button) view.findViewById(R.id.btn_post_menu);
            titleText = (TextView) view.findViewById(R.id.tv_post_title);
            contentText = (HtmlTextView) view.findViewById(R.id.tv_post_content);
            goodButton = (ImageButton) view.findViewById(R.id.iv_post_good);
            goodNum = (TextView) view.findViewById(R.id.tv_post_good_num);
            voteLayout=(LinearLayout)view.findViewById(R.id.ll_vote);
            voteOptionsLayout=(LinearLayout)view.findViewById(R.id.ll_vote_options);
            voteTitle=(TextView)view.findViewById(R.id.tv_vote_title);
            voteType=(TextView)view.findViewById(R.id.tv_vote_type);
            voteEndTime=(TextView)view.findViewById(R.id.tv_vote_end_time);
            voteButton=(TextView)view.findViewById(R.id.tv_vote);
        }
    }

    /**
     * Pairs a vote option with the checkbox of its current row and a separate checked flag. The
     * vote handlers read the flag, and the selection methods keep it in step with the checkbox.
     * The checkbox is attached only during bindVoteSection.
     */
    class VoteOptionHolder {
        private VoteOption option;
        private AppCompatCheckBox checkBox;
        /**
         * The flag starts false; bindVoteSection sets it for options already chosen.
         */
        private boolean checked;

        public VoteOptionHolder(VoteOption option) {
            this.option = option;
        }

        public AppCompatCheckBox getCheckBox() {

            return checkBox;
        }

        public void setCheckBox(AppCompatCheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public VoteOption getOption() {
            return option;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }


   /**
    * View lookups shared by the hot-reply and floor-reply rows, which both inflate the same
    * layout.
    */
   static class ReplyViewHolder {
        private ImageView hotTag;
        private SimpleDraweeView avatar;
        private TextView nickname;
        private ImageView levelIcon;
        private SimpleDraweeView honorAvatar;
        private ImageView adminTag;
        private ImageView masterTag;
        private TextView floorNum;
        private TextView floorTime;
        private ImageButton goodButton;
        private TextView goodNum;
        private ImageButton replyButton;
        private HtmlTextView content;
        private LinearLayout referenceLayout;
        private TextView referenceHead;
        private TextView referenceContent;
        private LinearLayout remarkLayout;
        private TextView remarkContent;
        private RelativeLayout remarkUnfoldLayout;
        private TextView remarkUnfoldText;
        private ImageView unfoldIcon;

        ReplyViewHolder(View view) {
            hotTag = (ImageView) view.findViewById(R.id.iv_reply_area_tag);
            avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            nickname = (TextView) view.findViewById(R.id.tv_post_floor_nickname);
            levelIcon = (ImageView) view.findViewById(R.id.iv_user_tag_level);
            honorAvatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_tag_honor);
            adminTag = (ImageView) view.findViewById(R.id.iv_user_tag_admin);
            masterTag = (ImageView) view.findViewById(R.id.iv_user_tag_master);
            floorNum = (TextView) view.findViewById(R.id.tv_post_floor_num);
            floorTime = (TextView) view.findViewById(R.id.tv_post_floor_time);
            goodButton = (ImageButton) view.findViewById(R.id.ibtn_post_floor_good);
            goodNum = (TextView) view.findViewById(R.id.tv_post_floor_good_num);
            replyButton = (ImageButton) view.findViewById(R.id.ibtn_post_floor_reply);
            content = (HtmlTextView) view.findViewById(R.id.tv_post_floor_content);
            referenceLayout = (LinearLayout) view.findViewById(R.id.ll_post_floor_reference);
            referenceHead = (TextView) view.findViewById(R.id.tv_post_floor_reference_head);
            referenceContent = (TextView) view.findViewById(R.id.tv_post_floor_reference_content);
            remarkLayout = (LinearLayout) view.findViewById(R.id.ll_post_floor_remark);
            remarkContent = (TextView) view.findViewById(R.id.tv_post_remark_content);
            remarkUnfoldLayout = (RelativeLayout) view.findViewById(R.id.rl_post_remark_unfold);
            remarkUnfoldText = (TextView) view.findViewById(R.id.tv_post_remark_unfold);
            unfoldIcon = (ImageView) view.findViewById(R.id.iv_unfold);
        }
    }
}
