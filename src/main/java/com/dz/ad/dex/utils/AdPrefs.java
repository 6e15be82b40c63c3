/*
 * Stores ad-rotation state in the app's default SharedPreferences behind four per-type in-memory
 * maps, and builds the keys that AdSelector reads and writes. Getters read through a map: the
 * first read of a key loads it from preferences and caches it, and later reads of that key never
 * touch preferences again. Setters update the map first and then queue the write with apply. Most
 * per-advertiser keys are the result of DateFormatUtil.formatNow, then the advertiser id, then a
 * fixed suffix, so a get and a set only meet when both build the same prefix. The maps live for
 * the process and are never cleared.
 */
package com.dz.ad.dex.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import config.SdkSettings;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class AdPrefs {

	/**
	 * Built lazily by getCommonConfig from the stored common setting and reused while its isValid
	 * returns true.
	 */
	public static SdkSettings cachedConfig;
	/**
	 * Each type has its own map, so one key read as an int and as a long is cached twice,
	 * independently; every access to a map holds that map's lock.
	 */
	private static final HashMap<String, Boolean> boolCache = new HashMap<String, Boolean>();
	private static final HashMap<String, Long> longCache = new HashMap<String, Long>();
	private static final HashMap<String, Integer> intCache = new HashMap<String, Integer>();

	private static final HashMap<String, String> stringCache = new HashMap<String, String>();
	
	/**
	 * Writes 0, which getNextTime callers treat as no countdown pending for this advertiser.
	 */
	public static void resetNextTime(Context context,String adverId){
		String key = DateFormatUtil.formatNow("") + "_"+adverId+"_nexttime";
		setLongValue(context, key,0 );
	}
	
	/**
	 * Holds the underscore-joined advertiser id list that AdSelector maintains; an empty value
	 * means no ids.
	 */
	public static String getWaitLoadPartners(Context context){
		String key = DateFormatUtil.formatNow("")+"_ad.setting.wait.load";
		return getStringValue(context, key, "");
	}

	public static void setWaitLoadPartners(Context context,String value){
		String key = DateFormatUtil.formatNow("")+"_ad.setting.wait.load";
		setStringValue(context, key, value);
	}
	
	/**
	 * Reads 0 while unset; onAdShown replaces 0 with the current time on the first counted show.
	 */
	public static long getFirstShowTime(Context context,String advertId){
		String key = DateFormatUtil.formatNow("") + "_"+advertId+"ad.advertiser.first.show.time";
		return getLongValue(context, key, 0);
	}
	
	public static void setFirstShowTime(Context context,String advertId,long value){
		String key = DateFormatUtil.formatNow("") + "_"+advertId+"ad.advertiser.first.show.time";
		setLongValue(context, key, value);
	}
	
	public static void setReaderSetting(Context context,String json){
		setStringValue(context, "ad.setting.reader", json);
	}
	
	public static String getReaderSetting(Context context){
		return getStringValue(context, "ad.setting.reader", "");
	}
	
	public static void setCommonSetting(Context context,String json){
		setStringValue(context, "ad.setting.common", json);
	}
	
	/**
	 * Rebuilds only when nothing is cached or the cached object reports invalid, so a later
	 * setCommonSetting is picked up only after that happens.
	 */
	public static SdkSettings getCommonConfig(Context context) {
		if (cachedConfig == null || !cachedConfig.isValid()) {
			cachedConfig = new SdkSettings(getStringValue(context, "ad.setting.common", ""));
		}

		return cachedConfig;
	}
	
	/**
	 * Incremented by onAdShown for the shown advertiser and reset to 0 for the others.
	 */
	public static int getShowCount(Context context,String advertId){
		String key = DateFormatUtil.formatNow("") + "_"+advertId+"ad.advertiser.show.numb";
		return getIntValue(context, key, 0);
	}
	
	public static void setShowCount(Context context,String advertId,int value){
		String key = DateFormatUtil.formatNow("") + "_"+advertId+"ad.advertiser.show.numb";
		setIntValue(context, key, value);
	}
	
	/**
	 * Click counts feed AdSelector.getAvailableAds, which drops an advertiser once its count
	 * reaches its max click time.
	 */
	public static void setAdvertiserClickCount(Context context, String advertId,
			int value) {
		String key = DateFormatUtil.formatNow("") + "_" + advertId
				+ "ad.advertiser.advertiserId.numb";
		setIntValue(context, key, value);
	}

	/**
	 * An empty key returns defValue without caching; with a null context and no cached entry it
	 * also returns defValue and caches nothing, so a later call with a context still loads from
	 * preferences.
	 */
	public static boolean getBooleanValue(Context ctx, String key,
			boolean defValue) {
		if (TextUtils.isEmpty(key)) {
			return defValue;
		}
		boolean result = defValue;
		synchronized (boolCache) {
			if (boolCache.containsKey(key)) {
				result = boolCache.get(key);
			} else if (ctx != null) {
				result = PreferenceManager.getDefaultSharedPreferences(ctx)
						.getBoolean(key, defValue);
				boolCache.put(key, result);
			}
		}
		return result;
	}

	public static int getAdvertiserClickCount(Context context, String advertId) {
		String key = DateFormatUtil.formatNow("") + "_" + advertId
				+ "ad.advertiser.advertiserId.numb";
		return getIntValue(context, key, 0);
	}

	/**
	 * Same scheme for ints: whatever is loaded, including defValue when nothing is stored, is
	 * cached, so getIntValue(ctx, "k", 0) on a missing key caches 0 and a later getIntValue(ctx,
	 * "k", 5) returns 0 until a setter replaces it.
	 */
	public static int getIntValue(Context ctx, String key, int defValue) {
		if (TextUtils.isEmpty(key)) {
			return defValue;
		}
		int result = defValue;
		synchronized (intCache) {
			if (intCache.containsKey(key)) {
				result = intCache.get(key);
			} else if (ctx != null) {
				result = PreferenceManager.getDefaultSharedPreferences(ctx)
						.getInt(key, defValue);
				intCache.put(key, result);
			}
		}

		return result;
	}

	/**
	 * Long version of the same read-through cache, with the same sticky first default.
	 */
	public static long getLongValue(Context ctx, String key, long defValue) {
		if (TextUtils.isEmpty(key)) {
			return defValue;
		}
		long result = defValue;
		synchronized (longCache) {
			if (longCache.containsKey(key)) {
				result = longCache.get(key);
			} else if (ctx != null) {
				result = PreferenceManager.getDefaultSharedPreferences(ctx)
						.getLong(key, defValue);
				longCache.put(key, result);
			}
		}

		return result;
	}

	/**
	 * String version; a cached null default is returned as null on later reads.
	 */
	public static String getStringValue(Context ctx, String key, String defValue) {
		if (TextUtils.isEmpty(key)) {
			return defValue;
		}
		String result = defValue;
		synchronized (stringCache) {
			if (stringCache.containsKey(key)) {
				result = stringCache.get(key);
			} else if (ctx != null) {
				result = PreferenceManager.getDefaultSharedPreferences(ctx)
						.getString(key, defValue);
				stringCache.put(key, result);
			}
		}

		return result;
	}

	/**
	 * The map is updated even when ctx is null, so the value is visible to getters in this process
	 * but is not persisted; apply writes asynchronously.
	 */
	public static void setIntValue(Context ctx, String key, int value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (intCache) {
			intCache.put(key, value);
		}
		if (ctx != null) {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putInt(key, value).apply();
		}
	}

	public static void setBooleanValue(Context ctx, String key, boolean value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		synchronized (boolCache) {
			boolCache.put(key, value);
		}
		if (ctx != null) {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putBoolean(key, value).apply();
		}
	}

	public static void setLongValue(Context ctx, String key, long value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (longCache) {
			longCache.put(key, value);
		}
		if (ctx != null) {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putLong(key, value).apply();
		}
	}

	/**
	 * Null is stored as an empty string, so a key written here always reads back as a non-null
	 * string.
	 */
	public static void setStringValue(Context ctx, String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}

		if (value == null) {
			value = "";
		}
		synchronized (stringCache) {
			stringCache.put(key, value);
		}
		if (ctx != null) {
			PreferenceManager.getDefaultSharedPreferences(ctx).edit()
					.putString(key, value).apply();
		}
	}

	/**
	 * One flag shared by all advertisers; its key has no "_" separator after the prefix, unlike
	 * the per-advertiser keys.
	 */
	public static void setAdChanged(Context context, boolean changed) {
		String key = DateFormatUtil.formatNow("") + "ad.advertiser.is.change";
		setBooleanValue(context, key, changed);
	}

	public static boolean isAdChanged(Context context) {
		String key = DateFormatUtil.formatNow("") + "ad.advertiser.is.change";
		return getBooleanValue(context, key, false);
	}


	/**
	 * AdSelector keeps its rotation index here; getIntByKey reads a missing value as 0.
	 */
	public static void setIntByKey(Context context, String key, int index) {
		String fullKey = DateFormatUtil.formatNow("") + key;
		setIntValue(context, fullKey, index);
	}

	public static int getIntByKey(Context context, String key) {
		String fullKey = DateFormatUtil.formatNow("") + key;
		return getIntValue(context, fullKey, 0);
	}

	/**
	 * 设置 免广告章节数
	 * 
	 * @param chapter
	 */
	public static void setFreeChapter(Context context, int chapter) {
		setIntValue(context, "ad.free.chapter", chapter);
	}

	/**
	 * 获取免广告章节数
	 */
	public static int getFreeChapter(Context context) {
		return getIntValue(context, "ad.free.chapter", 0);
	}

	/**
	 * 获取当日额度
	 * 
	 * @return
	 */
	public static int getRewardTimeToday(Context context) {
		// The count that hasRewardLeft compares with the reader setting's maximum and
		// buildRewardAdJson uses to pick a reward video.
		String key = DateFormatUtil.formatNow("") + "_ad.reward.time.everyday";
		return getIntValue(context, key, 0);
	}

	/**
	 * 设置当日额度
	 * 
	 * @param time
	 */
	public static void setRewardTimeToday(Context context, int time) {
		String key = DateFormatUtil.formatNow("") + "_ad.reward.time.everyday";
		setIntValue(context, key, time);
	}
	
	/**
	 * Stores an absolute deadline, now plus after milliseconds: with now at 1000000 and after
	 * 30000 it stores 1030000.
	 */
	public static void setNextTimeAfter(Context context,String advertId,long after){
		String key = DateFormatUtil.formatNow("") + "_"+advertId+"_nexttime";
		setLongValue(context, key, System.currentTimeMillis()+after);
	}
	
	/**
	 * 0 means no countdown; any positive value counts as pending until cleanupExpiredPartners
	 * resets it after the deadline passes.
	 */
	public static long getNextTime(Context context,String advertId){
		String key = DateFormatUtil.formatNow("") + "_"+advertId+"_nexttime";
		return getLongValue(context, key, 0);
	}
	
	
}
