/*
 * Helpers for display-dependent sizes: converting dp and scaled sizes to pixels, bucketing screen
 * density, reading the default display size, measuring text width at 15sp and computing an upscale
 * ratio. All are stateless static methods that read metrics from the Context or Activity they are
 * given.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Android屏幕相关的辅助工具合集
 */
public class ScreenUtils {
	/**
	 * 转换成设备像素
	 * 
	 * @param context
	 * @param dpValue
	 */
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding or subtracting 0.5 before the int cast truncates rounds half away from zero. At
		// density 1.5, 3dp gives 5 and -3dp gives -5.
		return (int) (dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f);
	}

	/**
	 * 获取屏幕分辨率级别
	 * @param activity
	 * @return 0 ldpi 1 mdpi 2 hdpi 3 xhdpi
	 */
	public static int getDensityLevel(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();  
	    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  

		// Buckets by the standard densities of 120, 160 and 240 dpi, and anything above 240 counts
		// as level 3.
		if (dm.densityDpi <= DisplayMetrics.DENSITY_LOW) {
			return 0;
		}
		else if (dm.densityDpi <= DisplayMetrics.DENSITY_DEFAULT) {
			return 1;
		}
		else if (dm.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			return 2;
		}
		else {
			return 3;
		}
	}
	
	public static int[] getScreenSize(Context ctx) {
		int[] screenSize = new int[2];
		Point p = new Point();
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        
		// Display.getSize exists from API 13, and older releases fall back to the deprecated
		// getWidth and getHeight. Index 0 holds the width and index 1 the height.
		if(Build.VERSION.SDK_INT >= 13) {
	        wm.getDefaultDisplay().getSize(p);
	        screenSize[0] = p.x;
	        screenSize[1] = p.y;

		} else {
			@SuppressWarnings("deprecation")
			Display d = wm.getDefaultDisplay();
			screenSize[0] = d.getWidth();
			screenSize[1] = d.getHeight();
		}
		
		return screenSize;
	}
	
	/**
	 * 计算文本在15sp字号下的宽度
	 * 
	 * @param htmlText
	 */
	public static float measureTextWidth(Context context, String htmlText) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		 // 15sp becomes pixels through scaledDensity, so the user's font scale applies: a
		 // scaledDensity of 2 gives 30px. The string is measured as given, without parsing any
		 // markup.
		 int px = scaleToPixels(15f, dm.scaledDensity);
		
		p.setTextSize(px);
				
		return p.measureText(htmlText);
	}
	
	/**
	 * 获取图片的缩放倍数
	 * @param screenWidth
	 * @param imageWidth
	 */
	public static float getScaleRatio(int screenWidth, int imageWidth) {
		// Only scales up. A 1080 screen and a 540 image give 2.0, while an image as wide as the
		// screen or wider gives 1.
		if(screenWidth > imageWidth) {
			return ((float) screenWidth / (float)imageWidth);
		}
		else {
			return 1;
		}
	}
	
	/**
	 * 缩放比例转换为像素比例
	 * @param scaleSize
	 * @param scaleRatio
	 */
	public static int scaleToPixels(float scaleSize, float scaleRatio) {
		return (int)(scaleSize * scaleRatio + 0.5F);
	}
}
