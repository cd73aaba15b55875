/*
 * Shows the saved thread-viewing history as a list, with one extra footer row at the end; tapping
 * a history row opens the post screen for that entry's thread id. The list is read once from
 * AppPrefs in the constructor. If nothing is stored, an empty list is created and written back, so
 * historyItems is never null afterwards. getView sends the last position to the footer, which
 * shows a message only when the history is empty.
 */
package forum.adapter;

import app.util.AppPrefs;
import app.util.TimeFormatter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.HistoryItem;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.LinkedList;

/**
 * 帖子浏览记录adapter
 */
public class BrowseHistoryAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<HistoryItem> historyItems;

    public BrowseHistoryAdapter(Context context) {
        this.context = context;
        historyItems = AppPrefs.getHistory(context);
        if(historyItems == null) {
            historyItems = new LinkedList<>();
            AppPrefs.setHistory(this.context, historyItems);
        }
    }

    /**
     * 历史记录item
     */
    private View getHistoryView(int position) {
        // A new view is inflated on every call instead of reusing convertView, so no state from
        // another row can carry over.
        View convertView = View.inflate(context, R.layout.item_post_history, null);
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_post_title);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_history_time);
        // Final so the click listener keeps this row's entry after the method returns.
        final HistoryItem item = historyItems.get(position);
        titleText.setText(item.getTitle());
        timeText.setText(TimeFormatter.formatRelativeTime(item.getTime()));
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("thread_id", item.getThreadID());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 无更多记录item
     */
    private View getEmptyView() {
        View view = View.inflate(context, R.layout.item_lastview_loading, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_lastview);
        // With 0 items, getCount is 1 and position 0 is this footer, showing the message. With 3
        // items, position 3 is the footer and its text is blank.
        if (historyItems.size() == 0) {
            textView.setText("暂时没有浏览记录");
        } else {
            textView.setText("");
        }
        return view;
    }

    @Override
    public int getCount() {
        // The extra slot is the footer row, so even an empty history gives one row.
        return historyItems.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position equal to the item count is the footer; every lower position indexes
        // historyItems directly.
        return position == historyItems.size() ? getEmptyView() : getHistoryView(position);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
