/*
 * Fetches lottery history for the selected card on a worker thread and delivers it to the listener
 * on the UI thread. doInBackground builds a JSON request from the padded card ID and encrypts it
 * into the URL. It then fetches the page, decrypts the reply and parses its entries into
 * histories. The outcome travels in the result and histories fields, not the return value, which
 * is always null. onPostExecute passes both fields to the listener unless cancellation was
 * requested.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.request.result.ResponseHolder;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * 抽選履歴取得タスク。
 */
public class LotteryHistoryTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** 抽選履歴取得結果リスナー。 */
	public interface Listener {

		/** 結果コード */
		public enum Result {
			RESULT_OK,
			/**
			 * Covers both a non-"000" code from the server and any exception while building,
			 * fetching, decrypting or parsing.
			 */
			RESULT_NG_SERVER,
			/**
			 * No connected network was found, so no request was sent.
			 */
			RESULT_NG_OFFLINE
		}

		/**
		 * 抽選履歴取得結果
		 * @param result 結果コード
		 * @param histories 抽選履歴（body = 抽選日時 yyyyMMddHHmmss、statusCode = 獲得ポイント）
		 */
		void onResult(Result result, ArrayList<ResponseHolder> histories);
	}

	// 抽選履歴。
	private ArrayList<ResponseHolder> histories = new ArrayList<ResponseHolder>();
	// 結果コード。
	private Listener.Result result;
	// コンテキスト。
	private Context context;
	// リスナー。
	private Listener listener;
	// セッションキー。
	private String sessionKey;
	// リクエストURL。
	private String requestUrl;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public LotteryHistoryTask(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
		this.sessionKey = "";
		// The single %1$s placeholder is filled with the encrypted request in doInBackground.
		this.requestUrl = "https://coupon.store.example/instantwin_apli/history/?REQ_PARAM=%1$s";
	}

	/**
	 * レスポンスの解析。
	 * @param s レスポンス
	 * @return 結果コード
	 * @throws JSONException JSON解析例外
	 */
	private String parseResponse(String s) throws JSONException {
		JSONObject info = new JSONObject(s);
		// getString throws JSONException when RESULT is missing, which doInBackground reports as
		// RESULT_NG_SERVER.
		String code = info.getString("RESULT");
		// 結果コード = 000の場合のみ
		if (code.equals("000")) {
			JSONArray list = info.getJSONArray("HISTORY");
			// Entries are appended as they parse. If one throws, the earlier ones stay in
			// histories while the result remains RESULT_NG_SERVER.
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				ResponseHolder history = new ResponseHolder();
				history.setLotteryDate(item.getString("LOTTERY_DATE"));
				history.setPoint(item.getInt("GET_POINT"));
				histories.add(history);
			}
		}
		return code;
	}

	/**
	 * リクエスト文字列を構築。
	 * @return リクエスト文字列
	 */
	private String buildRequestJson() throws JSONException {
		String paddedCardId = null;
		String pointCardCode = null;
		// 選択中のポイントカード種別
		switch (LwsManager.getInstance(context).getSelectPointCardType()) {
			case 1:
				// Throws when no numeric ID is stored, which ends the request as RESULT_NG_SERVER.
				paddedCardId = PontaManager.getInstance(context).getPaddedPontaId();
				pointCardCode = "01";
				break;
			case 2:
				paddedCardId = DocomoManager.getInstance(context).getPaddedDocomoId();
				pointCardCode = "02";
				break;
		}
		JSONObject json = new JSONObject();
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
		// A null active network counts as offline.
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}

	/** 別スレッド。 */
	@Override
	@SuppressWarnings("unchecked")
	protected TResult doInBackground(TParam... params) {
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				result = Listener.Result.RESULT_NG_OFFLINE;
			} else {
				// Preset so that any exception or non-"000" code leaves the server error as the
				// outcome.
				result = Listener.Result.RESULT_NG_SERVER;
				try {
					// Order: build the JSON, AesCodec.encrypt it with sessionKey, insert it into
					// the URL, fetch the page, AesCodec.decryptHex the reply with the same key,
					// then parse.
					String code = parseResponse(AesCodec.decryptHex(HttpClient.fetchPage(String.format(requestUrl, AesCodec.encrypt(buildRequestJson(), sessionKey))), sessionKey));
					if (code.equals("000")) {
						result = Listener.Result.RESULT_OK;
					}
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
	protected void onPostExecute(TResult r) {
		// Checked again on the UI thread, so a cancel requested during the fetch suppresses the
		// callback.
		if (!isCancelRequested()) {
			if (listener != null) {
				listener.onResult(result, histories);
			}
		}
	}

}
