/*
 * Chooses which advertiser's ad to show next and records shows, clicks and countdowns through
 * AdPrefs. Every decision starts from the reader setting JSON, parsed afresh by loadReaderInfo on
 * each call, and getAvailableAds keeps only advertisers whose click count is below their cap.
 * nextAdJson first moves advertisers whose countdown has expired into a stored waiting list and
 * serves one of those as a cached ad; otherwise it rotates a stored index through the available
 * list, advancing when onAdShown or onAdClicked has set the changed flag. Reward videos are picked
 * separately, by today's reward count.
 */
package com.dz.ad.dex.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dz.ad.dex.bean.ADConf;
import com.dz.ad.dex.bean.ReWardVideoBean;
import com.dz.ad.dex.bean.ReaderADInfo;
import com.dz.ad.utils.ListUtils;

import compare.ValueComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSelector {

	/**
	 * 记录广告展示：更新该广告商的展示次数和首次展示时间，其他广告商的记录清零
	 */
	public static void onAdShown(Context context, String advertId,
			boolean chached) {
		// Advertisers already excluded by their click cap are neither counted nor reset here.
		List<ADConf> confs = getAvailableAds(context);
		if (TextUtils.isEmpty(advertId) || ListUtils.isEmpty(confs)) {
			return;
		}
		for (Iterator<ADConf> iterator = confs.iterator(); iterator.hasNext();) {
			ADConf conf = iterator.next();
			if (advertId.equals(conf.getAdvertiserId())) {
				long firstTime = AdPrefs.getFirstShowTime(context,
						conf.getAdvertiserId());
				int showCount = AdPrefs.getShowCount(context,
						conf.getAdvertiserId());
				showCount++;
				if (firstTime <= 0) {
					firstTime = System.currentTimeMillis();
				}
				// Flags a change when the count reaches maxShowTime (3 flags on the third show, 0
				// on the first) or when intervalTime has elapsed since the first show;
				// intervalTime is compared with a millisecond difference.
				if ((conf.getMaxShowTime() >= 0 && showCount >= conf
						.getMaxShowTime())
						|| (conf.getIntervalTime() > 0 && System
								.currentTimeMillis() - firstTime >= conf
								.getIntervalTime())) {
					AdPrefs.setAdChanged(context, true);
				}
				AdPrefs.setFirstShowTime(context, conf.getAdvertiserId(),
						firstTime);
				AdPrefs.setShowCount(context, conf.getAdvertiserId(), showCount);
			} else {
				// Every other available advertiser starts its count and window over.
				AdPrefs.setFirstShowTime(context, conf.getAdvertiserId(), 0);
				AdPrefs.setShowCount(context, conf.getAdvertiserId(), 0);
			}
		}
	}

	public static void onAdClicked(Context context, String advertId,
			boolean isClose, boolean isCache) {
		if (TextUtils.isEmpty(advertId)) {
			return;
		}
		// Closing drops the advertiser from the waiting list and clears the changed flag; any
		// other click sets the flag so nextAdJson advances.
		if (isClose) {
			removeCachedPartner(context, advertId);
			AdPrefs.setAdChanged(context, false);
		} else {
			AdPrefs.setAdChanged(context, true);
		}
		int clickCount = AdPrefs.getAdvertiserClickCount(context, advertId);
		clickCount++;
		// The list is read before the new count is saved, so this advertiser is still present when
		// its old count was under the cap.
		List<ADConf> confs = getAvailableAds(context);
		ADConf conf = findConfByAdvertiserId(confs, advertId);

		if (!ListUtils.isEmpty(confs) && conf != null) {
			if (clickCount >= conf.getMaxClickTime() && !isClose) {
				int curIndex = AdPrefs.getIntByKey(context,
						"big.img.next.index");
				// Steps the stored index back by one, offsetting the increment nextAdJson makes
				// because the changed flag was set above; index 0 becomes -1, which that increment
				// returns to 0.
				int nextIndex = curIndex % confs.size();
				nextIndex--;
				AdPrefs.setIntByKey(context, "big.img.next.index",
						nextIndex);
			}
		}
		AdPrefs.setAdvertiserClickCount(context, advertId, clickCount);

		if (!isCache) {
			startCountDown(context, conf);
		}
	}

	@SuppressWarnings("unused")
	private static void startCountDown(Context context, ADConf conf) {
		if (conf == null || conf.getCountDownTime() <= 0
				|| !conf.useModelB()
				|| AdPrefs.getNextTime(context, conf.getAdvertiserId()) > 0) {
			return;
		}
		DexLog.logCaller("开启倒计时：" + conf.getAdvertiserName());
		AdPrefs.setNextTimeAfter(context, conf.getAdvertiserId(),
				TimeUnit.SECONDS.toMillis(conf.getCountDownTime()));
	}

	/**
	 * Duplicates are skipped, so an id appears once in the stored list.
	 */
	private static void addCachedPartner(Context context, String adpartnerId) {
		if (!TextUtils.isEmpty(adpartnerId)) {
			ArrayList<String> wait = loadCachedPartners(context);
			if (ListUtils.isEmpty(wait)) {
				wait = new ArrayList<String>();
			}
			if (!wait.contains(adpartnerId)) {
				wait.add(adpartnerId);
			}
			saveCachedPartners(context, wait);
		}
	}

	/**
	 * Removing the last id leaves an empty list, which saveCachedPartners stores as an empty
	 * value.
	 */
	public static void removeCachedPartner(Context context, String adpartnerId) {
		if (!TextUtils.isEmpty(adpartnerId)) {
			ArrayList<String> wait = loadCachedPartners(context);
			if (!ListUtils.isEmpty(wait)) {
				if (wait.contains(adpartnerId)) {
					wait.remove(adpartnerId);
				}
				saveCachedPartners(context, wait);
			}

		}
	}

	/**
	 * Joins ids with "_", so ["a", "b"] is stored as "a_b"; ids must not contain "_" to load back
	 * unchanged.
	 */
	private static void saveCachedPartners(Context context,
			ArrayList<String> wait) {
		if (ListUtils.isEmpty(wait)) {
			AdPrefs.setWaitLoadPartners(context, "");
		} else {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < wait.size(); i++) {
				if (i == 0) {
					builder.append(wait.get(i));
				} else {
					builder.append("_").append(wait.get(i));
				}
			}
			AdPrefs.setWaitLoadPartners(context, builder.toString());
		}
	}

	/**
	 * Returns null, not an empty list, when nothing is stored.
	 */
	private static ArrayList<String> loadCachedPartners(Context context) {
		ArrayList<String> wait = null;
		String s = AdPrefs.getWaitLoadPartners(context);
		if (!TextUtils.isEmpty(s)) {
			wait = new ArrayList<String>(Arrays.asList(s.split("_")));
		}
		return wait;
	}

	/**
	 * Returns the first available config, in config order, whose id is on the waiting list, so the
	 * list order does not decide which one is served.
	 */
	private static ADConf findCachedAdConf(Context context) {
		ADConf conf = null;
		List<ADConf> confs = getAvailableAds(context);
		if (ListUtils.isEmpty(confs)) {
			return null;
		}

		ArrayList<String> wait = loadCachedPartners(context);
		if (!ListUtils.isEmpty(wait)) {
			for (Iterator<ADConf> iterator = confs.iterator(); iterator
					.hasNext();) {
				conf = iterator.next();
				if (conf != null
						&& !TextUtils.isEmpty(conf.getAdvertiserId())
						&& wait.contains(conf.getAdvertiserId())) {
					return conf;
				}
			}
		}

		return null;
	}

	@SuppressWarnings("unused")
	public static JSONObject nextAdJson(Context context) {
		// Runs first so advertisers whose countdown has just expired are already on the waiting
		// list.
		cleanupExpiredPartners(context);
		ADConf conf = findCachedAdConf(context);
		if (conf == null || ListUtils.isEmpty(conf.getAdid())) {
			List<ADConf> confs = getAvailableAds(context);
			if (ListUtils.isEmpty(confs)) {
				conf = getDefaultAd(context);
				return adConfToJson(conf);
			}
			int curIndex = AdPrefs
					.getIntByKey(context, "big.img.next.index");
			int total = confs.size();

			boolean isAdChanged = AdPrefs.isAdChanged(context);
			// Advances once per change and clears the flag: with 3 ads and stored index 2 the next
			// index is 0.
			if (isAdChanged) {
				curIndex++;
				curIndex = curIndex % total;
				AdPrefs.setAdChanged(context, false);
			}

			int nextIndex = curIndex % total;
			// A negative stored index, as onAdClicked can leave, falls back to the first ad.
			if (nextIndex < 0) {
				nextIndex = 0;
			}
			conf = confs.get(nextIndex);

			if (conf == null || ListUtils.isEmpty(conf.getAdid())) {
				conf = getDefaultAd(context);
				return adConfToJson(conf);
			}

			AdPrefs.setIntByKey(context, "big.img.next.index",
					nextIndex);

			long nextTime = AdPrefs.getNextTime(context,
					conf.getAdvertiserId());
			ReaderADInfo info = loadReaderInfo(context);
			// While a countdown is pending for the chosen advertiser and the reader setting uses
			// B2, the default ad is served instead; the stored index still points at the chosen
			// one.
			if (info != null && info.isUseB2() && nextTime > 0
					&& conf.getCountDownTime() > 0) {
				conf = getDefaultAd(context);
			}
		} else {
			conf.setCache(true);
		}
		// Null when no reader setting or default ad exists.
		return adConfToJson(conf);
	}

	/**
	 * Exceptions are printed and swallowed so ad selection still proceeds.
	 */
	private static void cleanupExpiredPartners(Context context) {
		try {
			TreeMap<String, Long> expire = new TreeMap<String, Long>();
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			collectExpiredPartner(context, expire, "");
			// Orders the collected ids with ValueComparator over the expire map before they are
			// appended to the waiting list.
			TreeMap sorted = new TreeMap(new ValueComparator(expire));
			sorted.putAll(expire);
			Set<String> sortKeys = sorted.keySet();
			// 倒计时已到的广告商加入待加载列表，并清除其倒计时
			for (Iterator iterator = sortKeys.iterator(); iterator.hasNext();) {
				String name = "" + iterator.next();
				DexLog.logCaller(name);
				addCachedPartner(context, name);
				// Clearing the deadline lets startCountDown begin a new countdown for this
				// advertiser.
				AdPrefs.resetNextTime(context, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 收集倒计时已到的广告商
	 */
	private static void collectExpiredPartner(Context context,
			TreeMap<String,Long> expire,
			String adverId) {
		// An empty id is ignored.
		if(TextUtils.isEmpty(adverId)){
			return;
		}
		if(expire == null){
			expire = new TreeMap<String, Long>();
		}
		long nextTime = AdPrefs.getNextTime(context, adverId);
		// Expired means a deadline was set and the current time has reached it.
		if (nextTime > 0 && System.currentTimeMillis()>=nextTime) {
			expire.put(adverId, nextTime);
		}
	}

	/**
	 * Returns null for a null config; otherwise one ad id is drawn at random from the config's
	 * list.
	 */
	private static JSONObject adConfToJson(ADConf conf) {
		JSONObject json = null;
		if (conf != null) {
			json = new JSONObject();
			try {
				json.put("adPartnerId", conf.getAdvertiserId());
				String pic = getRandomItem(conf.getAdid());
				json.put("", pic);
				json.put("isCache", conf.isCache());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * Returns null when nothing is stored or parsing fails.
	 */
	private static ReaderADInfo loadReaderInfo(Context context) {
		ReaderADInfo info = null;
		String json = AdPrefs.getReaderSetting(context);
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				info = new ReaderADInfo().parseJSON(object);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return info;
	}

	/**
	 * Returns null without a reader setting or ad list, and may return an empty list when every
	 * advertiser has reached its click cap.
	 */
	private static List<ADConf> getAvailableAds(Context context) {
		ReaderADInfo info = loadReaderInfo(context);
		List<ADConf> confs = null;
		if (info != null) {
			List<ADConf> adConfs = info.getAdList();
			if (!ListUtils.isEmpty(adConfs)) {
				confs = new ArrayList<ADConf>();
				for (Iterator<ADConf> iterator = adConfs.iterator(); iterator
						.hasNext();) {
					ADConf adConf = iterator.next();
					int clickedCount = AdPrefs.getAdvertiserClickCount(context,
							adConf.getAdvertiserId());
					if (clickedCount < adConf.getMaxClickTime()) {
						confs.add(adConf);
					}
				}
			}
		}
		return confs;
	}

	/**
	 * Returns the first config whose advertiser id matches, or null.
	 */
	private static ADConf findConfByAdvertiserId(List<ADConf> pConfs,
			String advertId) {
		if (!ListUtils.isEmpty(pConfs) && !TextUtils.isEmpty(advertId)) {
			for (Iterator<ADConf> iterator = pConfs.iterator(); iterator
					.hasNext();) {
				ADConf adConf = iterator.next();
				if (advertId.equals(adConf.getAdvertiserId())) {
					return adConf;
				}
			}
		}
		return null;
	}

	private static ADConf getDefaultAd(Context context) {
		ReaderADInfo info = loadReaderInfo(context);
		if (info == null) {
			return null;
		} else {
			return info.getDefaultAd();
		}
	}

	/**
	 * Math.random is in [0, 1), so with 4 items 0.9 gives index 3; the clamps keep the index
	 * within bounds, and an empty list yields "".
	 */
	public static String getRandomItem(List<String> data) {
		String result = "";

		if (!ListUtils.isEmpty(data)) {
			int size = data.size();
			int index = (int) (Math.random() * size);
			if (index < 0) {
				index = 0;
			} else if (index >= size) {
				index = size - 1;
			}
			DexLog.logCaller("getRandomItem:" + index);
			result = data.get(index);
		}

		return result;
	}
	
	public static boolean isFullAd(Context context){
		ReaderADInfo info = loadReaderInfo(context);
		if(info == null){
			return false;
		}

		return info.isFullAD();
	}
	
	/**
	 * False without a reader setting; true while today's count is below the maximum.
	 */
	public static boolean hasRewardLeft(Context context) {
		ReaderADInfo info = loadReaderInfo(context);
		if (info == null) {
			return false;
		}
		int count = AdPrefs
				.getRewardTimeToday(context);
		if (count < info.getMaxReward()) {
			return true;
		}

		return false;
	}
	
	public static JSONObject buildRewardAdJson(Context context,
			List<String> availablePartners) {
		JSONObject json = null;
		ReaderADInfo info = loadReaderInfo(context);
		if (info == null || ListUtils.isEmpty(info.getReWardVideoBeans())
				|| ListUtils.isEmpty(availablePartners)) {
			return null;
		}
		List<ReWardVideoBean> beans = info.getReWardVideoBeans();
		// Cycles through the videos by today's count: count 5 with 3 videos picks index 2.
		int index = AdPrefs
				.getRewardTimeToday(context) % beans.size();
		ReWardVideoBean bean = beans.get(index);
		// Returns null when that one video's partner is unavailable; no other video is tried.
		if (!availablePartners.contains(bean.getAdPartnerId())) {
			return null;
		}
		json = new JSONObject();
		try {
			json.put("adPartnerId", bean.getAdPartnerId());
			json.put("", bean.getAdId());
			json.put("freeNumb", bean.getFreeNumb());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}
}
