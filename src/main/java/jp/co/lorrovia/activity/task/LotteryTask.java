/*
 * Runs one lottery draw for the member on a background thread and reports the prize.
 * buildRequestJson reads the member ID and the selected point card from the member managers.
 * doInBackground encrypts that JSON into the query URL, fetches and decrypts the reply, and
 * parseResponse turns it into a SearchOptions held in lotteryResult. The returned code string
 * picks the result code, and onPostExecute passes both to the listener. lotteryResult stays null
 * unless the server answered "000" or "001".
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
import jp.co.lorrovia.activity.request.result.SearchOptions;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * 抽選タスク。
 */
public class LotteryTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** 抽選結果リスナー。 */
	public interface LotteryListener {

		/** 結果コード */
		public enum LotteryResultCode {
			RESULT_OK,
			RESULT_NG_SERVER,
			RESULT_NG_OFFLINE,
			RESULT_NG_PERFORMED
		}

		/** 
		 * 抽選結果
		 * @param resultCode 結果コード
		 * @param lotteryResult 抽選結果
		 */
		void onResult(LotteryResultCode resultCode, SearchOptions lotteryResult);
	}

	// 抽選結果。
	private SearchOptions lotteryResult = null;
	// 抽選結果コード。
	private LotteryListener.LotteryResultCode resultCode;
	// コンテキスト。
	private Context context;
	// リスナー。
	private LotteryListener listener;
	// セッションキー。
	private String sessionKey;
	// リクエストURL。
	private String requestUrl;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public LotteryTask(Context context, LotteryListener listener) {
		this.context = context;
		this.listener = listener;
		this.sessionKey = "";
		this.requestUrl = "https://coupon.store.example/instantwin_apli/lottery/?REQ_PARAM=%1$s";
	}

	/**
	 * レスポンスの解析。
	 * @param s レスポンス
	 * @return 結果コード（抽選結果）
	 * @throws JSONException JSON解析例外
	 */
	private String parseResponse(String s) throws JSONException {
		// Defaults to "500", which doInBackground maps to RESULT_NG_SERVER, for any RESULT other
		// than "000" or "001"; in that case lotteryResult is left untouched.
		String result = "500";
		JSONObject info = new JSONObject(s);
		String code = info.getString("RESULT");
		// 抽選結果コード = 000、001の場合のみ
		if (code.equals("000") || code.equals("001")) {
			// A fresh SearchOptions is built only for "000" and "001". All three star-point fields
			// must be present as integers, or getInt throws.
			lotteryResult = new SearchOptions();
			lotteryResult.setAfterStarPoint(info.getInt("AFTER_STAR_POINT"));
			lotteryResult.setBeforeStarPoint(info.getInt("BEFORE_STAR_POINT"));
			lotteryResult.setEarnedStarPoint(info.getInt("GET_STAR_POINT"));
			lotteryResult.setHasPrize(false);
			// Without a LOTTERY_RESULT key, or with a value matching none of the prefixes,
			// hasPrize stays false.
			if (info.has("LOTTERY_RESULT")) {
				String prize = info.getString("LOTTERY_RESULT");
				// The prize amount is whatever follows the prefix. For example, "GET_STAR_30"
				// gives kind 1 and value 30, while both point-card prefixes give kind 2. A
				// non-numeric remainder throws NumberFormatException, which leaves
				// RESULT_NG_SERVER in doInBackground.
				if (prize.startsWith("GET_PONTA_")) {
					lotteryResult.setHasPrize(true);
					lotteryResult.setPrizeKind(2);
					lotteryResult.setPrizeValue(Integer.parseInt(prize.replace("GET_PONTA_", "")));
				} else if (prize.startsWith("GET_DOCOMO_")) {
					lotteryResult.setHasPrize(true);
					lotteryResult.setPrizeKind(2);
					lotteryResult.setPrizeValue(Integer.parseInt(prize.replace("GET_DOCOMO_", "")));
				} else if (prize.startsWith("GET_STAR_")) {
					lotteryResult.setHasPrize(true);
					lotteryResult.setPrizeKind(1);
					lotteryResult.setPrizeValue(Integer.parseInt(prize.replace("GET_STAR_", "")));
				}
			}
			// Only "000" or "001" can reach this line, so the code is passed through unchanged.
			result = code.equals("001") ? "001" : "000";
		}
		return result;
	}

	/**
	 * リクエスト文字列を構築。
	 * @return リクエスト文字列
	 */
	private String buildRequestJson() throws JSONException {
		LwsManager memberManager = LwsManager.getInstance(context);
		// Both stay null unless the selected card type is 1 or 2. JSONObject.put with a null value
		// removes the key, so those fields are then left out of the request.
		String paddedCardId = null;
		String pointCardCode = null;
		// 選択中のポイントカード種別
		switch (memberManager.getSelectPointCardType()) {
			case 1: {
				paddedCardId = PontaManager.getInstance().getPaddedPontaId();
				pointCardCode = "01";
				break;
			}
			case 2:
				paddedCardId = DocomoManager.getInstance(context).getPaddedDocomoId();
				pointCardCode = "02";
				break;
		}
		JSONObject json = new JSONObject();
		json.put("", memberManager.getLwsId());
		// The selected card's padded ID goes under this key whichever card type was chosen.
		json.put("PONTA_ID", paddedCardId);
		json.put("", pointCardCode);
		return json.toString();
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
	@Override
	@SuppressWarnings("unchecked")
	protected TResult doInBackground(TParam... params) {
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				resultCode = LotteryListener.LotteryResultCode.RESULT_NG_OFFLINE;
			} else {
				// Pessimistic default: only a parsed "000" or "001" changes it, so any exception
				// leaves RESULT_NG_SERVER and both catch blocks only need to report.
				resultCode = LotteryListener.LotteryResultCode.RESULT_NG_SERVER;
				try {
					String result = parseResponse(AesCodec.decryptHex(HttpClient.fetchPage(String.format(requestUrl, AesCodec.encrypt(buildRequestJson(), sessionKey))) , sessionKey));
					// "000" is a completed draw and "001" maps to RESULT_NG_PERFORMED; in both
					// cases lotteryResult has been filled.
					if (result.equals("000"))
						resultCode = LotteryListener.LotteryResultCode.RESULT_OK;
					else if (result.equals("001")) 
						resultCode = LotteryListener.LotteryResultCode.RESULT_NG_PERFORMED;
					else
						resultCode = LotteryListener.LotteryResultCode.RESULT_NG_SERVER;
				} catch (HttpResponseException e) {
					CrashReporter.report(e);
				} catch (Exception e) {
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
				// lotteryResult is null for offline, server or failed-parse outcomes, so listeners
				// must check it before use.
				listener.onResult(resultCode, lotteryResult);
			}
		}
	}

}
