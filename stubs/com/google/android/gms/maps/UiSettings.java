// Stand-in for Google Maps (play-services-maps) UiSettings: keeps the map's UI settings the code
// sets (the stand-in map shows no controls and takes no gestures).
package com.google.android.gms.maps;

/**
 * 地図のUI設定.
 */
public final class UiSettings {

	/** 現在地ボタンを表示するか */
	private boolean myLocationButtonEnabled = true;

	/** コンパスを表示するか */
	private boolean compassEnabled = true;

	/** ジェスチャーを受け付けるか */
	private boolean allGesturesEnabled = true;

	UiSettings() {}

	/**
	 * 現在地ボタンを表示するか設定する.
	 *
	 * @param enabled 表示する場合true
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	/**
	 * コンパスを表示するか設定する.
	 *
	 * @param enabled 表示する場合true
	 */
	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	/**
	 * ジェスチャーを受け付けるか設定する.
	 *
	 * @param enabled 受け付ける場合true
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
