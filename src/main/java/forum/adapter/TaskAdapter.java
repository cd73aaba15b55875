/*
 * Shows the newbie tasks as cards whose label, colours and clickability follow each task's status:
 * 0, 1 or 2, where only 1 can be claimed. Each card gets a TaskClickListener that holds this
 * adapter, the task and the card's views, so a successful claim restyles the card in place through
 * ClaimCallback.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.TiroTask;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class TaskAdapter extends BaseAdapter {
    /**
     * Package-private so TaskClickListener can use it to send the claim request.
     */
    Context context;
    private List<TiroTask> tasks= new ArrayList<>();

    public TaskAdapter(Context context){
        this.context=context;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getTaskView(i);
    }

    private View getTaskView(int i) {
        // Inflates a new card on each call and ignores recycled views.
        View itemView = View.inflate(context, R.layout.item_newbie_mission, null);
        TextView tv_mission_title = (TextView) itemView.findViewById(R.id.tv_mission_title);
        TextView tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
        CardView cv = (CardView) itemView.findViewById(R.id.cardview);
        TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);

        TiroTask task = tasks.get(i);

        tv_mission_title.setText(task.getTiroTaskName());
        tv_detail.setText(task.getTiroTaskPoint());
        //进行点击操作
        cv.setOnClickListener(
                new TaskClickListener(this,task,tv_status,cv)
        );

        //不同的状态
        int status = task.getTiroTaskStatus();
        // setOnClickListener above makes the card clickable, so it must run before this switch:
        // statuses 0 and 2 turn clicking back off, and status 1 relies on it staying on.
        switch (status) {
            case 0:
                tv_status.setText("未完成");
                tv_status.setTextColor(ColorUtil.getColor(context,R.color.colorTextDarkGray));
                cv.setCardBackgroundColor(ColorUtil.getColor(context, android.R.color.white));
                cv.setClickable(false);
                break;
            case 1:
                tv_status.setText("领取");
                tv_status.setTextColor(ColorUtil.getColor(context,android.R.color.white));
                cv.setCardBackgroundColor(ColorUtil.getColor(context, R.color.colorPrimary));
                break;
            case 2:
                tv_status.setText("已领取");
                tv_status.setTextColor(ColorUtil.getColor(context,android.R.color.white));
                cv.setCardBackgroundColor(0xffB2B1B5);
                cv.setClickable(false);
                break;
        }

        return itemView;
    }

    public void setTasks(List<TiroTask> tasks){
        this.tasks=tasks;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
