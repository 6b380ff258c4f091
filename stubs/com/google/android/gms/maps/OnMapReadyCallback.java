// Stand-in for Google Maps (play-services-maps) OnMapReadyCallback: called when the map is ready.
package com.google.android.gms.maps;

/**
 * 地図の準備完了のコールバック.
 */
public interface OnMapReadyCallback {

	/**
	 * 地図の準備ができた.
	 *
	 * @param googleMap 地図
	 */
	void onMapReady(GoogleMap googleMap);
}
