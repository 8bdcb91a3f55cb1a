package com.dalvirio.surya.android.terrorcamera.adpager;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.util.Logger;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One house ad of the title screen's pager: the image to show and the link a tap opens.
 */
public class AdPager implements Serializable {
	private static final long serialVersionUID = 1L;

	final String imageUrl;
	final String linkUrl;

	AdPager(String imageUrl, String linkUrl) {
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
	}

	/**
	 * The house ads that the launch loader stored, in the server's order; empty before any config
	 * has arrived.
	 */
	public static List<AdPager> getAdList(Context context) {
		List<AdPager> list = new ArrayList<AdPager>();
		try {
			JSONArray array = new JSONArray(Pref.getAdList(context));
			for (int i = 0; i < array.length(); i++) {
				JSONObject ad = array.getJSONObject(i);
				list.add(new AdPager(ad.getString("image"), ad.getString("link")));
			}
		} catch (JSONException e) {
			Logger.e(e.getMessage());
		}
		return list;
	}
}
