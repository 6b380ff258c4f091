// Stand-in for Google Maps (play-services-maps) VisibleRegion: the box of the map the view shows.
package com.google.android.gms.maps.model;

/**
 * 表示領域.
 */
public final class VisibleRegion {

	/** 表示領域を囲む範囲 */
	public final LatLngBounds latLngBounds;

	/**
	 * コンストラクタ.
	 *
	 * @param latLngBounds 表示領域を囲む範囲
	 */
	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
