// Stand-in for Google Play services (play-services-location) LocationServices: its API and the
// fused location API, which answers with the platform LocationManager's last known location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * 位置情報サービス.
 */
public final class LocationServices {

	/** 位置情報API */
	public static final Api API = new Api();

	/** 位置情報の取得 */
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {}
}
