/*
 * Feeds a forum's threads into a ListView as three kinds of rows: a header at position 0 holding a
 * nested list of topped threads, one row per thread, and a footer showing the loading state.
 * setMainForum supplies both the thread list and the has-more flag that the footer reads, so it
 * must run before a non-empty list is drawn. Thread rows reuse their views through PostViewHolder,
 * while header and footer are rebuilt on every getView call. The header's fold state lives in
 * topExpanded; it is toggled from inside the header, which then re-renders through
 * notifyDataSetChanged.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.AppInfo;
import app.api.ImageQualityPrefs;
import app.util.ScreenUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.MainForum;
import com.ixtania.founqforum.entity.ThreadFull;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class PostListAdapter extends LoadMoreAdapter {

    private Context context;
    private List<ThreadFull> threads = new ArrayList<ThreadFull>();
    private MainForum mainForum;
    /**
     * Whether the topped list shows all entries; it starts false, so more than three topped
     * threads are folded to three rows.
     */
    private boolean topExpanded;

    /**
     * Supplies the suffix appended to each thumbnail URL.
     */
    private ImageQualityPrefs imageUrlHelper;

    /**
     * The same "browserhistory" preferences ForumTopAdapter reads; a thread ID present as a key
     * makes that title gray.
     */
    private SharedPreferences browserHistory;

    public PostListAdapter(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        imageUrlHelper = new ImageQualityPrefs(context);
        browserHistory = context.getSharedPreferences("browserhistory", Context.MODE_PRIVATE);
    }

    @Override
    public int getViewTypeCount() {
        // One type each for header, thread row and footer, so the ListView only offers a recycled
        // view of the same kind.
        return 3;
    }

    @Override
    public int getCount() {
        // Two extra rows: the header at position 0 and the footer at the end. With 5 threads the
        // count is 7, positions 1 to 5 are threads and 6 is the footer.
        return threads.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position < 1){ //top list
            type = 0;
        } else if (position == threads.size() + 1){ //last item view
            type = 2;
        } else { //thread item
            type = 1;
        }
        return type;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Only thread rows pass the recycled view on; header and footer ignore it and inflate
        // anew, so they always reflect current state.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                view = createTopListView();
                break;
            case 1:
                // Shifts past the header: position 3 maps to thread index 2.
                view = createPostView(view,position - 1);
                break;
            case 2:
                view = createLastItemView();
                break;
        }
        return view;
    }

    /**
     * The text depends on inherited state. An empty list shows a blank if marked empty and a
     * placeholder otherwise. A non-empty list shows loading, a prompt to load more, or end of
     * list, chosen by isLoading and the forum's has-more flag. Reading that flag needs mainForum,
     * so this branch requires setMainForum to have run.
     */
    public View createLastItemView(){
        View itemView = View.inflate(context, R.layout.item_lastview_loading,null);
        TextView textView = itemView.findViewById(R.id.tv_lastview);
        if (threads.size() == 0){ //列表为空
            if (isMarkedEmpty()){
                textView.setText("");
            } else {
                textView.setText("还没有帖子~");
            }
        } else { //列表不为空
            if (mainForum.getThreadList().isHasMore()){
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
     * Binds one thread into a row, creating the row and its PostViewHolder when no recycled view
     * is given. Each visual property is set on both sides of its condition because a recycled row
     * still carries the previous thread's state.
     */
    public View createPostView(View view, final int position) {
        PostViewHolder viewHolder;
        if (view == null) {
            viewHolder = new PostViewHolder();
            view = View.inflate(context, R.layout.item_post, null);
            viewHolder.title = (TextView) view.findViewById(R.id.tv_post_title);
            viewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.sdv_user_avatar);
            viewHolder.nickname = (TextView) view.findViewById(R.id.tv_post_nickname);
            viewHolder.levelIcon = (ImageView) view.findViewById(R.id.iv_user_tag_level);
            viewHolder.honorIcon = (SimpleDraweeView) view.findViewById(R.id.sdv_user_tag_honor);
            viewHolder.adminIcon = (ImageView) view.findViewById(R.id.iv_user_tag_admin);
            viewHolder.time = (TextView) view.findViewById(R.id.tv_post_time);
            viewHolder.visitCount = (TextView) view.findViewById(R.id.tv_post_visits);
            viewHolder.replyCount = (TextView) view.findViewById(R.id.tv_post_replys);
            viewHolder.thumbnailContainer = (LinearLayout) view.findViewById(R.id.ll_post_thumbnail_container);
            viewHolder.boutiqueIcon = (ImageView) view.findViewById(R.id.iv_boutique);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PostViewHolder) view.getTag();
        }
        if (position == threads.size() - 1){ //最后一项，去掉底部分割间隔
            view.setPadding(0,0,0,0);
        } else {
            // Every other row gets 15dp of bottom padding as the gap before the next row.
            view.setPadding(0,0,0, ScreenUtils.dpToPx(context,15f));
        }
        // Without mainForum the row is returned as it was, showing its earlier thread or the
        // layout defaults.
        if (mainForum != null) {
            final ThreadFull thread = threads.get(position);
            viewHolder.title.setText(thread.getTitle());
            viewHolder.avatar.setImageURI(thread.getAuthor().getUserImg());
            viewHolder.nickname.setText(thread.getAuthor().getNickname());
            viewHolder.levelIcon.setImageResource(AppInfo.getLevelIcon(thread.getAuthor().getUserLevel().getLevel()));
            // An honor ID above zero means the author has an honor image to show; zero or below
            // hides it.
            if (thread.getAuthor().getUserHonor().getHonorID() > 0){
                viewHolder.honorIcon.setImageURI(thread.getAuthor().getUserHonor().getHonorImgUrl());
                viewHolder.honorIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.honorIcon.setVisibility(View.GONE);
            }
            // Badge 1 shows the official tag and badge 3 the inspector tag; any other value hides
            // the icon.
            if (thread.getAuthor().getBadge() == 1){
                viewHolder.adminIcon.setVisibility(View.VISIBLE);
                viewHolder.adminIcon.setImageResource(R.drawable.icon_tag_official);
            } else if (thread.getAuthor().getBadge() == 3){
                viewHolder.adminIcon.setVisibility(View.VISIBLE);
                viewHolder.adminIcon.setImageResource(R.drawable.icon_tag_inspector);
            } else {
                viewHolder.adminIcon.setVisibility(View.GONE);
            }
            viewHolder.time.setText(thread.getFormatTime());
            viewHolder.visitCount.setText(""+thread.getViewNum());
            viewHolder.replyCount.setText(""+thread.getReplyNum());
            if (thread.isBoutique()){
                viewHolder.boutiqueIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.boutiqueIcon.setVisibility(View.GONE);
            }
            if (thread.getThumbnails().size() > 0) {
                // Clearing first matters on recycled rows, which would otherwise keep the
                // thumbnails of an earlier thread.
                viewHolder.thumbnailContainer.removeAllViews();
                viewHolder.thumbnailContainer.setVisibility(View.VISIBLE);
                // three thumbnails share the row width, each with a 224:168 aspect
                int width = (ScreenUtils.getScreenSize(context)[0] - ScreenUtils.dpToPx(context,39f)) / 3;
                // Creates one new image view per thumbnail URL.
                for (int i = 0; i < thread.getThumbnails().size(); i++){
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) View.inflate(context,R.layout.simpledraweeview_thumbnail,null);
                    // On a 1080px-wide screen at density 3, 39dp is 117px, so width is (1080 -
                    // 117) / 3 = 321 and height is 321 * 168 / 224 = 240 after integer division.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width * 168 / 224);
                    // Every image after the first gets a 4.5dp gap on its left.
                    if (i > 0){
                        params.leftMargin = ScreenUtils.dpToPx(context,4.5f);
                    }
                    simpleDraweeView.setLayoutParams(params);
                    simpleDraweeView.setImageURI(thread.getThumbnails().get(i) + imageUrlHelper.getQualitySuffix());
                    viewHolder.thumbnailContainer.addView(simpleDraweeView);
                }
            } else {
                viewHolder.thumbnailContainer.setVisibility(View.GONE);
            }

            // The else branch restores black so a recycled row does not keep the gray of a visited
            // thread.
            if (browserHistory.contains(thread.getThreadID()+"")){
                viewHolder.title.setTextColor(ColorUtil.getColor(context,android.R.color.tertiary_text_light));
            } else {
                viewHolder.title.setTextColor(ColorUtil.getColor(context,android.R.color.black));
            }

            // The listener is replaced on each bind so it captures the thread now shown; a tap
            // opens PostActivity with that thread ID and grays the title at once.
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    Intent intent = new Intent(context,PostActivity.class);
                    intent.putExtra("thread_id",thread.getThreadID());
                    context.startActivity(intent);
                    TextView tvTitle = view.findViewById(R.id.tv_post_title);
                    tvTitle.setTextColor(ColorUtil.getColor(context,android.R.color.tertiary_text_light));
                }
            });
        }

        return view;
    }

    /**
     * Builds the header anew on each call. When the forum has topped threads, they go into a
     * nested ListView whose height is set explicitly at 36dp per visible row.
     */
    public View createTopListView(){
        ForumTopAdapter adapter;
        View view = View.inflate(context,R.layout.item_post_top_list,null);
        ListView topList = view.findViewById(R.id.lv_tops);
        RelativeLayout rlUnfold = (RelativeLayout) view.findViewById(R.id.rl_unfold);
        ImageView ivUnfold = (ImageView) view.findViewById(R.id.iv_unfold);
        if (mainForum != null && mainForum.getTopList().size() > 0){
            // The fold toggle is made visible only when more than three topped threads exist.
            if (mainForum.getTopList().size() > 3){
                rlUnfold.setVisibility(View.VISIBLE);
            }

            // Folded shows three rows and expanded shows all, so five topped threads give 108dp
            // folded versus 180dp expanded.
            if (mainForum.getTopList().size() > 3 && topExpanded == false) { //折叠
                topList.getLayoutParams().height = ScreenUtils.dpToPx(context,36f) * 3;
            } else { //展开
                topList.getLayoutParams().height = ScreenUtils.dpToPx(context,36f) * mainForum.getTopList().size();
            }
            // Reassigning the params makes the new height take effect.
            topList.setLayoutParams(topList.getLayoutParams());

            adapter = new ForumTopAdapter(context,mainForum.getTopList());
            topList.setAdapter(adapter);

            // The arrow is turned 180 degrees to mark the expanded state.
            if (topExpanded){
                ivUnfold.setRotation(180);
            }

            rlUnfold.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Flipping the flag and notifying the adapter makes the ListView call getView
                    // again, which rebuilds position 0 with the new height and arrow.
                    topExpanded = !topExpanded;
                    notifyDataSetChanged();
                }
            });
        } else {
            // Without topped threads the header drops its padding and its nested list gets no
            // adapter.
            view.setPadding(0,0,0,0);
        }

        return view;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Caches the child views of a thread row, so binding a recycled row skips the findViewById
     * lookups.
     */
    static class PostViewHolder {
        TextView title;
        SimpleDraweeView avatar;
        TextView nickname;
        ImageView levelIcon;
        SimpleDraweeView honorIcon;
        ImageView adminIcon;
        TextView time;
        TextView visitCount;
        TextView replyCount;
        LinearLayout thumbnailContainer;
        ImageView boutiqueIcon;
    }

    /**
     * Points threads at the list returned by the forum's thread list; a null argument throws here.
     * No notifyDataSetChanged is called, so the ListView is not refreshed by this method.
     */
    public void setMainForum(MainForum mainForum) {
        this.mainForum = mainForum;
        threads = mainForum.getThreadList().getList();
    }
}
