/*
 * Reports facts about the device. One method builds a model and OS version string with spaces
 * encoded as %20. Others report whether a given package or activity exists, and the web plugin
 * check is built on that general lookup. hexToBytes decodes two hex characters per byte, in the
 * same way as AesCodec's version.
 */
package jp.co.lorrovia.activity.crypto;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * デバイス情報クラス。
 */
public class DeviceUtils {
	// FeliCaWebPluginのパッケージ名・クラス名
	private static final String FELICA_WEBPLUGIN_PACKAGE_NAME = "com.felicanetworks.mfw.a.main";
	private static final String FELICA_WEBPLUGIN_ACTIVITY_NAME = "WebPluginActivity";


	/**
	 * デバイス情報を取得する。
	 * @return デバイス情報(端末型式 OSバージョン、空白は%20)
	 */
	public static String getDeviceInfo() {
		// PF名とOSバージョンを取得し, APIに流せるようにスペースを埋める。
		return (Build.PRODUCT + " " + Build.VERSION.RELEASE).replace(" ", "%20");
	}
	
	/**
	 * WebPluginの導入確認を行う。
	 * @param context コンテキスト
	 * @return WebPlugin導入済みの場合true
	 */
	public static boolean isWebPluginInstalled(Context context) {
		return isActivityInstalled(context, FELICA_WEBPLUGIN_PACKAGE_NAME, FELICA_WEBPLUGIN_ACTIVITY_NAME);
	}
	
	/**
	 * アクティビティエントリのインストールチェックを行う
	 * @param context コンテキスト
	 * @param packageName パッケージ名
	 * @param className クラス名
	 * @return インストール済みの場合はtrue
	 */
	public static boolean isActivityInstalled(Context context, String packageName, String className) {
	  
	  boolean ret = false;
	  
	  try {

		  PackageManager pMgr = context.getPackageManager();

		  // With no class name, only the package is looked up. Otherwise the component name is the
		  // package name, a dot, then the class name, so the plugin constants join into
		  // "<package>.WebPluginActivity".
		  if (className == null) {
	          pMgr.getApplicationInfo(packageName, 0);
	      } else {
	          pMgr.getActivityInfo(new ComponentName(packageName, packageName + "." + className), 0);
	      }
		  // This line is reached only when the lookup did not throw. Any exception, including a
		  // missing package, leaves ret false.
		  ret = true;
	  } catch (Exception e) {
	  }

	  return ret;
  }
	
	// HEX文字列をバイト配列に変換する。
	public static byte[] hexToBytes(String text) {
		byte[] result = new byte[text.length()/2];
		for (int i=0; i<result.length; i++) {
			result[i] = (byte)Integer.parseInt(text.substring(i*2, (i+1)*2), 16);
		}
		return result;
	}

}
