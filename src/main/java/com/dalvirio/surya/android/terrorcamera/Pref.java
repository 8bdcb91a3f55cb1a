package com.dalvirio.surya.android.terrorcamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default SharedPreferences. The launch loader stores the server
 * config here; until it does, the getters answer version 0, no ads and no house ads.
 */
public class Pref {
	private static final String KEY_APP_REQUIRED_VERSION = "app_required_version";
	private static final String KEY_INTERSTITIAL_AD_TYPE = "interstitial_ad_type";
	private static final String KEY_BANNER_TYPE = "banner_type";
	private static final String KEY_AD_LIST = "ad_list";
	private static final String KEY_COLOR_FILTER_INDEX = "color_filter_index";
	private static final String KEY_PRANK_FILEPATH = "prank_filepath";
	private static final String KEY_PRANK_TIME = "prank_time";

	/** One-time events; each is stored under its own name. */
	public enum Flag {
		DidShowHelpCutScreen
	}

	private static SharedPreferences getPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getAppRequiredVersion(Context context) {
		return getPref(context).getInt(KEY_APP_REQUIRED_VERSION, 0);
	}

	/** Interstitial ad on Back: "none", "nend" or "bead". */
	public static String getInterStitialAdType(Context context) {
		return getPref(context).getString(KEY_INTERSTITIAL_AD_TYPE, "none");
	}

	/** Banner ad: "none" or "admob". */
	public static String getBannerType(Context context) {
		return getPref(context).getString(KEY_BANNER_TYPE, "none");
	}

	/** House ads as a JSON array of {"image", "link"}; AdPager reads it. */
	public static String getAdList(Context context) {
		return getPref(context).getString(KEY_AD_LIST, "[]");
	}

	/** Stores all that the server config holds, at once. */
	public static void setConfig(Context context, int requiredVersion, String interstitialAdType,
			String bannerType, String adList) {
		getPref(context).edit()
				.putInt(KEY_APP_REQUIRED_VERSION, requiredVersion)
				.putString(KEY_INTERSTITIAL_AD_TYPE, interstitialAdType)
				.putString(KEY_BANNER_TYPE, bannerType)
				.putString(KEY_AD_LIST, adList)
				.commit();
	}

	/** Preview filter: 0 gray, 1 color, 2 reverse. */
	public static int getColorFilterIndex(Context context) {
		return getPref(context).getInt(KEY_COLOR_FILTER_INDEX, 0);
	}

	public static void setColorFilterIndex(Context context, int index) {
		getPref(context).edit().putInt(KEY_COLOR_FILTER_INDEX, index).commit();
	}

	public static boolean getFlag(Context context, Flag flag) {
		return getPref(context).getBoolean(flag.name(), false);
	}

	public static void setFlag(Context context, Flag flag, boolean value) {
		getPref(context).edit().putBoolean(flag.name(), value).commit();
	}

	public static String getPrankFilepath(Context context) {
		return getPref(context).getString(KEY_PRANK_FILEPATH, null);
	}

	public static void setPrankFilepath(Context context, String filepath) {
		getPref(context).edit().putString(KEY_PRANK_FILEPATH, filepath).commit();
	}

	/** Seconds before the prank stamp shows. */
	public static int getPrankTime(Context context) {
		return getPref(context).getInt(KEY_PRANK_TIME, 15);
	}

	public static void setPrankTime(Context context, int seconds) {
		getPref(context).edit().putInt(KEY_PRANK_TIME, seconds).commit();
	}
}
