// Stand-in for Google Maps (play-services-maps) LatLngBounds: a box given by its south-west and
// north-east corners.
package com.google.android.gms.maps.model;

/**
 * 緯度経度の範囲.
 */
public final class LatLngBounds {

	/** 南西の角 */
	public final LatLng southwest;

	/** 北東の角 */
	public final LatLng northeast;

	/**
	 * コンストラクタ.
	 *
	 * @param southwest 南西の角
	 * @param northeast 北東の角
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// No check here; the real LatLngBounds throws if southwest lies north of northeast.
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
