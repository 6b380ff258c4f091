/*
 * Uploads a batch of card display history records on a background thread, then brings the local
 * log table in line with the outcome on the UI thread. doInBackground checks connectivity and the
 * list size, builds one JSON object per record under SEND_DATA, encrypts the document into the
 * REQ_PARAM form field, posts it, then decrypts and parses the reply. It leaves its verdict in the
 * shared resultCode field. onPostExecute reads that field: on failure it stores records that have
 * no row yet so they can be resent later, and on success it deletes the stored ones. It then hands
 * the code to the listener.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.crypto.AesCodec;
import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.MemberCardDisplayLogDao;
import jp.co.lorrovia.activity.ticket.model.TicketDetail;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/** 
 * デジタルカード表示履歴送信タスク。
 *
 */
public class DisplayHistoryUploadTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> 
{
	/** 表示履歴送信結果リスナー。 */
	public interface DisplayHistoryListener 
	{
		/** 結果コード。 */
		public enum DisplayHistoryResultCode 
		{
			/** 成功。 */
			RESULT_OK, 
			/** サーバーエラー。*/
			RESULT_NG_SERVER, 
			/** オフライン。*/
			RESULT_NG_OFFLINE, 
			/** 送信データなし。*/
			RESULT_NG_PARAMS 
		}
		
		/**
		 * 結果コールバック。
		 * 
		 * @param code 結果コード
		 */
		void onResult(DisplayHistoryResultCode code);
	}
	
	/** コンテキスト。*/
	private Context context;
	/** 送信する表示履歴。*/
	private ArrayList<TicketDetail> historyItems;
	/** セッションキー。*/
	private String sessionKey;
	/** リクエストURL。*/
	private String requestUrl;
	/** リスナー。*/
	private DisplayHistoryListener listener;
	/** 送信結果コード。*/
	private DisplayHistoryListener.DisplayHistoryResultCode resultCode;
	
	/**
	 * コンストラクタ。
	 * 
	 * @param context コンテキスト
	 * @param displayData 送信表示履歴
	 * @param listener リスナー
	 */
	public DisplayHistoryUploadTask(Context context, ArrayList<TicketDetail> displayData, DisplayHistoryListener listener) 
	{
		this.context = context;
		// The list is kept by reference, so the setSendType calls in onPostExecute change the
		// caller's own TicketDetail objects.
		this.historyItems = displayData;
		this.listener = listener;
		sessionKey = "";
		requestUrl = "https://coupon.store.example/digitalCardDisplayHistory/";
	}
	
	/* 解析レスポンス。 */
	private String parseResponse(String string) throws JSONException 
	{
		// Any RESULT other than "1" yields "0". A missing RESULT key or text that is not JSON
		// throws JSONException, and the generic catch in doInBackground reports that as
		// RESULT_NG_OFFLINE.
		String result = "0";
		JSONObject json = new JSONObject(string);
		if(json.getString("RESULT").equals("1")) 
		{
			result = "1";
		}
		return result;
	}
	  
