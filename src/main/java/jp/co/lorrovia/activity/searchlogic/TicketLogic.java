/*
 * Keeps the locally stored ticket lists in step with a remote XML feed and reads them back for
 * display. requestTickets and requestFutureTickets each start a worker thread that loads the feed,
 * replaces the matching table's rows in one transaction and posts OK or NG to a Handler. That
 * Handler turns the message into a callback on the thread that made the request. getTickets,
 * getFutureTickets and getFirstTicket read the stored rows, filtered by the selected point card
 * type. One request of each kind runs at a time; a second request while the first thread is alive
 * interrupts it and starts nothing.
 */
package jp.co.lorrovia.activity.searchlogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.crash.report.CrashReporter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.TicketDao;
import jp.co.lorrovia.activity.db.dao.TicketFutureDao;
import jp.co.lorrovia.activity.ticket.model.TicketFuture;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.ticket.dao.FutureTicketDao;
import jp.co.lorrovia.activity.data.dto.BaseSearchDto;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.DebugLog;

/********************************************************
* 処理概要 : チケットに関する処理
***********************************************************/
public class TicketLogic {
	/**
	 * Built once in the constructor from the current month and used by both loaders, so an
	 * instance kept past a month end still points at the earlier month's feed.
	 */
	private String url;
	private Context context;

	/***********************************************************
	 * 変数宣言
	 ***********************************************************/
	private DatabaseHelper dbHelper = null;
	private DataThread dataThread = null;
	private FutureDataThread futureDataThread = null;
	private ConnectivityManager connectivityManager;
	private TicketDao ticketDao;
	
	private TicketFutureDao ticketFutureDao;
	
	public TicketLogic(Context context) {
		this.context = context;
		
		// Calendar.MONTH counts from 0, so March gives 2 and the file number 3; the numbers run
		// from 1 to 12 without padding.
		url = String.format(Locale.getDefault(), "https://www.store.example/app/trial/%1$d.xml", DateUtils.getCalendar().get(Calendar.MONTH) + 1);
		dbHelper = DatabaseHelper.getInstance(context);

		// 接続状況を確認するクラスのインスタンス生成
		connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		ticketDao = new TicketDao();
		
		ticketFutureDao = new TicketFutureDao();
	}
	
