/*
 * Signs a user in on a background thread and reports the outcome together with the parsed account
 * details. doInBackground builds a JSON request from the login ID and password plus fixed channel
 * fields, encrypts it into requestUrl with String.format, fetches the page and decrypts the reply.
 * parseLoginResponse then fills the shared loginResult object and returns a code. onPostExecute
 * passes resultCode and that same loginResult to the listener.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * ログイン実行タスク。
 */
public class LoginTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** ログイン結果リスナー。 */
	public interface LoginListener {

		/** 結果コード */
		public enum LoginResultCode {
			RESULT_OK,
			RESULT_NG_SERVER,
			RESULT_NG_OFFLINE,
			RESULT_NG_PARAMS
		}

		/** 
		 * ログイン結果
		 * @param resultCode 結果コード
		 * @param loginResult ログイン結果
		 */
		void onResult(LoginResultCode resultCode, StoreInfo loginResult);
	}

	// ログインID。
	private String loginId;
	// パスワード。
	private String password;
	// ログイン結果。
	private StoreInfo loginResult;
	// ログイン結果コード。
	private LoginTask.LoginListener.LoginResultCode resultCode;
	// コンテキスト。
	private Context context;
	// リスナー。
	private LoginListener listener;
	// セッションキー。
	private String sessionKey;
	// リクエストURL。
	private String requestUrl;
	
	/**
	 * ネットワーク接続が可能な状態か。
	 * @return 接続可能ならtrue
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param loginId ログインID
	 * @param password パスワード
	 * @param listener リスナー
	 */
	public LoginTask(Context context, String loginId, String password, LoginListener listener) {
		this.context = context;
		this.loginId = loginId;
		this.password = password;
		this.listener = listener;
		// Created up front so the listener gets a non-null StoreInfo even when the request fails.
		// In that case it holds only what parsing reached, or nothing at all.
		this.loginResult = new StoreInfo();
		this.sessionKey = "";
		this.requestUrl = "";
	}

	/**
	 * Returns "1" when LID_RESULT is "1" and copies the server's error code and message into
	 * loginResult. Any other LID_RESULT counts as success and is normalised to "0". Each card ID
	 * pair is copied only when its plain key is present, and its encrypted counterpart must then
	 * exist too or getString throws.
	 */
	private String parseLoginResponse(String s) throws JSONException {
		JSONObject info = new JSONObject(s);
		String result = info.getString("LID_RESULT");
		if (result.equals("1")) {
			loginResult.setErrorCode(info.getString("LID_ERR_CODE"));
			loginResult.setErrorMessage(info.getString("LID_ERR_MESSAGE"));
		} else {
			if (info.has("PONTA_ID")) {
				loginResult.setPontaId(info.getString("PONTA_ID"));
				loginResult.setEncryptedPontaId(info.getString("ENCRYPT_PONTA_ID"));
			}
			if (info.has("DOCOMO_ID")) {
				loginResult.setDocomoId(info.getString("DOCOMO_ID"));
				loginResult.setEncryptedDocomoId(info.getString("ENCRYPT_DOCOMO_ID"));
			}
			// The submitted credentials are stored next to the server's answer, so the caller gets
			// them back with the result.
			loginResult.setLoginId(loginId);
			loginResult.setPassword(password);
			loginResult.setLidSys(info.getString(""));
			loginResult.setEncryptedLidSys(info.getString(""));
			result = "0";
		}
		return result;
	}
	
	/** 別スレッド。 */
	@Override
	protected TResult doInBackground(TParam... params) {
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				resultCode = LoginTask.LoginListener.LoginResultCode.RESULT_NG_OFFLINE;
			}
			else
			{
				// Optimistic default, lowered to RESULT_NG_SERVER only when parsing returns "1" or
				// the HTTP call fails.
				resultCode = LoginTask.LoginListener.LoginResultCode.RESULT_OK;
				try {
					JSONObject json = new JSONObject();
					json.put("MAIL_ADDRESS", loginId);
					json.put("PASSWORD", password);
					json.put("CHANNEL_KBN", 10);
					json.put("PARTNER_CODE", "");
					json.put("REQUEST_STR", "SP_APPLI");
					json.put("PONTA_AUTH_FLG", "1");
					// requestUrl serves as a format pattern whose first argument is the encrypted
					// request, so it needs a matching placeholder for the parameter to reach the
					// server.
					String result = parseLoginResponse(AesCodec.decryptHex(HttpClient.fetchPage(String.format(requestUrl, AesCodec.encrypt(json.toString() , sessionKey))), sessionKey));
					if (result.equals("1")) 
						resultCode = LoginTask.LoginListener.LoginResultCode.RESULT_NG_SERVER;
				} catch (HttpResponseException e) {
					resultCode = LoginTask.LoginListener.LoginResultCode.RESULT_NG_SERVER;
					CrashReporter.report(e);
				} catch (Exception e) {
					// Failures other than HTTP ones, such as JSON or decryption errors, are
					// reported as offline, not as server errors.
					CrashReporter.report(e);
					e.printStackTrace();
					resultCode = LoginTask.LoginListener.LoginResultCode.RESULT_NG_OFFLINE;
				}
			}
		}
		return null;
	}

	/** UIスレッド。 */
	@Override
	protected void onPostExecute(TResult result) {
		// A cancelled task never calls the listener, so the caller must deal with cancellation
		// itself.
		if (!isCancelRequested()) {
			if (listener != null) {
				listener.onResult(resultCode, loginResult);
			}
		}
	}

}
