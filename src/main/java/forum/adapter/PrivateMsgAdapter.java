/*
 * Shows private-message conversations in a ListView: one row per mailbox, followed by a footer row
 * showing the loading state. setMailBoxList supplies both the rows and the has-more flag, and must
 * run before a non-empty list is drawn. Rows are built fresh on every getView call. Tapping a row
 * opens PrivateMsgActivity for that correspondent. Long-pressing offers a single option that sends
 * an OtherUserRequest for that user; on its success callback the row is removed and the list
 * refreshed.
 */
package forum.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.forum.request.OtherUserRequest;
import app.util.UiUtils;
import callback.BlockSelectListener;
import callback.SimpleCallback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.MailBox;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.ui.PrivateMsgActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgAdapter extends LoadMoreAdapter {

    private Activity activity;
    private List<MailBox> mailBoxes = new ArrayList<MailBox>();
    /**
     * Kept alongside mailBoxes because the footer reads its has-more flag.
     */
    private ObjectList<MailBox> mailBoxList;
    private BlockSelectListener loadMoreListener;
    /**
     * Footer text for an empty list that is not marked empty; set through setEmptyText.
     */
    private String emptyText = "";

    public PrivateMsgAdapter(Activity activity, BlockSelectListener loadMoreListener) {
        this.activity = activity;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * A blank when marked empty, emptyText when empty, and otherwise loading, a prompt to load
     * more or end of list, chosen by isLoading and mailBoxList's has-more flag.
     */
    private View createLastItemView(){
        View itemView = View.inflate(activity, R.layout.item_lastview_loading,null);
        itemView.setTag("LastItemView");
        TextView textView = itemView.findViewById(R.id.tv_lastview);
        if (mailBoxes.size() == 0){ //列表为空
            if (isMarkedEmpty()){
                textView.setText("");
            } else {
                textView.setText(emptyText);
            }
        } else { //列表不为空
            if (mailBoxList.isHasMore()){
                if (isLoading()) {
                    textView.setText("正在加载..");
                } else {
                    textView.setText("上滑加载更多");
                }
            } else {
                textView.setText("没有更多了");
            }
        }
        return itemView;
    }

    /**
     * Inflates a new row on each call, so any view left unset keeps its layout default; the tag
     * icon is only changed for badges 1 and 3.
     */
    private View createMailBoxView(final int position){
        final View itemView = View.inflate(activity, R.layout.item_private_msg_list,null);
        SimpleDraweeView sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_user_avatar);
        TextView tvName = (TextView) itemView.findViewById(R.id.tv_mailbox_name);
        ImageView ivTag = (ImageView) itemView.findViewById(R.id.iv_mailbox_tag);
        TextView tvLastMsg = (TextView) itemView.findViewById(R.id.tv_mailbox_content);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tv_mailbox_time);
        TextView tvCount = (TextView) itemView.findViewById(R.id.tv_mailbox_msg_count);
        FrameLayout flCountContainer = (FrameLayout) itemView.findViewById(R.id.fl_count_container);
        final MailBox mailBox = mailBoxes.get(position);
        sdvAvatar.setImageURI(mailBox.getUserInfoSimple().getUserImg());
        tvName.setText(mailBox.getUserInfoSimple().getNickname());
        if (mailBox.getUserInfoSimple().getBadge() == 1){
            ivTag.setVisibility(View.VISIBLE);
            ivTag.setImageResource(R.drawable.icon_tag_official);
        } else if (mailBox.getUserInfoSimple().getBadge() == 3){
            ivTag.setVisibility(View.VISIBLE);
            ivTag.setImageResource(R.drawable.icon_tag_inspector);
        }
        tvLastMsg.setText(mailBox.getLastMessage());
        tvTime.setText(mailBox.getLastTime());
        if (mailBox.getNoticeNum() > 0){
            flCountContainer.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the display: 150 shows "99+", while 7 shows "7".
            if (mailBox.getNoticeNum() > 99) {
                tvCount.setText("99+");
            } else {
                tvCount.setText(""+mailBox.getNoticeNum());
            }
        } else {
            // Zero or negative counts hide the whole count container.
            flCountContainer.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,PrivateMsgActivity.class);
                // The correspondent's uid is passed to PrivateMsgActivity under "withuid".
                intent.putExtra("withuid",mailBox.getUserInfoSimple().getUid());
                activity.startActivity(intent);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A list dialog with one entry; whichever index is chosen, the request is sent.
                UiUtils.createListDialog(activity, null, new String[]{"删除私信"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new OtherUserRequest(activity, new SimpleCallback() {
                            @Override
                            public void showData(Object... objects) {
                                // Removes by the position captured when this row was built, then
                                // refreshes so rows and footer are rebuilt.
                                mailBoxes.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void hideLoading() {

                            }
                        }).requestOtherUser(mailBox.getUserInfoSimple().getUid());
                    }
                });
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
        return itemView;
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
    public int getCount() {
        // One extra row for the footer: with 4 mailboxes, positions 0 to 3 are rows and 4 is the
        // footer.
        return mailBoxes.size() + 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (position == mailBoxes.size()) {
            view = createLastItemView();
        } else {
            view = createMailBoxView(position);
        }
        return view;
    }

    public void setMailBoxList(ObjectList<MailBox> mailBoxList) {
        this.mailBoxList = mailBoxList;
        // No refresh is triggered here.
        mailBoxes = mailBoxList.getList();
    }

    public void setEmptyText(String emptyText){
        this.emptyText = emptyText;
    }
}
