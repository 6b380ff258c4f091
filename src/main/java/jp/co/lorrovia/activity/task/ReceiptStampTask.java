/*
 * Fetches the receipt-stamp campaigns for the selected card on a worker thread and delivers them
 * to the listener on the UI thread. The request JSON holds the padded card ID and a card code, is
 * encrypted into the URL, and the decrypted reply is parsed into products. Only a RESULT of "00"
 * counts as success here. The outcome is kept in the resultCode and products fields, while
 * doInBackground itself always returns null.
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
import jp.co.lorrovia.activity.data.dto.ProductDto;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * レシートスタンプ取得タスク。
 */
public class ReceiptStampTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** スタンプ取得結果リスナー。 */
	public interface ResultListener {

		/** 結果コード */
		public enum ResultCode {
			RESULT_OK,
			/**
			 * Covers both a non-"00" code from the server and any exception during the request or
			 * parsing.
			 */
			RESULT_NG_SERVER,
			/**
			 * No connected network was found, so no request was sent.
			 */
			RESULT_NG_OFFLINE
		}

		/**
		 * スタンプ取得結果
		 * @param result 結果コード
		 * @param products スタンプ企画の一覧
		 */
		void onResult(ResultCode result, ArrayList<ProductDto> products);
	}

	// スタンプ企画の一覧。
	private ArrayList<ProductDto> products = new ArrayList<ProductDto>();
	// 結果コード。
	private ResultListener.ResultCode resultCode;
	// コンテキスト。
	private Context context;
	// リスナー。
	private ResultListener listener;
	// セッションキー。
	private String sessionKey;
	// リクエストURL。
	private String requestUrl;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public ReceiptStampTask(Context context, ResultListener listener) {
		this.context = context;
		this.listener = listener;
		this.sessionKey = "";
		// The single %1$s placeholder is filled with the encrypted request in doInBackground.
		this.requestUrl = "https://apli.store.example/store_point/apli_api/receiptStamp/?REQ_PARAM=%1$s";
	}

	/**
	 * レスポンスの解析。
	 * 企画ごとのスタンプ情報をProductDtoに詰める。
	 * @param s レスポンス
	 * @return 結果コード
	 * @throws JSONException JSON解析例外
	 */
	private String parseResponse(String s) throws JSONException {
		JSONObject info = new JSONObject(s);
		// A missing RESULT throws JSONException and ends as RESULT_NG_SERVER.
		String code = info.getString("RESULT");
		// 結果コード = 00の場合のみ
		if (code.equals("00")) {
			JSONArray list = info.getJSONArray("STAMP_LIST");
			for (int i = 0; i < list.length(); i++) {
				// Every listed field is required: getString and getInt throw when any is missing.
				// Earlier products stay in the list, but the outcome remains RESULT_NG_SERVER.
				JSONObject item = list.getJSONObject(i);
				ProductDto product = new ProductDto();
				product.setCampaignId(item.getString("KIKAKU_ID"));
				product.setCampaignName(item.getString("KIKAKU_NAME"));
				product.setGrantStart(item.getString("GRANT_START"));
				product.setGrantEnd(item.getString("GRANT_END"));
				product.setExchangeEnd(item.getString("EXCHANGE_END"));
				product.setGiftName(item.getString("GIFT_NAME"));
				product.setCopyright(item.getString("COPYRIGHT"));
				// getInt also accepts a numeric string such as "3"; non-numeric text throws.
				product.setStampNum(item.getInt("STAMP_NUM"));
				product.setMaxStampNum(item.getInt("MAX_STAMP_NUM"));
				product.setImageUrl(item.getString("SHEET_IMAGE_URL"));
				product.setStampImageUrl(item.getString("STAMP_IMAGE_URL"));
				product.setPrivilegeUrl(item.getString("PRIVILEGE_URL"));
				products.add(product);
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
		json.put("", paddedCardId);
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
		// When cancellation is already requested, resultCode stays null and nothing is fetched.
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				resultCode = ResultListener.ResultCode.RESULT_NG_OFFLINE;
			} else {
				// Preset so that any exception or non-"00" code leaves the server error as the
				// outcome.
				resultCode = ResultListener.ResultCode.RESULT_NG_SERVER;
				try {
					// Same pipeline as LotteryHistoryTask: encrypt the request with sessionKey
					// into the URL, fetch, decrypt the reply with the same key, then parse.
					String code = parseResponse(AesCodec.decryptHex(HttpClient.fetchPage(String.format(requestUrl, AesCodec.encrypt(buildRequestJson(), sessionKey))), sessionKey));
					if (code.equals("00")) {
						resultCode = ResultListener.ResultCode.RESULT_OK;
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
				// The listener receives this task's own products list, filled in doInBackground.
				listener.onResult(resultCode, products);
			}
		}
	}

}
