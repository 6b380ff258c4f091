// Stand-in for Google Maps (play-services-maps) LatLng: a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

/**
 * 緯度経度.
 */
public final class LatLng {

	/** 緯度 */
	public final double latitude;

	/** 経度 */
	public final double longitude;

	/**
	 * コンストラクタ.
	 *
	 * @param latitude 緯度
	 * @param longitude 経度
	 */
	public LatLng(double latitude, double longitude) {
		// Stored as given; the real LatLng clamps latitude to ±90 and wraps longitude into
		// -180..180.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