	private boolean isOnline() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Having no active network at all counts as offline.
		return (info != null ? info.isConnected() : false);
	}
	
	public TicketFuture getFirstTicket() {
		ArrayList<TicketFuture> tickets = getTickets();

		// Returns null rather than throwing when no tickets are stored or the read failed and left
		// the list empty.
		if (tickets.size() > 0) {
			return tickets.get(0);
		} else {
			return null;
		}
	}
	
	public ArrayList<TicketFuture> getTickets() {
		boolean showMember = true;
		
		// Card type 1 hides member tickets; any other value shows them.
		if ( LwsManager.getInstance(context).getSelectPointCardType() == 1 ) {
			showMember = false;
		}
		
		// The helper hands every caller the same database: this call takes its own reference, so
		// the close in finally releases only that and leaves the database open for other threads.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		ArrayList<TicketFuture> list = new ArrayList<TicketFuture>();
		try {
			// If loadAll throws, the empty list created above is returned instead.
			list = ticketDao.loadAll(db, showMember);
		} catch (Exception e) {
			CrashReporter.report(e);
			e.printStackTrace();
		} finally {
			db.close();
		}
		return list;
	}
	
	public ArrayList<TicketFuture> getFutureTickets() {
		boolean showMember = true;
		
		if ( LwsManager.getInstance(context).getSelectPointCardType() == 1 ) {
			showMember = false;
		}
		
		// Follows the same shared-database reference pattern as getTickets and returns the empty
		// list on failure.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.acquireReference();
		ArrayList<TicketFuture> list = new ArrayList<TicketFuture>();
		try {
			list = ticketFutureDao.queryTicketsFiltered(db, showMember);
		} catch (Exception e) {
			CrashReporter.report(e);
			e.printStackTrace();
		} finally {
			db.close();
		}
		return list;
	}

    /********************************************************
    * 処理結果コールバック
    *********************************************************/
    public interface TicketCallback {
    	// リクエスト結果
    	public enum TicketResult {
    		RESULT_OK,		 		// 成功
    		RESULT_NG_SERVER,		// サーバー通信エラー
    		RESULT_NG_OFFLINE,		// オフライン
    	}
    	
    	/*******************************************************
    	* 処理概要 : 処理結果コールバック
    	* 引数 : TicketResult
    	* 戻り値 : なし
    	****************************************************** */
        public void onResult(TicketResult result);
    }
    
    /*******************************************************
	* 処理概要 : チケットの取得
	* 引数 : TicketCallback
	* 戻り値 : なし
	****************************************************** */
    public void requestTickets(TicketCallback callback) {
    	// A live thread is interrupted, not joined. This request neither starts a new thread nor
    	// calls back, so the caller gets no result for it.
    	if (dataThread != null && dataThread.isAlive()) {
			dataThread.interrupt();
			DebugLog.warn("TicketLogic", "スレッド処理中のため、処理実行はできません。");
		} else if(!isOnline()) {
			DebugLog.warn("TicketLogic", "ネットワーク接続状態がオフライン");
			// The offline result is delivered synchronously on the caller's thread, before
			// requestTickets returns.
			callback.onResult(TicketCallback.TicketResult.RESULT_NG_OFFLINE);
		} else {
        	// The Handler is created here, on the calling thread, so that thread needs a Looper
        	// (the main thread has one), and the callback later runs on that thread.
        	DataThread dataThread = new DataThread(new DataResultHandler(callback));
        	this.dataThread = dataThread;
        	this.dataThread.start();
		}
    }
    
    private class DataResultHandler extends Handler {
    	
    	private TicketCallback callback;
    	
    	public DataResultHandler(TicketCallback callback) {
    		this.callback = callback;
    	}
    	
    	// メッセージ処理
    	@Override
    	public void dispatchMessage (Message msg){
    		// The base dispatch runs first and the result mapping follows; message codes other
    		// than OK and NG are ignored.
    		super.dispatchMessage(msg);
    		if(msg.what == DataThread.MESSAGE_TICKET_OK) {
    			DebugLog.info("TicketLogic", "TicketDataThreadから通知：MESSAGE_TICKET_OK");
    			callback.onResult(TicketCallback.TicketResult.RESULT_OK);
    		} else if (msg.what == DataThread.MESSAGE_TICKET_NG) {
    			DebugLog.info("TicketLogic", "TicketDataThreadから通知：MESSAGE_TICKET_NG");
    			callback.onResult(TicketCallback.TicketResult.RESULT_NG_SERVER);
    		}
        }
    }
    
    /*******************************************************
    * 処理概要 : 取得したデータをDBに取り込む処理
    ****************************************************** */
    private class DataThread extends Thread {
    	// 変数宣言
    	public static final int MESSAGE_TICKET_OK = 0;
    	public static final int MESSAGE_TICKET_NG = 1;
        private Handler handler = null;
        
        // コンストラクタ
        public DataThread(Handler handler) {
        	this.handler = handler;
        }

        @Override
		public void run() {
			super.run();
			
			// データ取り
			try {
				// The feed is loaded before the database is opened, so a network or parse failure
				// leaves the stored rows untouched.
				jp.co.lorrovia.activity.ticket.dao.TicketDao currentTicketDao = new jp.co.lorrovia.activity.ticket.dao.TicketDao(url);	
				ArrayList<BaseSearchDto> ticketDtoList = currentTicketDao.loadCoupons();
				
		    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    	db.acquireReference();
		    	
		    	try {
		    		// Delete and insert share one transaction: if insertAll throws, endTransaction
		    		// without setTransactionSuccessful rolls back and the old rows stay.
		    		db.beginTransaction();
		    		TicketLogic.this.ticketDao.deleteAll(db);
					TicketLogic.this.ticketDao.insertAll(db,  ticketDtoList);
					db.setTransactionSuccessful();
		    	} finally {
		    		db.endTransaction();
		    		// close releases the reference taken above, after the transaction has ended.
		    		db.close();
		    	}
			}catch(Exception e) {
				DebugLog.errorWithThrowable("TicketLogic", "Exception", e);				
				handler.sendEmptyMessage(MESSAGE_TICKET_NG);
				return;
			}
			// OK is sent only after the transaction has committed; any Exception sends NG and
			// returns first.
			handler.sendEmptyMessage(MESSAGE_TICKET_OK);
		}
    }
    
    /*******************************************************
	* 処理概要 : 将来分チケットの取得
	* 引数 : TicketFutureCallback
	* 戻り値 : なし
	****************************************************** */
    public void requestFutureTickets(TicketFutureCallback callback) {
    	if (futureDataThread != null && futureDataThread.isAlive()) {
    		futureDataThread.interrupt();
			DebugLog.warn("TicketLogic", "スレッド処理中のため、処理実行はできません。");
		} else if(!isOnline()) {
			DebugLog.warn("TicketLogic", "ネットワーク接続状態がオフライン");
			callback.onResult(TicketFutureCallback.TicketFutureResult.RESULT_NG_OFFLINE);
		} else {
			FutureResultHandler futureResultHandler = new FutureResultHandler(callback);
        	// The field is assigned directly here, and the same one-at-a-time rule as
        	// requestTickets applies.
        	futureDataThread = new FutureDataThread(futureResultHandler);
        	futureDataThread.start();
		}
    }
    
    private class FutureResultHandler extends Handler {
    	
    	private TicketFutureCallback callback;
    	
    	public FutureResultHandler(TicketFutureCallback callback) {
    		this.callback = callback;
    	}
    	
    	// メッセージ処理
    	@Override
    	public void dispatchMessage (Message msg){
    		super.dispatchMessage(msg);
    		if(msg.what == FutureDataThread.MESSAGE_TICKET_OK) {
    			DebugLog.info("TicketLogic", "TicketFutureDataThreadから通知：MESSAGE_TICKET_OK");
    			callback.onResult(TicketFutureCallback.TicketFutureResult.RESULT_OK);
    		} else if (msg.what == FutureDataThread.MESSAGE_TICKET_NG) {
    			DebugLog.info("TicketLogic", "TicketFutureDataThreadから通知：MESSAGE_TICKET_NG");
    			callback.onResult(TicketFutureCallback.TicketFutureResult.RESULT_NG_SERVER);
    		}
        }
    }
    
    /*******************************************************
    * 処理概要 : 取得したデータをDBに取り込む処理
    ****************************************************** */
    private class FutureDataThread extends Thread {
    	// 変数宣言
    	public static final int MESSAGE_TICKET_OK = 0;
    	public static final int MESSAGE_TICKET_NG = 1;
        private Handler handler = null;
        
        // コンストラクタ
        public FutureDataThread(Handler handler) {
        	this.handler = handler;
        }

        @Override
		public void run() {
			super.run();
			
			// データ取り
			try {
				// Uses the same url field as DataThread, so both lists come from the same month's
				// feed.
				FutureTicketDao futureTicketDao = new FutureTicketDao(url);	
				ArrayList<BaseSearchDto> ticketDtoList = futureTicketDao.loadCoupons();
				
		    	SQLiteDatabase db = dbHelper.getWritableDatabase();
		    	db.acquireReference();
		    	
		    	try {
		    		db.beginTransaction();
		    		// Replaces only the future-ticket table, under the same all-or-nothing
		    		// transaction as DataThread.
		    		TicketLogic.this.ticketFutureDao.deleteAll(db);
					TicketLogic.this.ticketFutureDao.insertAll(db,  ticketDtoList);
					db.setTransactionSuccessful();
		    	} finally {
		    		db.endTransaction();
		    		db.close();
		    	}
			}catch(Exception e) {
				DebugLog.errorWithThrowable("TicketLogic", "Exception", e);				
				handler.sendEmptyMessage(MESSAGE_TICKET_NG);
				return;
			}
			handler.sendEmptyMessage(MESSAGE_TICKET_OK);
		}
    }
    
    /**
     * Mirrors TicketCallback with its own result enum, so future-ticket results are typed apart
     * from current-ticket ones.
     */
    public interface TicketFutureCallback {
    	// リクエスト結果
    	public enum TicketFutureResult {
    		RESULT_OK,		 		// 成功
    		RESULT_NG_SERVER,		// サーバー通信エラー
    		RESULT_NG_OFFLINE,		// オフライン
    	}
    	
    	/*******************************************************
    	* 処理概要 : 処理結果コールバック
    	* 引数 : TicketFutureResult
    	* 戻り値 : なし
    	****************************************************** */
        public void onResult(TicketFutureResult result);
    }
}
