/*
 * Static helpers that open this app's own store page, test whether a string parses as a long, and
 * read the installed version name; each one falls back to a default instead of throwing on bad
 * input.
 */
package jp.co.lorrovia.activity.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * アプリケーション内のユーティリティクラス
 */
public class AppUtils {

	/**
	 * マーケットを起動し、各アプリページに遷移する.
	 * @param context コンテキスト
	 */
	public static void openMarket(Context context) {
		Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
		context.startActivity(i);
	}

	/**
	 * 値が数値かどうかを返す
	 * @param str 値
	 * @return ture：数値 false：数値以外
	 */
	public static boolean isNumeric(String str) {
		boolean ret = false;
		try {
			// Only what Long.parseLong accepts counts: "-12" gives true, while "1.5", "", null and
			// values outside the long range give false.
			Long.parseLong(str);
			ret = true;
		} catch (NumberFormatException ignore) {
		}
		return ret;
	}

	/**
	 * このアプリケーションのバージョンを取得.
	 * @param context コンテキスト
	 * @return バージョン名
	 */
	public static String getVersionName(Context context) {

		// 初期値をセット
		String rev = "";

		// バージョンを取得
    	PackageManager pm = context.getPackageManager();

		try {
			// バージョンを取得
			rev = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA)
					.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			AppLog.logError("getVersionName", e);
		}

		// Returns "" when the package lookup fails.
		return rev;

	}

}
