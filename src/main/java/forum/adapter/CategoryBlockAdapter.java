/*
 * Lists sub-type titles as selectable blocks inside a popup and remembers which one is picked.
 * Each row is inflated fresh in getView. A row is painted red with white text when its position
 * equals selectedIndex, and white-bordered with black text otherwise. Its click handler updates
 * selectedIndex, calls the listener only when the choice changes, then closes the popup.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.SubType;
import callback.BlockSelectListener;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryBlockAdapter extends BaseAdapter {
    private Context context;
    private BlockSelectListener listener;
    private PopupWindow popup;

    private List<SubType> subTypes = new ArrayList<>();

    /**
     * Starts at 0, so the first sub-type is drawn as selected before any click; it is a position
     * into subTypes, not an id.
     */
    private int selectedIndex;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public CategoryBlockAdapter(Context context, BlockSelectListener listener, PopupWindow popup) {
        this.context = context;
        this.listener = listener;
        this.popup = popup;
    }

    public void setSubTypes(List<SubType> subTypes) {
        this.subTypes = subTypes;
    }

    @Override
    public int getCount() {
        return subTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // convertView is ignored, so every call inflates a new row.
        View v = View.inflate(context, R.layout.item_block, null);
        TextView blockName = (TextView) v.findViewById(R.id.tv_block_name);
        blockName.setText(subTypes.get(position).getTitle());

        if(position != selectedIndex) {
            v.setBackgroundResource(R.drawable.cate_border_white_corners);
            blockName.setTextColor(ColorUtil.getColor(context, android.R.color.black));
        }
        else {
            v.setBackgroundResource(R.drawable.red_corners);
            blockName.setTextColor(ColorUtil.getColor(context, android.R.color.white));
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected skips onSelected, so the listener fires
                // only when the choice really changes; the popup closes either way.
                if(selectedIndex != position){
                    selectedIndex = position;
                    listener.onSelected();
                }

                popup.dismiss();
            }
        });

        return v;
    }
}
