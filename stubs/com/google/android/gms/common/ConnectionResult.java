// Stand-in for Google Play services (play-services-base) ConnectionResult: the result code the
// availability checks answer with.
package com.google.android.gms.common;

/**
 * 接続結果.
 */
public final class ConnectionResult {

	/** 成功 */
	public static final int SUCCESS = 0;
}
