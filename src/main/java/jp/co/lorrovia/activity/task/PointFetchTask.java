/*
 * Fetches the member's point balance for the selected point card on a background thread.
 * doInBackground builds a small JSON request from the card type's padded ID and card code,
 * encrypts it into the query URL, and fetches and decrypts the reply. parseResponse sets the
 * shared pointText and pointDate fields and returns a code. onPostExecute hands the result code
 * and both strings to the listener.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * ポイント取得。
 */
public class PointFetchTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** ポイント取得結果リスナー。 */
	public interface PointListener {

		/** 結果コード */
		public enum PointResultCode {
			RESULT_OK,
			RESULT_NG_SERVER,
			RESULT_NG_OFFLINE
		}

		/** 
		 * ポイント取得結果
		 * @param resultCode 結果コード
		 */
		void onResult(PointResultCode resultCode, String pointText, String pointDate);
	}

	// ポイント。
	private String pointText;
	// 最終更新。
	private String pointDate;
	// ポイント取得結果。
	private PointFetchTask.PointListener.PointResultCode resultCode;
	// コンテキスト。
	private Context context;
	// リスナー。
	private PointListener listener;
	// セッションキー。
	private String sessionKey;
	// リクエストURL。
	private String requestUrl;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public PointFetchTask(Context context, PointListener listener) {
		this.context = context;
		this.listener = listener;
		this.sessionKey = "";
		this.requestUrl = "https://apli.store.example/store_point/apli_api_apli/getPoint/?REQ_PARAM=%1$s";
	}
	
	/**
	 * レスポンスの解析。
	 * @param s レスポンス
	 * @return 結果コード
	 */
	private String parseResponse(String s) throws JSONException {
		// Reset on every parse so that a failing RESULT still yields "0". pointDate is not reset
		// and is set only on an accepted balance.
		pointText = "0";
		JSONObject info = new JSONObject(s);
		String code = info.getString("RESULT");
		// RESULT "16" is folded into success, with "-" as the point text and no date update.
		if (code.equals("16")) {
			pointText = "-";
			code = "00";
		} else {
			// "00" and "02" are both accepted and normalised to "00". Any other code is returned
			// unchanged and read as a server error.
			boolean ok = code.equals("00") || code.equals("02");
			// 結果コード = 00、02の場合のみ
			if (ok) {
				// The sign flag chooses between two format patterns for the same count. A flag
				// other than 0 or 1 leaves pointText at "0" but still stamps today's date.
				if (info.getInt("RIYO_KANO_POINT_FUGO") == 0) {
					pointText = String.format("", info.getInt("RIYO_KANO_POINT_CNT"));
				} else if (info.getInt("RIYO_KANO_POINT_FUGO") == 1) {
					pointText = String.format("", info.getInt("RIYO_KANO_POINT_CNT"));
				}
				pointDate = DateUtils.getTodayString();
				code = "00";
			}
		}
		return code;
	}
	
	/**
	 * ネットワーク接続が可能な状態か。
	 * @return 接続可能ならtrue
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}

	/** 別スレッド。 */
	@SuppressWarnings("unchecked")
	@Override
	protected TResult doInBackground(TParam... params) {
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				resultCode = PointListener.PointResultCode.RESULT_NG_OFFLINE;
			} else {
				resultCode = PointListener.PointResultCode.RESULT_OK;
				try {
					LwsManager memberManager = LwsManager.getInstance(context);
					// Card types other than 1 or 2 leave both values null, and JSONObject.put with
					// a null value removes the key.
					String paddedCardId = null;
					String pointCardCode = null;
					// 選択中のポイントカード種別
					switch (memberManager.getSelectPointCardType()) {
						case 1:
							paddedCardId = PontaManager.getInstance().getPaddedPontaId();
							pointCardCode = "01";
							break;
						case 2:
							paddedCardId = DocomoManager.getInstance(context).getPaddedDocomoId();
							pointCardCode = "02";
							break;
					}
					JSONObject json = new JSONObject();
					json.put("", paddedCardId);
					json.put("", pointCardCode);
					String result = parseResponse(AesCodec.decryptHex(HttpClient.fetchPage(String.format(
							requestUrl, 
							AesCodec.encrypt(json.toString(), sessionKey))), sessionKey));
					// Every accepted path in parseResponse returns the literal "00"; any other
					// code becomes RESULT_NG_SERVER.
					if (result != "00") {
						resultCode = PointListener.PointResultCode.RESULT_NG_SERVER;
					}
				} catch (HttpResponseException e) {
					CrashReporter.report(e);
					resultCode = PointListener.PointResultCode.RESULT_NG_SERVER;
				} catch (Exception e) {
					// Every exception, HTTP or not, ends as RESULT_NG_SERVER. If it is thrown
					// before parsing, pointText and pointDate stay null.
					resultCode = PointListener.PointResultCode.RESULT_NG_SERVER;
					CrashReporter.report(e);
					e.printStackTrace();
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
				// pointText and pointDate are null for offline results, because neither is set
				// before parsing.
				listener.onResult(resultCode, pointText, pointDate);
			}
		}
	}

}
