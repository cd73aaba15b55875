/*
 * Shows home-page threads with cover image, title, sub-type and time, and greys the titles of
 * threads whose ids are keys in the "browserhistory" preferences. Tapping a thread opens it and
 * logs an analytics event chosen by sourceType. imageHelper and browseRecords are created only in
 * initHelpers, which runs from notifyDataSetChanged. So the adapter must be notified after
 * setThreads and before any row is bound. Rows read straight from the list passed to setThreads.
 */
package forum.adapter;

import app.api.ImageQualityPrefs;
import app.util.AppPrefs;
import compat.ColorUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.ThreadSimple;
import com.ixtania.founqforum.ui.PostActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的帖子列表适配器
 */
public class ThreadListAdapter4 extends BaseAdapter {
    private List<ThreadSimple> threads = new ArrayList<>();
    /**
     * 0 logs the bulletin event and 1 the featured event; any other value logs nothing.
     */
    private int sourceType;
    private SharedPreferences browseRecords;
    private Context context;
    private ImageQualityPrefs imageHelper;

    public ThreadListAdapter4(Context context, int sourceType) {
        this.context = context;
        this.sourceType = sourceType;
    }

    private void initHelpers() {
        imageHelper = new ImageQualityPrefs(context);
        AppPrefs.getConfigs(context);
        browseRecords = context.getSharedPreferences("browserhistory", context.MODE_PRIVATE);
    }

    public void setThreads(List<ThreadSimple> threads) {
        this.threads = threads;
    }

    @Override
    public int getCount() {
        return threads.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the row view, but looks up the children on every bind because no holder is kept.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_thread, null);
        }
        SimpleDraweeView coverImg = (SimpleDraweeView) convertView.findViewById(R.id.sdv_home_thread_img);
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_home_thread_title);
        TextView subTypeText = (TextView) convertView.findViewById(R.id.tv_sub_type);
        TextView timeText = (TextView) convertView.findViewById(R.id.tv_home_thread_time);
        final ThreadSimple thread = threads.get(position);
        // Appends the quality suffix from ImageQualityPrefs to the cover URL.
        coverImg.setImageURI(thread.getCoverImg() + imageHelper.getQualitySuffix());
        titleText.setText(thread.getTitle());
        // A null sub-type clears the text so a recycled row does not keep an old label.
        if (thread.getSubType() != null) subTypeText.setText(thread.getSubType().getTitle());
        else subTypeText.setText("");
        timeText.setText(thread.getFormatTime());
        // Keys are thread ids as strings, and only their presence is checked. For example, thread
        // 42 is greyed if key "42" exists.
        if (browseRecords.contains(thread.getThreadID() + "")) {
            titleText.setTextColor(ColorUtil.getColor(context, android.R.color.tertiary_text_light));
        } else {
            titleText.setTextColor(ColorUtil.getColor(context, android.R.color.black));
        }
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入帖子详情页
                Intent intent = new Intent(context, PostActivity.class);
                intent.putExtra("thread_id", thread.getThreadID());
                // After the launch, the tapped title is greyed in place. This changes only the
                // view; the next bind recolours it from browseRecords.
                context.startActivity(intent);
                ((TextView) v.findViewById(R.id.tv_home_thread_title)).setTextColor(ColorUtil.getColor(context, android.R.color.tertiary_text_light));
                //统计点击事件
                switch (sourceType) {
                    case 0:
                        MobclickAgent.onEvent(ThreadListAdapter4.this.context, "homepage_bulletin");
                        break;
                    case 1:
                        MobclickAgent.onEvent(ThreadListAdapter4.this.context, "homepage_featured");
                        break;
                }
            }
        });
        return convertView;
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Recreates the helpers on every refresh, so they exist for the rebind that follows and
        // pick up the current preferences.
        initHelpers();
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
