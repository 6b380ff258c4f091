package jp.co.lorrovia.activity.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import jp.co.lorrovia.activity.R;

/**
 * アプリログクラス
 */
public class AppLog {

	/** ロガータグ */
	private static final String TAG = "SHOPAPP";

	private static boolean enabled = true;

	/**
	 * ログの出力.
	 * @param level ログレベル
	 * @param message メッセージ
	 * @param exception 例外
	 */
	public static void logAtLevel(int level, String message, Exception exception) {
        if (AppLog.enabled) {
            switch (level) {
				case Log.VERBOSE:
					Log.v(TAG, message);
					break;
				case Log.DEBUG:
					Log.d(TAG, message);
					break;
				case Log.INFO:
					Log.i(TAG, message);
					break;
				case Log.WARN:
					Log.w(TAG, message);
					break;
				case Log.ERROR:
					// Only the ERROR level passes the exception on. At other levels it is dropped.
					Log.e(TAG, message, exception);
					break;
				default:
					break;
            }
        }
	}

	/**
	 * ログ出力サービスの初期化.
	 * @param context コンテキスト
	 */
	public static void initialize(Context context) {
		// Also sets DebugLog's switch, so both loggers follow the same enable_log resource.
		AppLog.enabled = getBooleanResource(context, R.bool.enable_log);
		DebugLog.enabled = AppLog.enabled;
	}

	/**
	 * Debug レベルでのログを出力します.
	 *
	 * @param message ログを出力したいメッセージ
	 */
	public static void logDebug(String message) {
		logAtLevel(Log.DEBUG, message, null);
	}

	/**
	 * Error レベルでのログを出力します.
	 *
	 * @param message ログを出力したいメッセージ
	 * @param exception ログを出力したい例外
	 */
	public static void logError(String message, Exception exception) {
		logAtLevel(Log.ERROR, message, exception);
	}

	/**
	 * 指定のリソースIDに対応するリソースの値を返します.
	 * @param context コンテキスト
	 * @param resourceId リソースID
	 * @return リソースの値
	 */
	static public boolean getBooleanResource(Context context, int resourceId) {
		// A missing resource gives false, which turns logging off.
		boolean result = false;
		try {
	        result = context.getResources().getBoolean(resourceId);
		} catch (Resources.NotFoundException exception) {
			// 未定義の場合は false 固定
		}
        return result;
	}

}
