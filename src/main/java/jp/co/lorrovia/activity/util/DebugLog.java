package jp.co.lorrovia.activity.util;

import android.util.Log;

public class DebugLog {
	// ログ出力フラグ。false にすると Log を出ないようにすることができる。
	public static boolean enabled = true;

	// ログ出力レベルの定義
	public static final int LOG_ERROR = 1;
	public static final int LOG_WARNING = 2;
	public static final int LOG_INFO = 3;
	public static final int LOG_DEBUG = 4;
	public static final int LOG_DEBUG_WITH_THROWABLE = 5;
	/**
	 * A message is logged when level is at least its own constant. The default of 5 enables every
	 * level.
	 */
	public static int level = LOG_DEBUG_WITH_THROWABLE;

	/**
	 * デバッグログ出力処理
	 * 
	 * @param TAG
	 *            アクティビティ名
	 * @param msg
	 *            ログメッセージ
	 */
	public static void debug(String TAG, String msg) {
		// Both the global switch and the level must allow the message.
		if (enabled && level >= LOG_DEBUG) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * デバッグログ/throwable出力処理
	 * 
	 * @param TAG
	 *            アクティビティ名
	 * @param msg
	 *            ログメッセージ
	 * @param throwable
	 *            スローされる例外
	 */
	public static void debugWithThrowable(String TAG, String msg,
			Throwable throwable) {
		// Gated at the warning level, not the debug level.
		if (enabled && level >= LOG_WARNING) {
			Log.d(TAG, msg, throwable);
		}
	}

	/**
	 * 情報ログ出力処理
	 * 
	 * @param TAG
	 *            アクティビティ名
	 * @param msg
	 *            ログメッセージ
	 */
	public static void info(String TAG, String msg) {
		if (enabled && level >= LOG_INFO) {
			Log.i(TAG, msg);
		}
	}

	/**
	 * エラーログ/throwable出力処理
	 * 
	 * @param TAG
	 *            アクティビティ名
	 * @param msg
	 *            ログメッセージ
	 * @param throwable
	 *            スローされる例外
	 */
	public static void errorWithThrowable(String TAG, String msg,
			Throwable throwable) {
		if (enabled && level >= LOG_ERROR) {
			Log.e(TAG, msg, throwable);
		}
	}

	/**
	 * 警告ログ出力処理
	 * 
	 * @param TAG
	 *            アクティビティ名
	 * @param msg
	 *            ログメッセージ
	 */
	public static void warn(String TAG, String msg) {
		if (enabled && level >= LOG_WARNING) {
			Log.w(TAG, msg);
		}
	}

	/**
	 * エラーログ出力処理
	 * 
	 * @param TAG
	 *            アクティビティ名
	 * @param msg
	 *            ログメッセージ
	 */
	public static void error(String TAG, String msg) {
		if (enabled && level >= LOG_ERROR) {
			Log.e(TAG, msg);
		}
	}
}
