/*
 * Runs on the loader's background thread. fetch reads the whole HTTP body as UTF-8, and
 * loadInBackground parses it as a JSON object and hands four of its fields to Pref.setConfig in
 * one commit. mResult caches the answer, so a restarted loader that already has a result delivers
 * it again instead of fetching again.
 */
package com.dalvirio.surya.android.terrorcamera.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dalvirio.surya.android.terrorcamera.Pref;
import com.dalvirio.surya.android.terrorcamera.R;
import com.dalvirio.surya.android.util.FileUtil;
import com.dalvirio.surya.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the app's config from the server at R.string.url_config and stores it in Pref. Answers
 * true when the config was stored, false on any connection or format error, with Pref left as it
 * was.
 */
public class LaunchConnectionLoader extends AsyncTaskLoader<Boolean> {
	private static final int TIMEOUT_MILLIS = 10000;

	private Boolean mResult;

	public LaunchConnectionLoader(Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		// A cached result is delivered again, for example when the activity returns after a
		// rotation, with no new request.
		if (mResult != null) {
			deliverResult(mResult);
		} else {
			forceLoad();
		}
	}

	@Override
	public Boolean loadInBackground() {
		try {
			// All four fields are read as arguments before setConfig runs. A missing or mistyped
			// key therefore throws JSONException and nothing is stored.
			JSONObject config = new JSONObject(fetch(getContext().getString(R.string.url_config)));
			Pref.setConfig(getContext(),
					config.getInt("required_version"),
					config.getString("interstitial"),
					config.getString("banner"),
					config.getJSONArray("house_ads").toString());
			mResult = true;
		} catch (IOException e) {
			Logger.e("config: " + e);
			mResult = false;
		} catch (JSONException e) {
			Logger.e("config: " + e);
			mResult = false;
		}
		return mResult;
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Each limit is 10 s, so connecting and each read may wait that long apiece.
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			// Any status but 200, a redirect or a server error for example, becomes an
			// IOException, and Pref stays as it was.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FileUtil.copyStream(connection.getInputStream(), out);
			return out.toString("UTF-8");
		} finally {
			// Runs both after success and after the thrown status, so the connection is always
			// released.
			connection.disconnect();
		}
	}
}
