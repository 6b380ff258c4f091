// Stand-in for Google Maps (play-services-maps) CameraUpdateFactory: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * カメラの移動の作成.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {}

	/**
	 * 指定の中心とズームレベルへの移動を作成する.
	 *
	 * @param latLng 中心
	 * @param zoom ズームレベル
	 * @return カメラの移動
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
