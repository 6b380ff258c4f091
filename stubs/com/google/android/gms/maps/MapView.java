// Stand-in for Google Maps (play-services-maps) MapView: a plain view that draws no map; it holds one
// GoogleMap stand-in and hands it to getMapAsync's callback on the main thread.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 地図のビュー.
 */
public class MapView extends FrameLayout {

	/** 地図 */
	private final GoogleMap googleMap = new GoogleMap(this);

	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 地図を取得する. 準備ができるとメインスレッドでコールバックを呼ぶ.
	 *
	 * @param callback コールバック
	 */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(googleMap);
			}
		});
	}

	/**
	 * 作成時の処理（描く地図がないため何もしない）.
	 *
	 * @param savedInstanceState 保存された状態
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * 再開時の処理（描く地図がないため何もしない）.
	 */
	public void onResume() {
	}

	/**
	 * 一時停止時の処理（描く地図がないため何もしない）.
	 */
	public void onPause() {
	}

	/**
	 * 破棄時の処理（描く地図がないため何もしない）.
	 */
	public void onDestroy() {
	}

	/**
	 * メモリ不足時の処理（描く地図がないため何もしない）.
	 */
	public void onLowMemory() {
	}
}
