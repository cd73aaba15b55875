/*
 * Builds the rows of a list of topped threads. Each row shows a thread title, turns gray when the
 * thread's ID is a key in the "browserhistory" preferences, and opens PostActivity with that ID on
 * tap. getView keeps a recycled row only when its tag is the very thread object at that position;
 * otherwise it builds a new row through createItemView.
 */
package forum.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ThreadSimple;
import com.ixtania.founqforum.ui.PostActivity;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class ForumTopAdapter extends BaseAdapter {

    private Context context;
    private List<ThreadSimple> threads = new ArrayList<ThreadSimple>();
    /**
     * Only read here, and only for key presence, with each key being the thread ID as a decimal
     * string.
     */
    private SharedPreferences browserHistory;

    public ForumTopAdapter(Context context, List<ThreadSimple> threads) {
        this.context = context;
        this.threads = threads;
        initBrowserHistory();
    }

    private void initBrowserHistory(){
        browserHistory = context.getSharedPreferences("browserhistory", Context.MODE_PRIVATE);
    }

    public View createItemView(final int position){
        View itemView = View.inflate(context, R.layout.item_forum_top,null);
        // The tag holds the thread object itself, so getView can compare by reference and keep a
        // recycled row only if it already shows this thread.
        itemView.setTag(threads.get(position));
        TextView tvTitle = itemView.findViewById(R.id.tv_post_title);
        final ThreadSimple thread = threads.get(position);
        tvTitle.setText(thread.getTitle());
        // Titles without a history entry keep the layout's default color; the row is freshly
        // inflated, so no earlier color needs resetting.
        if (browserHistory.contains(thread.getThreadID()+"")){
            tvTitle.setTextColor(ColorUtil.getColor(context,android.R.color.tertiary_text_light));
        }
        itemView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent intent = new Intent(context,PostActivity.class);
                intent.putExtra("thread_id",thread.getThreadID());
                context.startActivity(intent);
                // The title is grayed right away on tap, without waiting for the list to rebuild.
                TextView tvTitle = view.findViewById(R.id.tv_post_title);
                tvTitle.setTextColor(ColorUtil.getColor(context,android.R.color.tertiary_text_light));
            }
        });
        return itemView;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // This is a reference comparison: a recycled row bound to any other thread object, even an
        // equal one, is rebuilt.
        if (view == null || view.getTag() != threads.get(position)) {
            view = createItemView(position);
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

    @Override
    public int getCount() {
        return threads.size();
    }
}
