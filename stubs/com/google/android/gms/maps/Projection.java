// Stand-in for Google Maps (play-services-maps) Projection: computes the visible region from the
// camera's centre and zoom and the view's size (Web Mercator, 256 dp per world tile at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * 地図の投影.
 */
public final class Projection {

	/** カメラの位置 */
	private final CameraPosition camera;

	/** 表示の幅（dp） */
	private final double width;

	/** 表示の高さ（dp） */
	private final double height;

	Projection(CameraPosition camera, double width, double height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	/**
	 * 表示領域を取得する.
	 *
	 * @return 表示領域
	 */
	public VisibleRegion getVisibleRegion() {
		double worldSize = 256 * Math.pow(2, camera.zoom);
		double x = (camera.target.longitude + 180) / 360 * worldSize;
		double sin = Math.sin(Math.toRadians(camera.target.latitude));
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
		LatLng southwest = toLatLng(x - width / 2, y + height / 2, worldSize);
		LatLng northeast = toLatLng(x + width / 2, y - height / 2, worldSize);
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}

	/**
	 * 世界座標を緯度経度にする.
	 */
	private static LatLng toLatLng(double x, double y, double worldSize) {
		double longitude = x / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, longitude);
	}
}
