package com.dalvirio.surya.android.util.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * One LRU cache of bitmaps by key for the whole app, sized to an eighth of the heap.
 */
public class BitmapCache {
	private static BitmapCache sInstance;

	private final LruCache<String, Bitmap> mCache;

	private BitmapCache() {
		int maxKilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (sInstance == null) {
			sInstance = new BitmapCache();
		}
		return sInstance;
	}

	public Bitmap getBitmap(String key) {
		return mCache.get(key);
	}

	/** A null bitmap (a failed decode) is not kept. */
	public void putBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			mCache.put(key, bitmap);
		}
	}
}
