/*
 * Keeps the app's key-value settings in one place: each getter and setter reads or writes one
 * fixed key through the DataStorage instance obtained from the given Context, so callers never
 * handle key strings. Simple values are stored as strings, and debug mode is turned into a decimal
 * string. Structured values such as the browse config, configs, notice and history list are stored
 * as objects and cast back on read. The ad image name is shared with ImageCache, which records it
 * after caching an ad image and clears it when the file is gone.
 */
package app.util;

import android.content.Context;

import com.ixtania.founqforum.entity.BrowseConfig;
import com.ixtania.founqforum.entity.Configs;
import com.ixtania.founqforum.entity.HistoryItem;
import com.ixtania.founqforum.entity.Notice;

import java.util.LinkedList;

/**
 * 本App的Key-value存储的键和读写方法都集中在这个类里。
 */
public class AppPrefs {
	/**
	 * These strings are the stored key names. Changing one leaves values already saved under the
	 * old name unread rather than moved.
	 */
	private static String debugModeKey = "debug_mode";
	private static String configKey = "config";
	private static String noticeKey = "notice";
	private static String browseConfigKey = "browse_config";
	private static String updateSkipVersionKey = "update_skip_version";
	private static String imageQualityKey = "image_quality";
	private static String postSuccessKey = "post_success";
	/** 保存公会成功发帖的key */
	private static String guildPostSuccessKey = "guild_post_success";
	/** 保存广告图的key */
	private static String adsImgNameKey = "ads_img_name";
	/** 用于保存历史的key */
	private static String historyKey = "history";
	/** 用于保存设备Token的key */
	private static String deviceTokenKey = "device_token";
	
	/**
	 * Records the file name of the ad image in ImageUploader's cache dir. ImageCache.cacheImage
	 * calls this after a successful write, and ImageCache.getAdImageUri reads it back.
	 */
	public static void setAdsImgName(Context ctx, String name) {
		DataStorage.getInstance(ctx).putString(adsImgNameKey, name);
	}
	
	/**
	 * 获取广告图的名
	 */
	public static String getAdsImgName(Context ctx) {
		return DataStorage.getInstance(ctx).getString(adsImgNameKey);
	}
	
	/**
	 * 清除广告图的名
	 */
	public static void clearAdsImgName(Context ctx) {
		DataStorage.getInstance(ctx).remove(adsImgNameKey);
	}
	
	/**
	 * 设置浏览帖子时的配置
	 */
	public static void setBrowseConfig(Context ctx, BrowseConfig browseConfig) {
		DataStorage.getInstance(ctx).putObject(browseConfigKey, browseConfig);
	}
	
	/**
	 * 获取浏览帖子时的配置，没有时创建并保存一个默认配置
	 */
	public static BrowseConfig getBrowseConfig(Context ctx) {
		// The cast assumes the object under this key was written by setBrowseConfig. A null result
		// falls through to the default below.
		BrowseConfig config = (BrowseConfig)DataStorage.getInstance(ctx).getObject(browseConfigKey);
		if(null == config) {
			config = new BrowseConfig();
			// Saving the fresh default means later calls find a stored value instead of creating
			// another default.
			setBrowseConfig(ctx, config);
		}
		return config;
	}
	
	/**
	 * 设置 config
	 */
	public static void setConfigs(Context ctx, Configs conf) {
		DataStorage.getInstance(ctx).putObject(configKey, conf);
	}
	
	/**
	 * 获取 config
	 */
	public static Configs getConfigs(Context ctx) {
		// Unlike getBrowseConfig, no default is substituted here, so a null from getObject reaches
		// the caller as is.
		return (Configs)DataStorage.getInstance(ctx).getObject(configKey);
	}
	
	
	/**
	 * 设置 notice
	 */
	public static void setNotice(Context ctx, Notice notice) {
		DataStorage.getInstance(ctx).putObject(noticeKey, notice);
	}
	

	/**
	 * 获取 notice
	 */
	public static Notice getNotice(Context ctx) {
		return (Notice)DataStorage.getInstance(ctx).getObject(noticeKey);
	}
	
