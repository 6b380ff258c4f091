// Stand-in for Google Maps (play-services-maps) CameraPosition: the camera's centre and zoom level.
package com.google.android.gms.maps.model;

/**
 * カメラの位置.
 */
public final class CameraPosition {

	/** 中心 */
	public final LatLng target;

	/** ズームレベル */
	public final float zoom;

	/**
	 * コンストラクタ.
	 *
	 * @param target 中心
	 * @param zoom ズームレベル
	 */
	public CameraPosition(LatLng target, float zoom) {
		// A null target is kept here; the real CameraPosition throws NullPointerException.
		this.target = target;
		this.zoom = zoom;
	}
}
