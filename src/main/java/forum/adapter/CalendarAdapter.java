/*
 * Builds a grid for the current month, one list row per week, with seven day cells running Sunday
 * to Saturday. computeCalendar works out the blank cells before day 1, the days in the month, the
 * number of weeks and today's day. getView then numbers each row's cells from its position, puts
 * in festival names from the list passed to setFestivals, and marks past days, today and special
 * days. The special days sit in a static array, so every instance shares them.
 */
package forum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.TimeFormatter;
import com.ixtania.founqforum.R;
import com.ixtania.founqforum.entity.FestivalInfo;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarAdapter extends BaseAdapter{
	
	private TextView todayView;
	private int today;
	/**
	 * Static, so a setFestivals call on one adapter changes the special days that every instance
	 * shows.
	 */
	private static int[] festivalDays;
	private int daysInMonth;
	private int leadingBlanks;//日历中上月末尾空白数
	private int weekCount;
	private List<FestivalInfo> festivals;
	private Context context;
	
	public CalendarAdapter(Context context) {
		festivals = new ArrayList<FestivalInfo>();
		this.context =  context;
		computeCalendar();
	}
	 
	private void computeCalendar(){
		// A first weekday of 1 gives no blanks and 4 gives 3, so the grid's first column is taken
		// as weekday 1.
		leadingBlanks = TimeFormatter.getFirstWeekdayOfMonth(TimeFormatter.getCurrentMonth()) - 1;//默认从日起始
		daysInMonth = TimeFormatter.getDaysInMonth(TimeFormatter.getCurrentMonth());
		// Rounds the cell count up to whole weeks: 3 blanks plus 31 days make 34 cells, and 34/7
		// is 4 with a remainder, so 5 rows. Exactly 28 cells give 4 rows.
		weekCount = (leadingBlanks + daysInMonth)/7;
		weekCount = ((leadingBlanks + daysInMonth)%7.0>0.0)?(weekCount+1):weekCount;
		// Only the day of the month is kept, and it is compared against cell numbers, which belong
		// to the current month.
		today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	
	private static boolean isSpecialDay(int day){
		boolean a = false;
		// Before setFestivals is called, or when the array is null, no day is special.
		if(festivalDays == null) return false;
		for(int i=0;i<festivalDays.length;i++){
			if(festivalDays[i]==day) a = true;
		}
		return a;
	}
	
	public int getWeekCount(){
		return weekCount;
	}
	
	/**
	 * Works only after getView has drawn the row that holds today, because todayView is set there.
	 * It turns the hollow today marker into a filled one.
	 */
	public void highlightToday(){
		todayView.setBackgroundResource(R.drawable.design_red_point_large);
		todayView.setTextColor(ColorUtil.getColor(context, R.color.white));
	}
	
	/**
	 * The two arguments are used apart: the array marks days with a filled marker, and the list
	 * supplies the labels shown under day numbers. Nothing is redrawn until notifyDataSetChanged.
	 */
	public void setFestivals(int[] specialDays,List<FestivalInfo> specialEvents){
		festivalDays = specialDays;
		festivals = specialEvents;
	}

	@Override
	public int getCount() {
		return weekCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated each time, so no styling from an
		// earlier row carries over.
		convertView = View.inflate(context, R.layout.item_calendar, null);
		TextView[] dayTvs = new TextView[]{(TextView)convertView.findViewById(R.id.tv_sunday),
				(TextView)convertView.findViewById(R.id.tv_monday),
				(TextView)convertView.findViewById(R.id.tv_tuesday),
				(TextView)convertView.findViewById(R.id.tv_wednesday),
				(TextView)convertView.findViewById(R.id.tv_thursday),
				(TextView)convertView.findViewById(R.id.tv_friday),
				(TextView)convertView.findViewById(R.id.tv_saturday)};
		TextView[] eventTvs = new TextView[]{(TextView)convertView.findViewById(R.id.tv_sunday_event),
				(TextView)convertView.findViewById(R.id.tv_monday_event),
				(TextView)convertView.findViewById(R.id.tv_tuesday_event),
				(TextView)convertView.findViewById(R.id.tv_wednesday_event),
				(TextView)convertView.findViewById(R.id.tv_thursday_event),
				(TextView)convertView.findViewById(R.id.tv_friday_event),
				(TextView)convertView.findViewById(R.id.tv_saturday_event)};
		// Rows are numbered from their position, so any row can be built again or out of order.
		// Row 0 starts below 1 so the first leadingBlanks cells stay empty: with 3 blanks it counts
		// -2, -1, 0 and then 1.
		int dayCounter = position*7 - leadingBlanks;
		for(int i=0;i<7;i++){
			dayCounter++;
			// Cells before day 1 and after the last day stay blank, and continue skips all styling
			// for them.
			if((dayCounter<=0)||(dayCounter>daysInMonth)) continue;
			dayTvs[i].setText(""+dayCounter);
			// Only the first festival that matches the day is shown.
			for(int j=0;j<festivals.size();j++){//检查是否需要显示特殊节日
				FestivalInfo info = festivals.get(j);
				if((info.getFestivalTime()==dayCounter)){
					eventTvs[i].setVisibility(View.VISIBLE);
					eventTvs[i].setText(info.getFestivalName());
					// The list is left intact so later renderings show the festival again.
					break;
				}
			}
			// Days before today turn black, while later days keep the layout's own colour.
			if(dayCounter<today)//过去的日期显示黑色
				dayTvs[i].setTextColor(ColorUtil.getColor(context, android.R.color.black));
			if(dayCounter==today){//显示今天
				this.todayView = dayTvs[i];
				dayTvs[i].setBackgroundResource(R.drawable.design_red_point_large_hollow);
				dayTvs[i].setTextColor(ColorUtil.getColor(context, R.color.colorPrimary));
				eventTvs[i].setTextColor(ColorUtil.getColor(context, R.color.colorPrimary));
			}
			// Runs after the today check, so a special day that is also today gets the filled
			// marker and white text instead of the hollow one.
			if(isSpecialDay(dayCounter)){//显示特殊日期
				dayTvs[i].setBackgroundResource(R.drawable.design_red_point_large);
				dayTvs[i].setTextColor(ColorUtil.getColor(context, android.R.color.white));
			}
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Recomputes the month, its blanks and today for the next rendering pass.
		computeCalendar();
	}
}
