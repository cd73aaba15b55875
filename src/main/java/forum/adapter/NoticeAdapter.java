/*
 * Shows the user's forum notices in a list with a trailing status footer, and lets the user reply
 * to a notice from a bottom sheet. A tap on a row opens the notice's thread in PostActivity, and
 * for notice types 1 and 2 a quick-reply area opens showReplyBox. Sending goes from sendReply
 * through a login check in loginCallback to checkNicknameAndReply. That method either asks for a
 * nickname or submits the reply through replyCallback, and a successful submit closes the sheet
 * held in bottomSheet.
 */
package forum.adapter;

import app.forum.request.ImageUploadCallback2;
import app.forum.request.LoginCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.User;
import com.ixtania.founqforum.entity.UserNotice;
import com.ixtania.founqforum.ui.NicknameActivity;
import com.ixtania.founqforum.ui.PostActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.api.ImageQualityPrefs;
import app.util.UiUtils;
import app.util.UserPrefs;
import callback.LoginCheckListener;
import callback.SimpleCallback;
import app.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends LoadMoreAdapter {
    /**
     * Runs login checks and re-login; its result callback does nothing with the data.
     */
    private LoginCallback loginCallback;
    /**
     * Submits replies; on success it cancels whichever bottom sheet showReplyBox opened last.
     */
    private ImageUploadCallback2 replyCallback;
    private Activity activity;
    private ObjectList<UserNotice> noticePage;
    private List<UserNotice> notices = new ArrayList<>();
    /**
     * The sheet opened by the latest showReplyBox call; each call replaces it.
     */
    private BottomSheetDialog bottomSheet;

    public NoticeAdapter(Activity activity){
        this.activity=activity;
        new ImageQualityPrefs(activity);
        loginCallback = new LoginCallback(this.activity, new SimpleCallback() {
            @Override
            public void showData(Object... responseData) {

            }

            @Override
            public void hideLoading() {

            }
        });

        replyCallback = new ImageUploadCallback2(this.activity, new SimpleCallback() {
            @Override
            public void showData(Object... responseData) {
                bottomSheet.cancel();
            }

            @Override
            public void hideLoading() {

            }
        });
    }


    @Override
    public int getCount() {
        // The last position, equal to notices.size(), is the footer.
        return notices.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Both branches inflate a new view and ignore the recycled one, so the adapter needs no
        // separate view types.
        return i==notices.size() ? getFooterView():getNoticeView(i);
    }

    /**
     * Picks the footer text from the load state. With no notices, the text is blank once the list
     * is marked empty and shows the no-notices message otherwise. With notices, it shows loading
     * or the pull-up hint while the page has more, and the end-of-list text when it has no more.
     */
    public View getFooterView(){
        View inview = View.inflate(activity, R.layout.item_lastview_loading,null);
        TextView tv_lastview = (TextView) inview.findViewById(R.id.tv_lastview);
        if(notices.size() == 0){
            if(isMarkedEmpty()){
                tv_lastview.setText("");
            }else{
                tv_lastview.setText("还没有通知");
            }
        }else{
            // noticePage is read here only when notices is non-empty, which only setNotices can
            // bring about, so the footer works before the first page arrives.
            if(noticePage.isHasMore()){
                if(isLoading()){
                    tv_lastview.setText("正在加载..");
                }else{
                    tv_lastview.setText("上滑加载更多");
                }
            }else{
                tv_lastview.setText("没有更多了");
            }
        }
        return inview;
    }

    public View getNoticeView(int index){
        View inview = View.inflate(activity, R.layout.item_message_forum, null);
        LinearLayout ll_quick_reply = (LinearLayout) inview.findViewById(R.id.ll_quick_reply);
        SimpleDraweeView sdv_user_avatar = (SimpleDraweeView) inview.findViewById(R.id.sdv_user_avatar);
        TextView tv_message_nickname = (TextView) inview.findViewById(R.id.tv_message_nickname);
        TextView tv_message_type = (TextView) inview.findViewById(R.id.tv_message_type);
        TextView tv_message_time = (TextView) inview.findViewById(R.id.tv_message_time);
        TextView tv_user_content = (TextView) inview.findViewById(R.id.tv_message_content);
        TextView tv_quote_message_title = (TextView) inview.findViewById(R.id.tv_message_title);

        final UserNotice notice = notices.get(index);

        sdv_user_avatar.setImageURI(notice.getAuthor().getUserImg());
        tv_message_nickname.setText(notice.getAuthor().getNickname());
        tv_user_content.setText(notice.getContent());
        tv_quote_message_title.setText(notice.getThread_title());
        tv_message_time.setText(notice.getFormat_time());
        // Types 1 and 2 show the quick-reply area and type 3 hides it; any other type keeps the
        // layout's default visibility and leaves the type label unset.
        switch (notice.getType()){
            case 1:
                tv_message_type.setText("回复了您的帖子");
                ll_quick_reply.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_message_type.setText("回复了您的回复");
                ll_quick_reply.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_message_type.setText("点评了您的回复");
                ll_quick_reply.setVisibility(View.GONE);
                break;
        }

        inview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, PostActivity.class);
                i.putExtra("thread_id", notice.getThread_id());
                activity.startActivity(i);
            }
        });

        ll_quick_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReplyBox(notice);
            }
        });
        return inview;
    }

    /**
     * Needs a stored user with a token before the login check; without one it goes straight to
     * remembered login, and this reply is not sent.
     */
    public void sendReply(final String reply,final UserNotice notice) {
        final User user = UserPrefs.loadUser(activity);
        if (user != null && !StringUtil.isEmpty(user.getToken())) {
            loginCallback.checkLogin(new LoginCheckListener() {
                @Override
                public void onSuccess() {
                    checkNicknameAndReply(user,reply,notice);
                }

                @Override
                public void onExpired() {
                    Toast.makeText(activity, "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                    loginCallback.clearLoginInfo();
                    UserPrefs.saveUser(activity, new User());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginCallback.loginWithRemembered();
                        }
                    }, 200);
                }

                // A cancelled check still goes on to post, just as a successful one does.
                @Override
                public void onCancel() {
                    checkNicknameAndReply(user,reply,notice);
                }
            });
        } else {
            loginCallback.loginWithRemembered();
        }
    }

    /**
     * An empty nickname blocks the reply and offers to open NicknameActivity; the cancel button
     * has no action.
     */
    private void checkNicknameAndReply( User user, String reply,UserNotice notice) {
        if (StringUtil.isEmpty(user.getNickname())) {
            UiUtils.createConfirmDialog(activity, activity.getString(R.string.app_name), "请设置您的昵称（昵称保存后将无法更改！）", "去设置",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent i2 = new Intent(activity, NicknameActivity.class);
                    activity.startActivity(i2);
                }
            }, "取消",null);
        } else {
           // Posts the reply against the notice's thread id and object id.
           replyCallback.submitPost(notice.getThread_id(),notice.getObject_id(),reply,2);
        }
    }

    public void setNotices(ObjectList<UserNotice> noticePage){
        this.noticePage=noticePage;
        this.notices=noticePage.getList();
    }

    /**
     * Opens a bottom sheet whose hint names the notice's author. The send button trims the text
     * and refuses blank input with a toast before it calls sendReply.
     */
    public void showReplyBox(final UserNotice notice) {
        View view = View.inflate(activity, R.layout.pop_reply_editbox, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_post_reply);
        Button btn_send_reply = (Button) view.findViewById(R.id.btn_send_reply);
        editText.setHint("回复" + notice.getAuthor().getNickname() + "：");
        btn_send_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String replyStr = editText.getText().toString().trim();
                if (replyStr.isEmpty()) {
                    Toast.makeText(activity, "回复内容为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendReply(replyStr,notice);
            }
        });

        // Kept in the field so replyCallback can close this sheet after a successful post.
        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(view);
        bottomSheet.show();

    }
}
