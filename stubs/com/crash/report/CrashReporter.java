// Stand-in for the crash-report kit (its set-up in the Application class and its call that logs a
// caught exception). It logs what it is given.
package com.crash.report;

import android.util.Log;

/**
 * クラッシュレポート.
 */
public final class CrashReporter {

	/** ロガータグ */
	private static final String TAG = "CrashReporter";

	/** レポートが有効か（初期化されるまでは無効） */
	private static boolean enabled = false;

	private CrashReporter() {}

	/**
	 * クラッシュレポートを初期化する.
	 *
	 * @param disabled 無効にする場合true
	 */
	public static void init(boolean disabled) {
		enabled = !disabled;
	}

	/**
	 * 捕捉した例外を記録する.
	 *
	 * @param throwable 例外
	 */
	public static void report(Throwable throwable) {
		if (enabled) {
			Log.w(TAG, "non-fatal exception", throwable);
		}
	}
}
