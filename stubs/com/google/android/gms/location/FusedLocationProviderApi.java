// Stand-in for Google Play services (play-services-location) FusedLocationProviderApi: answers with
// the platform LocationManager's last known location (GPS, then network provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * 位置情報の取得.
 */
public final class FusedLocationProviderApi {

	FusedLocationProviderApi() {}

	/**
	 * 最後に分かった位置情報を取得する.
	 *
	 * @param client クライアント
	 * @return 位置情報（ない場合null）
	 */
	@SuppressWarnings("MissingPermission")
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager locationManager =
				(LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
}
