/*
 * Loads city lists per key. A call is answered from a static map of soft references when the entry
 * is still alive; otherwise ShopSearchLogic is asked, and its answer reaches the caller's
 * listener, if one is given, with its result code. Only RESULT_OK answers are stored, so failures
 * are retried on the next call for that key.
 */
package jp.co.lorrovia.activity.util;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.lorrovia.activity.data.dto.MapNetAddressDto;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic.StationListListener;
import jp.co.lorrovia.activity.searchlogic.ShopSearchLogic.StationListListener.StationListResult;

/**
 * 市区町村リスト取得
 */
public class CitiesLoader {

	/** キャッシュ */
	private static ConcurrentHashMap<String, SoftReference<ArrayList<MapNetAddressDto>>> cache = new ConcurrentHashMap<String, SoftReference<ArrayList<MapNetAddressDto>>>();

	/**
	 * キャッシュから取得
	 * @param key キー
	 * @return {@link ArrayList}
	 */
	private static ArrayList<MapNetAddressDto> getCachedCities(String key) {
		if (null == cache) {
			return null;
		}

        synchronized (cache) {
        	DebugLog.debug("CitiesLoader", "get key = " + key);
        	// A key never stored gives no reference, and a reference the collector has cleared
        	// gives null, so both are treated as a miss.
        	SoftReference<ArrayList<MapNetAddressDto>> ref = cache.get(key);
        	ArrayList<MapNetAddressDto> list = null;
        	if (null != ref) {
        		list = ref.get();
        	}
        	return list;
        }
	}

	/**
	 * 市区町村リスト取得
	 * @param listener {@link StationListListener}
	 * @param key キー
	 */
	public static void loadCities(Context context, final StationListListener listener, final String key) {
		ArrayList<MapNetAddressDto> result = null;
		// The map is created when the class loads, so this branch runs only if it is null; the
		// lookup is then skipped and the server is asked.
		if (null == cache) {
			// キャッシュが作成されていない場合は作成
			cache = new  ConcurrentHashMap<String, SoftReference<ArrayList<MapNetAddressDto>>>();
		} else {
			result = getCachedCities(key);
		}

		if (null != result) {
			if (null != listener) {
				listener.onStationList(StationListResult.RESULT_OK, result);
			}

		} else {
			DebugLog.debug("CitiesLoader", "Start load cities from server");
			final ShopSearchLogic logic = new ShopSearchLogic(context);
			// The answer arrives through this callback; the same key is passed as the search
			// argument and reused as the cache key.
			logic.searchStationList(new ShopSearchLogic.StationListListener() {
				@Override
				public void onStationList(StationListResult resultCode, ArrayList<MapNetAddressDto> result) {
					// Failed results are passed on but not stored, so the next call for the same
					// key asks the server again.
					if (StationListResult.RESULT_OK == resultCode) {
						putCachedCities(key, result);
					}
					if (null != listener) {
						listener.onStationList(resultCode, result);
					}
				}
			}, key);
		}
	}

	/**
	 * キャッシュに追加
	 * @param key キー
	 * @param list {@link ArrayList}
	 */
	private static void putCachedCities(String key,  ArrayList<MapNetAddressDto> list) {
        if (null == cache) {
            return;
        }

        try {
            synchronized (cache) {

            	DebugLog.debug("CitiesLoader", "put key: " + key);
            	// A later put for the same key replaces the earlier reference; the collector may
            	// drop the list under memory pressure, and a later read then counts as a miss.
            	cache.put(key, new SoftReference<ArrayList<MapNetAddressDto>>(list));
            }
        } catch (Exception e) {
        }
    }
}
