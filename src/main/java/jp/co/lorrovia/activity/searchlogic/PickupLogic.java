/*
 * Keeps the local pickup table in step with a remote XML feed and reads it back. refresh refuses
 * to start while an earlier update thread is alive, reports offline synchronously, and otherwise
 * starts PickupUpdateThread. That thread fetches campaigns, replaces every stored row in one
 * transaction, and posts code 0 or 1 to a PickupHandler, which turns the code into a PickupResult
 * for the caller's listener. PickupHandler is built on the thread that calls refresh, so that
 * thread needs a Looper and the listener runs on it. loadPickups reads the stored rows
 * synchronously.
 */
package jp.co.lorrovia.activity.searchlogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.PickupDao;
import jp.co.lorrovia.activity.ticket.model.TicketSummary;
import jp.co.lorrovia.activity.data.dto.CampaignDto;
import jp.co.lorrovia.activity.util.DebugLog;

/**
 * ピックアップ一覧サーバーアクセス
 */
public class PickupLogic {
	/** データベース */
	private DatabaseHelper database			= null;
	/**
	 * Handles the local database table. It is a different class from the network-side
	 * ticket.dao.PickupDao used in the update thread, even though both share a simple name.
	 */
	private PickupDao	   pickupDao;

	/** ネットワーク状態確認用マネージャー */
	private ConnectivityManager connectivityManager;

	/** 読み込み先URL */
	private String pickupUrl = "http://www.store.example/app/pickup/pickup.xml";

	/** 更新用スレッド */
	private PickupUpdateThread updateThread;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public PickupLogic(Context context) {
		// データベース
		database = DatabaseHelper.getInstance(context);

		// ネットワーク状態確認用マネージャー
		connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// DAOオブジェクト初期化
		pickupDao = new PickupDao();
	}

	/**
	 * pickup処理中の結果リスナー
	 */
	public interface PickupListener {
		enum PickupResult {
			RESULT_OK,		// 取得完了
			RESULT_NG_SERVER,	// サーバ通信に失敗
			RESULT_NG_OFFLINE	// ネットワーク接続状態がオフライン
		}

		void onResult(PickupResult result);
	}

	/**
	 * ネットワークの接続状態を返す
	 * @return true = オンライン / false = オフライン
	 */
	private boolean isNetworkConnected() {
		// ネットワーク接続状態確認
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		boolean isConnected;
		// No active network counts as offline; otherwise the result is whatever isConnected
		// reports for the active network.
		if(info == null){
			isConnected = false;
		}else{
			DebugLog.debug("PickupLogic", "isConnected="+info.isConnected());
			isConnected = info.isConnected();
		}

		return isConnected;
	}

	/**
	 * データベースからピックアップの一覧を読み込み、list形式で返す
	 * @return pickup一覧 (読み込みに失敗する場合は要素を持たないlistを返す）
	 */
	public ArrayList<TicketSummary> loadPickups() {
		// データベースオープン
		SQLiteDatabase db = database.getReadableDatabase();

		// サマリ一覧を読み込み、返す
		ArrayList<TicketSummary> summaryList = new ArrayList<TicketSummary>();
		try {
			// If loadAll throws, summaryList keeps the empty list made above, so callers get an
			// empty list rather than null. The database is closed in either case.
			summaryList = pickupDao.loadAll(db);
		} catch (Exception e) {
			CrashReporter.report(e);
			e.printStackTrace();
		} finally {
			db.close();
		}

		return summaryList;
	}

	/**
	 * ピックアップデータの更新
	 * @param callback 通信完了時に呼び出される(これにより定義されたonResultが呼び出される)
	 */
	public void refresh(PickupListener callback) {
		// スレッド生存確認
		if(updateThread != null && updateThread.isAlive()) {
			// スレッドが生存していたら中断
			updateThread.interrupt();
			// While an update is running, this call interrupts it and returns without ever calling
			// callback, so the caller gets no result for this request.
			DebugLog.warn("PickupLogic","スレッド処理中のため、処理実行はできません。");
			return;
		}

		// インターネット接続状態を確認
		if(!(this.isNetworkConnected())){
			// 未接続の場合処理を終了
			DebugLog.warn("PickupLogic","ネットワーク接続状態がオフライン");
			// Offline is reported on the caller's thread before any thread starts, so the listener
			// can run before refresh returns.
			callback.onResult(PickupListener.PickupResult.RESULT_NG_OFFLINE);
			return;
		}

		// スレッドに引き渡すハンドラーを生成
		PickupHandler handler = new PickupHandler(callback);

		// 更新用スレッド
		updateThread = new PickupUpdateThread(handler);
		updateThread.start();

		return;
	}

	/***
	 * ピックアップデータ更新用スレッド
	 */
	private class PickupUpdateThread extends Thread {
		// 通知用ハンドラー
		private Handler handler	= null;

		// 更新日時
		private Date lastUpdated	= new Date();

		public PickupUpdateThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();

			try {
				// API経由でピックアップを取得
				jp.co.lorrovia.activity.ticket.dao.PickupDao dao = new jp.co.lorrovia.activity.ticket.dao.PickupDao(pickupUrl);
				ArrayList<CampaignDto> pickups = dao.fetchPickups();

				// データベースに保存
				SQLiteDatabase db = database.getWritableDatabase();
				try {
					// Delete and insert share one transaction. If insertAll throws,
					// setTransactionSuccessful is skipped and endTransaction rolls back, so the
					// previous pickups remain stored.
					db.beginTransaction();

					// 既存コンテンツを全て削除
					pickupDao.deleteAll(db);
					// 最新コンテンツを保存
					pickupDao.insertAll(db, pickups);

					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					db.close();
				}
			} catch (Exception e) {
				// Any exception from fetching or saving ends here and is reported as code 1.
				// Success code 0 is only sent after both steps complete.
				DebugLog.errorWithThrowable("PickupLogic", "Exception", e);

				// サーバとの通信エラー
				handler.sendEmptyMessage(1);
				return;
			}
			// 通信完了
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 通信結果受信用ハンドラー
	 */
	private class PickupHandler extends Handler {
		// pickupListener
		private PickupListener listener;

		/**
		 * コンストラクタ
		 * @param listener 処理完了後呼び出されるコールバック
		 */
		public PickupHandler(PickupListener listener) {
			this.listener = listener;
		}

		/**
		 * メッセージを受け取る
		 * @param msg
		 */
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			// Code 0 maps to RESULT_OK and 1 to RESULT_NG_SERVER; any other code is ignored and
			// the listener is not called.
			if(msg.what == 0) {
				// メッセージが0の場合、更新完了
				listener.onResult(PickupListener.PickupResult.RESULT_OK);
			} else if(msg.what == 1) {
				// メッセージが1の場合、サーバ通信に失敗
				listener.onResult(PickupListener.PickupResult.RESULT_NG_SERVER);
			}

			return;
		}
	}
}
