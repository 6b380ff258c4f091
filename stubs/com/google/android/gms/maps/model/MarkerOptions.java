// Stand-in for Google Maps (play-services-maps) MarkerOptions: the position and image of a marker
// to add.
package com.google.android.gms.maps.model;

/**
 * マーカーの設定.
 */
public final class MarkerOptions {

	/** 位置 */
	private LatLng position;

	/** 画像 */
	private BitmapDescriptor icon;

	/**
	 * 位置を設定する.
	 *
	 * @param position 位置
	 * @return 自身
	 */
	public MarkerOptions position(LatLng position) {
		// A null position is kept here; the real MarkerOptions throws IllegalArgumentException.
		this.position = position;
		return this;
	}

	/**
	 * 画像を設定する.
	 *
	 * @param icon 画像
	 * @return 自身
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * 位置を取得する.
	 *
	 * @return 位置
	 */
	public LatLng getPosition() {
		return position;
	}
}
