// Stand-in for Google Analytics (play-services-analytics) GoogleAnalytics: hands out trackers that
// keep and log their hits on this device instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * アナリティクス.
 */
public final class GoogleAnalytics {

	/** インスタンス */
	private static GoogleAnalytics instance;

	/** この端末のクライアントID */
	private final String clientId;

	private GoogleAnalytics(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("ga_client", Context.MODE_PRIVATE);
		String id = preferences.getString("cid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString("cid", id).apply();
		}
		clientId = id;
	}

	/**
	 * インスタンスを取得する.
	 *
	 * @param context コンテキスト
	 * @return インスタンス
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * トラッカーを作成する.
	 *
	 * @param trackingId トラッキングID
	 * @return トラッカー
	 */
	public Tracker newTracker(String trackingId) {
		Tracker tracker = new Tracker();
		tracker.set("&tid", trackingId);
		tracker.set("&cid", clientId);
		return tracker;
	}
}
