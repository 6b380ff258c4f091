// Stand-in for Google Play services (play-services-base) GooglePlayServicesUtil: the stand-ins in
// stubs/ are always there, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Google Play services のユーティリティ.
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {}

	/**
	 * Google Play services が利用可能か判定する.
	 *
	 * @param context コンテキスト
	 * @return 結果コード（常に{@link ConnectionResult#SUCCESS}）
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS here, unlike the real check.
		return ConnectionResult.SUCCESS;
	}
}
