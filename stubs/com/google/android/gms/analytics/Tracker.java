// Stand-in for Google Analytics (play-services-analytics) Tracker: keeps each hit in memory and
// logs it (Log.d) instead of sending it; getHits() gives the kept hits.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * トラッカー.
 */
public class Tracker {

	/** ロガータグ */
	private static final String TAG = "Analytics";

	/** 各ヒットに付ける値 */
	private final Map<String, String> fields = new HashMap<String, String>();

	/** 送信したヒット */
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker() {}

	/**
	 * 各ヒットに付ける値を設定する.
	 *
	 * @param key キー
	 * @param value 値
	 */
	public void set(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * 設定された値を取得する.
	 *
	 * @param key キー
	 * @return 値
	 */
	public String get(String key) {
		return fields.get(key);
	}

	/**
	 * 画面名を設定する.
	 *
	 * @param screenName 画面名
	 */
	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	/**
	 * 広告IDの収集を設定する.
	 *
	 * @param enabled 収集する場合true
	 */
	public void enableAdvertisingIdCollection(boolean enabled) {
		set("&ate", enabled ? "1" : "0");
	}

	/**
	 * ヒットを送信する（記録してログに出す）.
	 *
	 * @param params ヒットの値
	 */
	public synchronized void send(Map<String, String> params) {
		// This stub keeps and logs the hit, where the real Tracker sends it.
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		hits.add(hit);
		Log.d(TAG, hit.toString());
	}

	/**
	 * 送信したヒットを取得する.
	 *
	 * @return ヒットの一覧
	 */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
