/*
 * Runs map-service searches off the main thread and returns results through listener interfaces.
 * searchStationList and searchKeyword each refuse to start while their previous thread is alive.
 * They report RESULT_NG_OFFLINE synchronously when there is no connection, and otherwise start a
 * worker thread. The worker calls MapNetDao and posts a numbered Message to a Handler, which maps
 * the number to a result enum for the listener. StationSearchTask uses BaseAsyncTask against a
 * separate station API domain, reusing the cgiKey, cid and sid read from string resources in the
 * constructor. MapBounds holds a center point, spans and zoom without setters.
 */
package jp.co.lorrovia.activity.searchlogic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.data.dto.CustomerDto;
import jp.co.lorrovia.activity.data.dto.MapNetAddressDto;
import jp.co.lorrovia.activity.data.dto.SearchConditionDto;
import jp.co.lorrovia.activity.data.dto.StationListDto;
import jp.co.lorrovia.activity.task.BaseAsyncTask;
import jp.co.lorrovia.activity.ticket.dao.MapNetDao;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.DebugLog;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 店舗検索ロジック
 *
 */
public class ShopSearchLogic {
	
	// アプリコンテキスト
	protected Context context;
	// 住所情報取得用スレッド
	private StationListThread stationThread = null;
	// キーワード(店舗名)・駅・市区町村検索用スレッド
	private KeywordSearchThread keywordThread = null;
	// カテゴリ検索用スレッド
	private KeywordSearchThread categoryThread = null;
	// 駅検索用タスク
	private StationSearchTask stationSearchTask = null;
	// ネットワーク接続状態確認用マネージャー
	private ConnectivityManager connectivityManager;
	// リクエスト制御用
	private String host;
	/**
	 * These three values and host are passed to every MapNetDao built by the worker threads;
	 * StationSearchTask reuses the three with its own domain.
	 */
	private String cgiKey;
	private String cid;
	private String sid;
	/**
	 * コンストラクタ
	 * @param context
	 */
	public ShopSearchLogic(Context context) {
		// Contextの保持
		this.context = context;
		
		// パラメータを定数から生成
		host = "www.e-map.ne.jp";
		cgiKey = context.getString(R.string.map_search_cgi_key);
		cid = context.getString(R.string.map_search_cid);
		sid = context.getString(R.string.map_search_sid);
		
		// ネットワーク接続確認用マネージャー
		connectivityManager = 
				(ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * ネットワークの接続状態を返す
	 * @return true = オンライン / false = オフライン
	 */
	private boolean isNetworkConnected() {
		// ネットワーク接続状態確認
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Same rule as PickupLogic: a missing active network is offline; otherwise isConnected
		// decides.
		boolean isConnected;
		if(info == null){
			isConnected = false;
		}else{
			DebugLog.debug("AbShopSearchLogic", "isConnected="+info.isConnected());
			isConnected = info.isConnected();
		}
		
		return isConnected;
	}

	/**
	 * 駅の住所情報を取得する
	 * @param listener 取得完了時に呼び出されるリスナー
	 * @param station 検索する駅
	 */
	public void searchStationList(
			StationListListener listener,
			String station) 
	{
		// スレッド生存確認
		if(stationThread != null && stationThread.isAlive()) {
			// スレッドが生存していたら中断
			stationThread.interrupt();
			// A running station lookup is interrupted and this request is dropped without calling
			// the listener.
			DebugLog.warn("AbShopSearchLogic","スレッド処理中のため、処理実行はできません。");
			return;
		}
		// インターネット接続状態を確認
		if(!(this.isNetworkConnected())){
			// 未接続の場合処理を終了
			DebugLog.warn("AbShopSearchLogic","ネットワーク接続状態がオフライン");
			// Offline is delivered immediately on the caller's thread with a null list, before any
			// thread starts.
			listener.onStationList(StationListListener.StationListResult.RESULT_NG_OFFLINE, null);
			return;
		}
		// スレッドに引き渡すハンドラーを生成
		StationListHandler handler = new StationListHandler(listener);
		// 住所情報取得スレッド
		stationThread = new StationListThread(station,handler);
		// The handler was created on the calling thread, so the listener later runs there; that
		// thread needs a Looper.
		stationThread.start();
		return;
	}

	/**
	 * キーワード検索を実行する
	 * @param listener 検索完了時に呼び出されるリスナー
	 */
	public void searchKeyword(
			SearchListener listener,
			String prefecture,
			String city,
			String genre,
			String category,
			String keyword,
			int skipCount)
	{
		// スレッド生存確認
		if(keywordThread != null && keywordThread.isAlive()) {
			// スレッドが生存していたら中断
			keywordThread.interrupt();
			// A running keyword search is interrupted and this request is dropped; the listener
			// hears nothing about it.
			DebugLog.warn("AbShopSearchLogic","スレッド処理中のため、処理実行はできません。");
			return;
		}
		// インターネット接続状態を確認
		if(!(this.isNetworkConnected())){
			// 未接続の場合処理を終了
			DebugLog.warn("AbShopSearchLogic","ネットワーク接続状態がオフライン");
			// Sent synchronously with a null payload, so a listener can receive this result before
			// searchKeyword returns.
			listener.onResult(SearchListener.SearchResult.RESULT_NG_OFFLINE, null);
			return;
		}
		// スレッドに引き渡すハンドラーを生成
		SearchHandler handler = new SearchHandler(listener);
		// キーワード検索スレッド
		keywordThread = new KeywordSearchThread(0, prefecture, city, genre, category, keyword, skipCount, handler);
		// Search type 0 selects the searchKyoten branch in run, and skipCount is passed through
		// for paging.
		keywordThread.start();
		return;
	}
	
	/**
	 * 住所情報取得サービス・スレッド
	 */
	private class StationListThread extends Thread {
		// 駅名
		private String stationName;
		
		// 通知用ハンドラー
		private Handler handler	= null;
		/**
		 * コンストラクタ
		 * @param stationName 検索する駅
		 * @param handler ハンドラー
		 */
		public StationListThread(String stationName,Handler handler)
		{
			this.stationName = stationName;
			this.handler = handler;
		}
		
		/**
		 * Sends a status code with no payload, used for failure (code 1).
		 */
		public void sendCode(int code) {
			sendMessage(code,null);
		}
		
		public void sendMessage(int code, ArrayList<MapNetAddressDto> addList)
		{
			// ハンドラーに送信
			Message sendMsg	= new Message();
			sendMsg.what	= code;
			sendMsg.obj		= addList;
			// The Message is queued to the handler's Looper, so the result crosses from this
			// worker thread to the thread that created the handler.
			handler.sendMessage(sendMsg);
		}

		@Override
		public void run() {
			super.run();
			try{
				// API経由で一覧を取得
				MapNetDao dao = new MapNetDao(host,cgiKey,cid,sid);
				// Code 0 carries whatever list getAddresses returned; StationListHandler passes it
				// on unchecked, so it may be null.
				sendMessage(0,dao.getAddresses(stationName));
				
			}catch(Exception e){
				DebugLog.errorWithThrowable("AbShopSearchLogic","Exception=",e);
				sendCode(1);
			}
		}
	}
	
	/**
	 * 住所一覧取得処理の結果リスナー
	 */
	public interface StationListListener {
		enum StationListResult {
			RESULT_OK,			// 取得完了
			RESULT_NG_SERVER,	// サーバ通信に失敗
			RESULT_NG_OFFLINE	// ネットワーク接続状態がオフライン
		}

		void onStationList(StationListResult result, ArrayList<MapNetAddressDto> addList);
	}
	
	/**
	 * 住所一覧取得処理の結果ハンドラ
	 */
	private class StationListHandler extends Handler {
		// StationListListener
		private StationListListener listener;

		/**
		 * コンストラクタ
		 * @param listener 駅情報取得完了時に呼び出されるリスナー
		 */
		public StationListHandler(StationListListener listener) {
			this.listener = listener;
		}

		/**
		 * メッセージを受け取る
		 * @param msg
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			// Code 0 maps to RESULT_OK with the list, code 1 to RESULT_NG_SERVER with null; other
			// codes are dropped.
			if(msg.what == 0) {
				// メッセージが0の場合、一覧が取得できている
				listener.onStationList(
								StationListListener.StationListResult.RESULT_OK,
								(ArrayList<MapNetAddressDto>)msg.obj);
			} else if(msg.what == 1) {
				// メッセージが1の場合、サーバ通信に失敗
				listener.onStationList(
								StationListListener.StationListResult.RESULT_NG_SERVER,
								null);
			}

			return;
		}
	}
	
	/**
	 * 検索スレッド(店舗名・地図検索)
	 */
	private class KeywordSearchThread extends Thread {
		private Handler handler	= null;
		private String prefecture = null;
		private String city = null;
		private String keyword = null;
		private String genre = null;
		private String category = null;
		/**
		 * Paging value taken from the caller and used only by the keyword branch; the category
		 * branch always passes 0.
		 */
		private int skipCount = 0;
		
		// 検索種別　0:キーワード検索 1:カテゴリ検索
		int searchType = 0;
		/**
		 * コンストラクタ
		 * @param searchType 検索種別
		 * @param prefecture 都道府県
		 * @param city 市区町村
		 * @param genre ジャンル
		 * @param category カテゴリの分類
		 * @param keyword 店舗名
		 * @param skipCount ページ情報
		 * @param handler ハンドラ
		 */
		public KeywordSearchThread(
				int searchType,
				String prefecture,
				String city,
				String genre,
				String category,
				String keyword,
				int skipCount,
				Handler handler)
		{
			this.searchType = searchType;
			this.keyword = keyword;
			this.prefecture = prefecture;
			this.city = city;
			this.genre = genre;
			this.category = category;
			this.skipCount = skipCount;
			this.handler = handler;
		}
		
		public void sendCode(int code) {
			sendMessage(code,null);
		}
		
		public void sendMessage(int code, Object obj)
		{
			// ハンドラーに送信
			Message sendMsg	= new Message();
			sendMsg.what	= code;
			sendMsg.obj		= obj;
			handler.sendMessage(sendMsg);
		}
		
		@Override
		public void run() {
			super.run();
			try{
				
				MapNetDao dao = new MapNetDao(host,cgiKey,cid,sid);
				
				// 検索種別合わせてAPIを呼び出す
				if(searchType == 0) {
					// キーワードの場合
					dao.searchKyoten(prefecture, city, genre, category, keyword, skipCount, 200, new KeywordResultListener());
				} else {
					// カテゴリの場合
					dao.searchByCategory(prefecture, city, keyword, 0, 200, new KeywordResultListener());
				}
				
			}catch(Exception e){
				DebugLog.errorWithThrowable("AbShopSearchLogic","Exception",e);
				// Any exception from building the DAO or running the search becomes code 10, which
				// SearchHandler maps to RESULT_NG_SERVER.
				sendCode(10);
			}
			// 自スレッド停止
			return;
		}

		/**
		 * APIで取得した値をUIに引き渡すリスナー
		 */
		class KeywordResultListener implements MapNetDao.ResultCallback {

			@Override
			public void onResult(RequestType type,
					ArrayList<CustomerDto> result,
					ArrayList<SearchConditionDto> prefectures,
					ArrayList<SearchConditionDto> cities,
					ArrayList<SearchConditionDto> categories) 
			{
				// カテゴリリクエストの場合
				if(type == RequestType.TYPE_CATEGORY_AND_DATA) {
					// Category requests deliver the categories under code 3; all other
					// request types deliver the customer list under code 4.
					sendMessage(3,categories);
				} else {
					// キーワードリクエストの場合
					sendMessage(4,result);
				}
				return;			
			}	
		}		
	}
	
	/**
	 * 検索結果の受け取りハンドラー
	 */
	private class SearchHandler extends Handler {
		private SearchListener listener;

		public SearchHandler(SearchListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			// Codes 4, 3 and 10 map to keyword data, category data and server failure. Any other
			// code is ignored, so the listener is not called.
			if(msg.what == 4) {
				// メッセージが4の場合、キーワード検索の結果が取得できた状態
				listener.onResult(SearchListener.SearchResult.RESULT_KEYWORD_DATA_OK,msg.obj);
			} else if(msg.what == 3) {
				// メッセージが3の場合、カテゴリ検索の結果が取得できた状態
				listener.onResult(SearchListener.SearchResult.RESULT_CATEGORY_DATA_OK, msg.obj);
			} else if(msg.what == 10) {
				// サーバ通信の失敗
				// エラーは特に記述しないため、最終的な結果だけ引き渡す
				listener.onResult(SearchListener.SearchResult.RESULT_NG_SERVER,null);
			}

			return;
		}
	}
	
	/**
	 * 店舗検索結果用リスナー(キーワード検索)
	 */
	public interface SearchListener {
		enum SearchResult {
			RESULT_KEYWORD_DATA_OK,				// キーワード検索の結果取得完了
			RESULT_CATEGORY_DATA_OK,			// カテゴリ検索の結果取得
			RESULT_NG_SERVER,	// サーバ通信に失敗
			RESULT_NG_OFFLINE	// ネットワーク接続状態がオフライン
		}
		
		// 引数1[SearchResult]:取得状態 引数2[Object]:Object
		void onResult(SearchResult result, Object o);
	}
	
	/**
	 * 緯度経度のレクタングル設定用
	 */
	public static class MapBounds {
		// 中心の緯度
		private double latitude;
		// 中心の経度
		private double longitude;
		// 緯度幅
		private double latitudeSpan;
		// 経度幅
		private double longitudeSpan;
		// ズーム
		private int zoom;
		
		/**
		 * Stores the values exactly as given; nothing checks spans or zoom for range or sign.
		 */
		public MapBounds(double latitude,double longitude,double latitudeSpan,double longitudeSpan,int zoom)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.latitudeSpan = latitudeSpan;
			this.longitudeSpan = longitudeSpan;
			this.zoom = zoom;
		}

		public double getLatitude() {
        	return latitude;
        }

		public double getLongitude() {
        	return longitude;
        }

		public double getLatitudeSpan() {
        	return latitudeSpan;
        }

		public double getLongitudeSpan() {
        	return longitudeSpan;
        }

		public int getZoom() {
        	return zoom;
        }
	}
	
	// ----------------- e-map API経由ではなく、サーバの独自APIにアクセスする　----------------- //
	
	/**
	 * サーバ経由で駅一覧を取得するリスナー
	 */
	public interface StationSearchListener {
		enum StationSearchResult {
			RESULT_OK,				// 取得完了
			RESULT_NG_SERVER,	// サーバ通信に失敗
			RESULT_NG_OFFLINE		// ネットワーク接続状態がオフライン
		}
		
		void onSuccess(StationSearchResult result,StationListDto dto);

		void onError(StationSearchResult result);
	}
	
	/**
	 * サーバ経由で駅一覧を取得する非同期タスク
	 */
	public final class StationSearchTask extends BaseAsyncTask<Void, Void, StationListDto> {
		
		// 接続設定の参照元
		ShopSearchLogic logic;
		// キーワード
		private String keyword;
		
		// ページングのページ情報と要素数
		private int pageIndex;
		private int pageSize;
		
		// リクエスト成否
		private boolean succeeded;
		private StationSearchListener callback;

		/**
		 * コンストラクタ
		 * @param keyword キーワード
		 * @param pageIndex ページ情報
		 * @param pageSize 要素数
		 * @param callback 結果を受け取るリスナー
		 */
		public StationSearchTask(String keyword, int pageIndex, int pageSize, StationSearchListener callback) {
			// Captures the enclosing ShopSearchLogic so doInBackground can read its context and
			// the cgiKey, cid and sid fields.
			this.logic = ShopSearchLogic.this;
			this.keyword = keyword;
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
			this.callback = callback;
		}

		@Override
		protected StationListDto doInBackground(Void... params) {

			MapNetDao dao;
			// Either constructor exception is logged and leaves dao null. The task then returns
			// null with succeeded still false, which reaches onError.
			try{
				dao = new MapNetDao(
						logic.context.getString(R.string.search_station_api_domain),
						logic.cgiKey,
						logic.cid,
						logic.sid);
			}catch(IOException e){
				AppLog.logError("AbShopSearchLogic : SearchStationTask", e);
				dao = null;
			}catch(XmlPullParserException e){
				AppLog.logError("AbShopSearchLogic : SearchStationTask", e);
				dao = null;
			}
			if(dao != null){
				try{
					// APIにアクセス
					StationListDto list = 
						dao.getStationList(
								keyword,
								pageIndex,
								pageSize);
					if(list != null){
						// Only a non-null list whose hit count is zero or more counts as success.
						// A count of 0 still succeeds and is returned, while a negative count
						// falls through to null.
						if(list.getHitCount() >= 0){
							succeeded = true;
							// データがヒットした場合は処理
							return  list;
						}
					}				
				}catch(IOException e){
					AppLog.logError("AbShopSearchLogic : SearchStationTask", e);
				}
				
			}
			return null;

		}

		@Override
		protected void onPostExecute(StationListDto result) {
			super.onPostExecute(result);

			// コールバックに情報を引き渡す
			if(callback != null){
				// Every failure, whether DAO construction, an IOException or a rejected list, is
				// reported as RESULT_NG_SERVER. A null callback drops the result silently.
				if(succeeded){
					callback.onSuccess(StationSearchListener.StationSearchResult.RESULT_OK,result);
				}else{
					callback.onError(StationSearchListener.StationSearchResult.RESULT_NG_SERVER);
				}
			}
		}
	}
}
