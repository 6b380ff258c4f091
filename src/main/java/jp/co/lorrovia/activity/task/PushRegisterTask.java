/*
 * Registers or unregisters the device for push messages on a background thread and reports the
 * change to the server. doInBackground checks connectivity and Google Play services, then gets a
 * push ID from GCM. For type 2 it instead sends the unregister intent and uses the stored device
 * ID. buildRequestJson then reads that shared pushId along with member and app details, and the
 * encrypted JSON travels in the query URL. onPostExecute passes resultCode and pushId to the
 * listener.
 */
package jp.co.lorrovia.activity.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.IOException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * デバイスのプッシュ設定。
 */
public class PushRegisterTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** デバイスのプッシュ設定結果。 */
	public interface PushRegisterListener {

		/** 結果コード */
		public enum PushRegisterResultCode {
			RESULT_OK,
			RESULT_NG_SERVER,
			RESULT_NG_OFFLINE
		}

		/** 
		 * デバイスのプッシュ設定結果
		 * @param resultCode 結果コード
		 * @param pushId プッシュデバイスID
		 */
		void onResult(PushRegisterResultCode resultCode, String pushId);
	}

	// プッシュデバイスID。
	private String pushId = null;
	// 登録種別。（2=解除、それ以外=登録）
	private int registrationType;
	// デバイスのプッシュ設定結果。
	private PushRegisterListener.PushRegisterResultCode resultCode;
	// コンテキスト。
	private Context context;
	// 登録監視。
	private PushRegisterListener listener;
	// セッションキー。
	private String sessionKey;
	// リクエストURL。
	private String requestUrl;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param registrationType 登録種別（2=解除、それ以外=登録）
	 * @param listener 登録監視
	 */
	public PushRegisterTask(Context context, int registrationType, PushRegisterListener listener) {
		this.context = context;
		this.listener = listener;
		this.registrationType = registrationType;
		this.sessionKey = "";
		this.requestUrl = "https://apli.store.example/store_point/apli_api/pushSendTargetRegist/?REQ_PARAM=%1$s";
	}
	
	/**
	 * リクエスト文字列を構築。
	 * @return リクエスト文字列
	 */
	private String buildRequestJson() throws PackageManager.NameNotFoundException, JSONException {
		LwsManager memberManager = LwsManager.getInstance(context);
		// Package info is read only for versionName, which is sent as appVersion.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		JSONObject jobject = new JSONObject();
		jobject.put("type", registrationType);
		// Reads the pushId that doInBackground has already set. Called before that, it would pass
		// null, and put would drop the key.
		jobject.put("pushDeviceId", pushId);
		// memberId is sent only for card type 1; other types leave the key out.
		if (memberManager.getSelectPointCardType() == 1) {
			jobject.put("memberId", PontaManager.getInstance().getPaddedPontaId());
		}
		// When logged in, the member ID goes as mailAddress with loginStatus 1; otherwise
		// loginStatus is 0 and there is no mailAddress key.
		if (memberManager.isLoggedIn()) {
			jobject.put("mailAddress", memberManager.getLwsId());
			jobject.put("loginStatus", 1);
		} else {
			jobject.put("loginStatus", 0);
		}
		jobject.put("osCategory", 2);
		jobject.put("osVersion", Build.VERSION.RELEASE);
		jobject.put("appVersion", packageInfo.versionName);
		return jobject.toString();
	}
	
	/**
	 * ネットワーク接続が可能な状態か。
	 * @return 接続可能ならtrue
	 */
	@SuppressWarnings("deprecation")
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}
	
	/**
	 * 端末がGoogle Play services APKで利用可能か。
	 * @return 利用可能ならtrue
	 */
	@SuppressWarnings("deprecation")
	private boolean isPlayServicesAvailable() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Any status other than SUCCESS counts as unavailable, including ones the user could
		// resolve.
		return status == ConnectionResult.SUCCESS;
	}

	/** 別スレッド。 */
	@Override
	@SuppressWarnings("unchecked")
	protected TResult doInBackground(TParam... params) {
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				resultCode = PushRegisterListener.PushRegisterResultCode.RESULT_NG_OFFLINE;
			} else {
				// When Play services are unavailable nothing is sent, yet the task still reports
				// RESULT_OK with a null pushId.
				resultCode = PushRegisterListener.PushRegisterResultCode.RESULT_OK;
				if (isPlayServicesAvailable())	{
					try {
						// 登録種別 = 登録
						if (registrationType != 2) {
							GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
							// register blocks and may throw IOException, which is mapped to
							// RESULT_NG_OFFLINE below.
							pushId = gcm.register("");
						} else {
							Intent unregIntent = new Intent();
							// The unregister request is a service intent aimed at a fixed package,
							// carrying a broadcast PendingIntent under the "app" extra.
							unregIntent.setAction("com.google.android.c2dm.intent.UNREGISTER").setPackage("com.google.android.gsf");
							unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
							context.startService(unregIntent);
							// After unregistering, the stored device ID is what the request and
							// the listener receive as pushId.
							pushId = LwsManager.getInstance(context).getDeviceId();
						}
						String result = AesCodec.decryptHex(HttpClient.fetchPage(String.format(requestUrl, AesCodec.encrypt(buildRequestJson(), sessionKey))), sessionKey);
						JSONObject info = new JSONObject(result);
						// Only "90" lowers the code; any other RESULT keeps RESULT_OK. A missing
						// RESULT key throws JSONException, which becomes RESULT_NG_SERVER.
						if (info.getString("RESULT").equals("90")) {
							resultCode = PushRegisterListener.PushRegisterResultCode.RESULT_NG_SERVER;
						}
					} catch (HttpResponseException e) {
						CrashReporter.report(e);
						resultCode = PushRegisterListener.PushRegisterResultCode.RESULT_NG_SERVER;
					} catch (IOException e) {
						// 登録または通信に失敗
						resultCode = PushRegisterListener.PushRegisterResultCode.RESULT_NG_OFFLINE;
						CrashReporter.report(e);
					} catch (JSONException e) {
						// 応答を解析できない
						resultCode = PushRegisterListener.PushRegisterResultCode.RESULT_NG_SERVER;
						CrashReporter.report(e);
					} catch (Exception e) {
						// Other exceptions, such as NameNotFoundException from buildRequestJson,
						// leave RESULT_OK in place.
						CrashReporter.report(e);
						e.printStackTrace();
					} 
				}
			}
		}
		return null;
	}

	/** UIスレッド。 */
	@Override
	protected void onPostExecute(TResult result) {
		if (!isCancelRequested()) {
			if (listener != null) {
				// pushId is null when offline, when Play services are missing, or when
				// registration threw before assigning it.
				listener.onResult(resultCode, pushId);
			}
		}
	}

}
