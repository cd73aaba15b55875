/*
 * Formats times for display. It builds relative labels such as minutes or days ago from
 * millisecond timestamps and fixed date-time strings from second timestamps, and it reports month
 * facts (day count and weekday of the 1st) for the current year.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {
    
    /**
     * Shared by formatDateTime only. formatRelativeTime builds its own date-only format.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * 将以毫秒为单位的时间戳转换成相对时间格式
     * @param timeStamp 以毫秒为单位的绝对时间
     */
    public static String formatRelativeTime (long timeStamp) {
        String resultTime = "";
        
        //计算当前时间与目标时间的相隔秒数
        Calendar calendar = Calendar.getInstance();
        // Both sides are truncated to whole seconds. A timestamp in the future gives a negative
        // span and so falls into the first branch.
        long span = calendar.getTimeInMillis()/1000 - timeStamp/1000;
        
        if (span < 60) {
            resultTime = "刚刚";
        } else if (span < 60*60) {
            resultTime = "" +(span/60) + "分钟前";
        } else if (span < 60*60*24) {
            resultTime = "" +(span/3600) + "小时前";
        } else if (span < 60*60*24*8) {
            //7天以内
            long days = span/(60*60*24);
            // Days come from elapsed time, not calendar dates, so 30 hours ago gives 1 and "昨天".
            // Spans of 8 days or more show the date instead.
            if (days == 1) {
                resultTime = "昨天";
            } else if (days == 2) {
                resultTime = "前天";
            } else {
                resultTime = "" +days + "天前";
            }
        } else {
            Date spanTime = new Date(timeStamp);
            resultTime = new SimpleDateFormat("yyyy-MM-dd").format(spanTime);
        }
        return resultTime;
    }
    
    /**
     * 将以秒为单位的时间戳格式化为 yyyy-MM-dd HH:mm
     */
    public static String formatDateTime (long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // Input is in seconds, unlike formatRelativeTime, so 1,000,000,000 becomes
        // 1,000,000,000,000 ms.
        calendar.setTimeInMillis(timeStamp*1000);
        
        return dateFormat.format(calendar.getTime());
    }
    
    
    /**
     * 获取当前月份
     */
    public static int getCurrentMonth() {
    	Calendar c = Calendar.getInstance();
    	// 从0开始，要+1
    	return c.get(Calendar.MONTH) + 1;
    }
    
    /**
     * 获取'month'月有多少天
     * 
     * @param month
     */
    public static int getDaysInMonth(int month) {
    	Calendar c = Calendar.getInstance();
    	// 从0开始
    	c.set(Calendar.MONTH, month - 1);
    	// Other fields stay at the current date, so the count is for the current year. For
    	// example, month 2 gives 29 in a leap year.
    	return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * 获取'month'月第一天是星期几，Android的星期要调整
     * 
     * @param month
     */
    public static int getFirstWeekdayOfMonth(int month) {
    	Calendar c = Calendar.getInstance();
    	// 从0开始
    	c.set(Calendar.MONTH, month - 1);
    	c.set(Calendar.DAY_OF_MONTH, 1);
    	
    	// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. When the calendar's week starts on another
    	// day, each value shifts up one and 8 wraps to 1, so a 1st falling on Saturday gives 1 and
    	// one on Sunday gives 2.
    	int weekday = c.get(Calendar.DAY_OF_WEEK);
    	
    	if(c.getFirstDayOfWeek() == Calendar.SUNDAY) {
    		return weekday;
    	}
    	else if(++weekday == 8) {
    		return 1;
    	}
    	else {
    		return weekday;
    	}
    }
}
