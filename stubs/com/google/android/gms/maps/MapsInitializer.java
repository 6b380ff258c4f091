// Stand-in for Google Maps (play-services-maps) MapsInitializer: the stand-in map needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * 地図の初期化.
 */
public final class MapsInitializer {

	private MapsInitializer() {}

	/**
	 * 地図を初期化する（代替の地図は準備が要らない）.
	 *
	 * @param context コンテキスト
	 * @return 結果コード（常に{@link ConnectionResult#SUCCESS}）
	 */
	public static int initialize(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