	/* ネットが接続可能か。 */
	private boolean isNetworkAvailable() 
	{
		ConnectivityManager connectivityManager = 
				((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = 
				connectivityManager.getActiveNetworkInfo();
		// With no active network at all, getActiveNetworkInfo gives null, which counts as
		// unavailable instead of throwing.
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}
	
	@Override
	protected TResult doInBackground(TParam... params) 
	{
		// If cancellation was requested, resultCode stays null and nothing is sent; onPostExecute
		// checks the same flag before doing anything.
		if (!isCancelRequested()) {
			// Offline is checked before the empty-list case, so an empty list with no network
			// reports RESULT_NG_OFFLINE, not RESULT_NG_PARAMS.
			if (!isNetworkAvailable()) {
				// オフライン
				resultCode = DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_OFFLINE;
			} else if (historyItems.size() == 0) {
				// 送信データなし
				resultCode = DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_PARAMS;
			} else {
				// Optimistic default: only a parsed "1" or an exception below lowers it.
				resultCode = DisplayHistoryListener.DisplayHistoryResultCode.RESULT_OK;
                try {
                    JSONObject postDataBean = new JSONObject();
                    JSONArray displayHistoryArray = new JSONArray();
                    // Each record becomes one element of the SEND_DATA array in list order, so
                    // three records give a three-element array.
                    for (TicketDetail item : historyItems) {
                        JSONObject itemData = new JSONObject();
                        itemData.put("DISPLAY_DATETIME", item.getDisplayDatetime());
                        itemData.put("OS_CATEGORY", item.getOsCategory());
                        itemData.put("OS_VERSION", item.getOsVersion());
                        itemData.put("APP_VERSION", item.getAppVersion());
                        itemData.put("DEVICE_NAME", item.getDeviceName());
                        itemData.put("SEND_TYPE", item.getSendType());
                        itemData.put("", item.getEncryptLidSys());
                        itemData.put("", item.getKaiId());
                        itemData.put("", item.getKaiKind());
                        displayHistoryArray.put(itemData);
                    }
                    postDataBean.put("SEND_DATA",displayHistoryArray);
                    
                    HashMap<String, String> postParams = new HashMap<String, String>();
                    // The whole JSON document is encrypted with sessionKey into a single form
                    // field. The reply goes through AesCodec.decryptHex with the same key before
                    // parsing.
                    postParams.put("REQ_PARAM", AesCodec.encrypt(postDataBean.toString(), sessionKey));
                    String result = parseResponse(AesCodec.decryptHex(HttpClient.postForm(requestUrl, postParams), sessionKey));
                    // A parsed "1" marks a server-side failure; "0" leaves RESULT_OK.
                    if (result.equals("1")) {
                        resultCode = DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_SERVER;
                    }
                } catch (HttpResponseException e) {
                    // HTTP-level failures count as server errors.
                    resultCode = DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_SERVER;
                    CrashReporter.report(e);
                    AppLog.logError("ERROR", e);
                } catch (Exception e) {
                   // Any other exception, including JSON or crypto errors, is reported as offline,
                   // which sends the batch down the save path in onPostExecute.
                   resultCode = DisplayHistoryListener.DisplayHistoryResultCode.RESULT_NG_OFFLINE;
                   CrashReporter.report(e);
                   AppLog.logError("ERROR",e);
                }
			}
		}
		// TResult is never filled; callers learn the outcome only through the listener.
		return null;
	}

	@Override
	protected void onPostExecute(TResult result) 
	{
		if (!isCancelRequested()) {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();
			MemberCardDisplayLogDao dao = new MemberCardDisplayLogDao(context);
			// Every non-OK code takes the save path, including RESULT_NG_PARAMS; an empty list
			// then simply saves nothing.
			if (resultCode != DisplayHistoryListener.DisplayHistoryResultCode.RESULT_OK) {
				AppLog.logDebug("");
                try {
                	ArrayList<TicketDetail> saveData = new ArrayList<TicketDetail>();
                    for (TicketDetail item : historyItems) {
                        // An id of -1 marks a record with no stored row (the success branch
                        // deletes only ids above -1). Only those rows are inserted, so a record
                        // that is already stored is not added twice. Each one is tagged with send
                        // type "2" first.
                        if (item.getId() == -1) {
                            item.setSendType("2");
                            saveData.add(item);
                        }
                    }
                    if (saveData.size() > 0) {
                    	// All inserts share one transaction. If one throws,
                    	// setTransactionSuccessful is skipped and endTransaction rolls the whole
                    	// batch back.
                    	db.beginTransaction();
                        dao.insertAll(db,saveData);
                        db.setTransactionSuccessful();
                        AppLog.logDebug("非同期送信データ保存!");
                    }
                } catch (Exception e) {
                	AppLog.logError("非同期送信データ保存失敗",e);
                } finally {
                	// The check avoids ending a transaction that never began, which happens when
                	// saveData was empty or beginTransaction itself threw.
                	if(db.inTransaction()){
                		db.endTransaction();
                	}
                	// Runs on every path through the failure branch, whether or not anything was
                	// inserted.
                	db.close();
                }
			} else {
				AppLog.logDebug("");
				for (TicketDetail ticket : historyItems) {
					// Only records loaded from the table carry ids above -1. Freshly created ones
					// were never stored, so after a successful upload they have nothing to delete.
					if(ticket.getId() > -1L){
						dao.deleteById(db, ticket.getId());
					}
				}
			}
			if (listener != null) {
				// Called after the table work, for success and failure alike.
				listener.onResult(resultCode);
			}
		}
	}

}
