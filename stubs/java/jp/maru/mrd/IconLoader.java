/*
 * Stand-in for the Asta icon-ad loader. The ad service is not rebuilt: it keeps its cells and
 * whether it is loading, and fills no icon.
 */
package jp.maru.mrd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IconLoader<T> {
	private final String mSpotId;
	private final List<IconCell> mCells = new ArrayList<IconCell>();
	private int mRefreshInterval;
	private boolean mLoading;

	public IconLoader(String spotId, Context context) {
		mSpotId = spotId;
	}

	public void setRefreshInterval(int seconds) {
		mRefreshInterval = seconds;
	}

	void addCell(IconCell cell) {
		mCells.add(cell);
	}

	public void startLoading() {
		mLoading = true;
	}

	public void stopLoading() {
		mLoading = false;
	}
}
