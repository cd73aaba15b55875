/*
 * Shows a row of block labels from a list of strings and keeps one of them selected. The selected
 * cell gets a red background with white text, and the others get a white border with grey text. A
 * tap on a cell that is not selected moves the selection, redraws every cell and reports the new
 * index to the listener.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import callback.BlockSelectListener;
import com.ixtania.founqforum.R;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块标签
 */
public class BlockAdapter extends BaseAdapter{

	private List<String> items = new ArrayList<String>();
	private Context context;
	/**
	 * Starts at 0, so the first label shows as selected until a tap. setItems leaves it unchanged.
	 */
	private int selectedIndex;
	private BlockSelectListener listener;
	
	public BlockAdapter(Context context,BlockSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * The list is kept by reference, not copied, and no redraw is requested here.
	 */
	public void setItems(List<String> items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = View.inflate(context, R.layout.item_block, null);
		TextView tv = (TextView)convertView.findViewById(R.id.tv_block_name);
		tv.setText(items.get(position));
		if(position!=selectedIndex){
			convertView.setBackgroundResource(R.drawable.cate_border_white_corners);  
			tv.setTextColor(0xFF797878);
		}else{
			convertView.setBackgroundResource(R.drawable.red_corners);
			tv.setTextColor(ColorUtil.getColor(context, android.R.color.white));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the cell that is already selected does nothing, so the listener fires
				// only when the choice changes.
				if(selectedIndex!=position){
					selectedIndex =position;
					notifyDataSetChanged();
					listener.onSelected(position);
				}
			}
		});
		return convertView;
	}

}