	/**
	 * 获取调试模式
	 */
	public static int getDebugMode(Context ctx) {
		int mode = 0;
		try {
			// A null or non-numeric stored value makes parseInt throw NumberFormatException, which
			// is swallowed so the method returns 0. For example, "2" gives 2 and "abc" gives 0.
			mode = Integer.parseInt(DataStorage.getInstance(ctx).getString(debugModeKey));
		} catch (NumberFormatException e) {
		}
		return mode;
	}
	
	/**
	 * 设置调试模式
	 */
	public static void setDebugMode(Context ctx, int mode) {
		// Concatenating with the empty string gives the int's decimal form, so 3 is stored as "3",
		// which is what getDebugMode parses.
		DataStorage.getInstance(ctx).putString(debugModeKey, ""+ mode);
	}
	
	/**
	 * 设置网络检查更新的时候，用户选择了本次跳过的版本
	 */
	public static void setUpdateSkipVersion(Context ctx, String version) {
		// 这个记录缓存一天
		DataStorage.getInstance(ctx).putStringWithExpiry(updateSkipVersionKey, version, 86400);
	}
	
	/**
	 * 获取网络检查更新的时候，用户选择了本次跳过的版本
	 */
	public static String getUpdateSkipVersion(Context ctx) {
		// Read with plain getString although it was written with putStringWithExpiry, so how an
		// expired entry is treated depends on DataStorage.
		return DataStorage.getInstance(ctx).getString(updateSkipVersionKey);
	}
	
	public static void setImageQuality(Context ctx, String imageQuality) {
		DataStorage.getInstance(ctx).putString(imageQualityKey, imageQuality);
	}
	
	public static String getImageQuality(Context ctx) {
		return DataStorage.getInstance(ctx).getString(imageQualityKey);
	}
	
	/**
	 * 设置最后一次发帖成功的id
	 */
	public static void setPostSuccess(Context ctx, String postId) {
		DataStorage.getInstance(ctx).putString(postSuccessKey, postId);
	}
	
	/**
	 * 取得最后一次发帖成功的id
	 */
	public static String getPostSuccess(Context ctx) {
		return DataStorage.getInstance(ctx).getString(postSuccessKey);
	}
	
	/**
	 * 清除保存的最后一次发帖成功的id
	 */
	public static void clearPostSuccess(Context ctx) {
		DataStorage.getInstance(ctx).remove(AppPrefs.postSuccessKey);
	}
	
	/**
	 * 设置最后一次公会发帖的成功id
	 */
	public static void setGuildPostSuccess(Context ctx, String postId) {
		DataStorage.getInstance(ctx).putString(guildPostSuccessKey, postId);
	}
	
	/**
	 * 取得最后一次公会发帖的成功id
	 */
	public static String getGuildPostSuccess(Context ctx) {
		return DataStorage.getInstance(ctx).getString(guildPostSuccessKey);
	}
	
	/**
	 * 清除保存的最后一次公会发帖的成功id
	 */
	public static void clearGuildPostSuccess(Context ctx) {
		DataStorage.getInstance(ctx).remove(AppPrefs.guildPostSuccessKey);
	}
	
	/**
	 * 设置历史
	 */
	public static void setHistory(Context ctx, LinkedList<HistoryItem> items) {
		// The whole list is stored as one object under a single key, so changing the history means
		// writing the full list back.
		DataStorage.getInstance(ctx).putObject(historyKey, items);
	}
	
	/**
	 * 获取历史
	 */
	public static LinkedList<HistoryItem> getHistory(Context ctx) {
		// Unchecked cast. The stored object is assumed to be the LinkedList of HistoryItem written
		// by setHistory, and any other type fails with ClassCastException here or on element
		// access.
		return (LinkedList<HistoryItem>)DataStorage.getInstance(ctx).getObject(historyKey);
	}
	
	/**
	 * 清除保存的历史
	 */
	public static void clearHistory(Context ctx) {
		DataStorage.getInstance(ctx).remove(AppPrefs.historyKey);
	}
	
	/**
	 * 设置设备Device Token
	 */
	public static void setDeviceToken(Context ctx, String deviceToken) {
		DataStorage.getInstance(ctx).putString(deviceTokenKey, deviceToken);
	}
	
	/**
	 * 取设备Device Token
	 */
	public static String getDeviceToken(Context ctx) {
		return DataStorage.getInstance(ctx).getString(deviceTokenKey);
	}
}
