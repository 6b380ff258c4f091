// Stand-in for Google Play services (play-services-base) GoogleApiAvailability: the stand-ins in
// stubs/ are always there, so they are always available and no error needs a dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Google Play services の利用可否.
 */
public class GoogleApiAvailability {

	/** インスタンス */
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	/**
	 * インスタンスを取得する.
	 *
	 * @return インスタンス
	 */
	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/**
	 * Google Play services が利用可能か判定する.
	 *
	 * @param context コンテキスト
	 * @return 結果コード（常に{@link ConnectionResult#SUCCESS}）
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		// Always SUCCESS in this stub, unlike the real device check.
		return ConnectionResult.SUCCESS;
	}

	/**
	 * エラーを解決するダイアログを取得する.
	 *
	 * @param activity アクティビティ
	 * @param errorCode 結果コード
	 * @param requestCode リクエストコード
	 * @return ダイアログ（ユーザーが解決できるエラーはないため常にnull）
	 */
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return null;
	}
}
