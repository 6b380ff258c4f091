/*
 * Process-wide singleton that wraps an LruCache of bitmaps keyed by string, with a budget of one
 * eighth of the heap limit. The budget and each entry's size are both measured in kilobytes.
 */
package jp.co.lorrovia.activity.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
	private static BitmapCache instance = null;
	private LruCache<String, Bitmap> cache;

	private BitmapCache() {
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: a 262144 KB heap limit gives a 32768 KB budget, and a 1000x1000 ARGB_8888
		// bitmap (4,000,000 bytes) counts as 3906 KB toward it.
		final int cacheSize = maxMemory / 8;

		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return sizeOfBitmap(key, bitmap);
			}

			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return BitmapCache.instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public void clear() {
		cache.evictAll();
	}

}
