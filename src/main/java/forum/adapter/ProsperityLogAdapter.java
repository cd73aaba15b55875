/*
 * Lists prosperity log entries, one row per entry showing the member's nickname, level icon, event
 * text, time and signed change, followed by a footer showing the loading state. setProsperityList
 * provides the entries and the has-more flag the footer reads, so it must run before a non-empty
 * list is drawn. Each getView call inflates a new row.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.AppInfo;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ObjectList;
import com.ixtania.founqforum.entity.Prosperity;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class ProsperityLogAdapter extends LoadMoreAdapter {

    private Context context;
    private List<Prosperity> prosperities = new ArrayList<Prosperity>();
    private ObjectList<Prosperity> prosperityList;
    private String emptyText = "";

    public ProsperityLogAdapter(Context context) {
        this.context = context;
    }

    private View createLogView(int position){
        View itemView = View.inflate(context, R.layout.item_prosperity_log,null);
        TextView name = itemView.findViewById(R.id.tv_guild_member_name);
        ImageView level = itemView.findViewById(R.id.iv_guild_level);
        TextView log = itemView.findViewById(R.id.tv_log);
        TextView time = itemView.findViewById(R.id.tv_time);
        TextView delta = itemView.findViewById(R.id.tv_delta);

        Prosperity prosperity = prosperities.get(position);

        name.setText(prosperity.getMember().getUserInfoSimple().getNickname());
        // Level 0 hides the icon; level n uses icon n - 1 of AppInfo.guildMemberLevelIcons, so
        // level 1 takes the first.
        if (prosperity.getMember().getLevel() != 0) {
            level.setImageResource(AppInfo.guildMemberLevelIcons[prosperity.getMember().getLevel() - 1]);
        } else {
            level.setVisibility(View.GONE);
        }
        log.setText(prosperity.getEvent());
        time.setText(prosperity.getTime());
        // Positive changes get an explicit plus and the primary color, so 5 shows "+5". Zero and
        // negatives print as they are, 0 as "0" and -3 as "-3", in light green.
        if (prosperity.getDelta() > 0){
            delta.setText("+"+prosperity.getDelta());
            delta.setTextColor(ColorUtil.getColor(context,R.color.colorPrimary));
        } else {
            delta.setText(""+prosperity.getDelta());
            delta.setTextColor(ColorUtil.getColor(context,android.R.color.holo_green_light));
        }

        return itemView;
    }

    /**
     * A blank when marked empty, emptyText when empty, and for a non-empty list loading, a
     * load-more prompt or end of list, chosen by isLoading and prosperityList's has-more flag.
     */
    private View createLastItemView(){
        View itemView = View.inflate(context, R.layout.item_lastview_loading,null);
        itemView.setTag("LastItemView");
        TextView textView = itemView.findViewById(R.id.tv_lastview);
        if (prosperities.size() == 0){ //列表为空
            if (isMarkedEmpty()){
                textView.setText("");
            } else {
                textView.setText(emptyText);
            }
        } else { //列表不为空
            if (prosperityList.isHasMore()){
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
        // The extra row is the footer, at position prosperities.size().
        return prosperities.size() + 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (position == prosperities.size()) {
            view = createLastItemView();
        } else {
            view = createLogView(position);
        }
        return view;
    }

    public void setProsperityList(ObjectList<Prosperity> prosperityList) {
        this.prosperityList = prosperityList;
        // Does not notify the ListView; no refresh is triggered here.
        prosperities = prosperityList.getList();
    }

    public void setEmptyText(String emptyText){
        this.emptyText = emptyText;
    }
}
