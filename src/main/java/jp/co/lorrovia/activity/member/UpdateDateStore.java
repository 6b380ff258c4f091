/*
 * Keeps per-feature "last refreshed" markers in the default SharedPreferences and answers whether
 * each feature's data should be fetched again. Most features store today's date string and count
 * as stale whenever the stored string is missing or differs from today's. The two instant-win
 * markers instead store the next 04:00 moment and count as stale once the current time reaches it.
 * Callers ask an is...Stale method before fetching and call the matching reset or set method after
 * a successful fetch; the clear methods remove markers so the next check reports stale.
 */
package jp.co.lorrovia.activity.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.co.lorrovia.activity.util.DateUtils;

/********************************************************
* 処理概要 : 各種更新日を保持するクラス
***********************************************************/
public class UpdateDateStore {
	/***********************************************************
	* 変数宣言
	***********************************************************/
	private static UpdateDateStore instance = null;
	/**
	 * The default shared preferences of the context passed to the first getInstance call; contexts
	 * passed later are ignored.
	 */
	private SharedPreferences pref;

	/*******************************************************
	* 処理概要 : このクラスのインスタンスを取得する
	* 引数 : Context
	* 戻り値 : UpdateDateStore
	****************************************************** */
	public static UpdateDateStore getInstance(Context context) {
		// Created lazily on first use, so one instance and one preferences object serve the whole
		// process.
		if( instance == null ) {
			instance = new UpdateDateStore( context );
		}
		return instance;
	}

	/*******************************************************
	* 処理概要 : コンストラクタ
	* 引数 : Context
	****************************************************** */
	private UpdateDateStore( Context context ) {
		pref = PreferenceManager.getDefaultSharedPreferences( context );
	}

	/*******************************************************
	* 処理概要 : 更新すべきTrueかFalseか
	* 引数 : PrefKey
	* 戻り値 : 更新すべきTrueかFalse
	****************************************************** */
	private boolean isStale(String key) {
		// A missing key counts as stale, so a first launch or a cleared key triggers a fetch.
		String updateDateString = pref.getString( key, null );
		// Only equality with today's string matters: a stored date from any other day, earlier or
		// later, makes the key stale.
		if (updateDateString == null || !DateUtils.getTodayString().equals(updateDateString)) {
			return true;
		}
		return false;
	}

	/*******************************************************
	* 処理概要 : キーに今日の日付を設定
	* 引数 : PrefKey
	****************************************************** */
	private void markUpdated(String key) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, DateUtils.getTodayString() );
		// commit writes synchronously, so a stale check made right after this sees the new date.
		edit.commit();
	}

	/*******************************************************
	* 処理概要 : 更新日を初期化
	****************************************************** */
	public void clearUpdateDates() {
		// Removes five markers and leaves the ticket, future ticket, pickup and push markers with
		// their dates. Removing the ID API marker here also makes its check report stale.
		SharedPreferences.Editor edit = pref.edit();
		edit.remove( "pref_key_ponta_point_update_date" );
		edit.remove( "pref_key_stamp_update_date" );
		edit.remove( "pref_key_instantwin_update_date" );
		edit.remove( "pref_key_instantwin_history_update_date" );
		edit.remove( "pref_key_api_lawson_id" );
		edit.commit();
	}

	/*******************************************************
	* 処理概要 : チケット更新日チェック
	* 引数 : なし
	* 戻り値 : boolean 更新が必要 true 必要なし false
	****************************************************** */
	public boolean isTicketStale() {
		return isStale( "pref_key_ticket_update_date" );
	}
	
	// 将来分チケットの更新日チェック
	public boolean isTicketFutureStale() {
		// The current and future ticket lists use separate keys, so each list refreshes on its own
		// day.
		return isStale("pref_key_ticket_future_update_date" );
	}



	/*******************************************************
	* 処理概要 : ピックアップ更新日チェック
	* 引数 : なし
	* 戻り値 : boolean 更新が必要 true 必要なし false
	****************************************************** */
	public boolean isPickupStale() {
		return isStale( "pref_key_pickup_update_date" );
	}


	/*******************************************************
	* 処理概要 : Ponta残高チェック
	* 引数 : なし
	* 戻り値 : boolean 更新が必要 true 必要なし false
	****************************************************** */
	public boolean isPontaPointStale() {
		return isStale( "pref_key_ponta_point_update_date" );
	}
	
	/*******************************************************
	* 処理概要 : プッシュ更新日チェック
	* 引数 : なし
	* 戻り値 : boolean 更新が必要 true 必要なし false
	****************************************************** */
	public boolean isApiPushStale() {
		return isStale( "pref_key_api_push_register_update_date" );
	}
	
	/*******************************************************
	* 処理概要 : ID API更新日チェック
	* 引数 : なし
	* 戻り値 : boolean 更新が必要 true 必要なし false
	****************************************************** */
	public boolean isApiLawsonIdStale() {
		
		return isStale( "pref_key_api_lawson_id" );
	}
	
	/*******************************************************
	* 処理概要 : チケットの更新日を保存
	* 引数 : なし
	****************************************************** */
	public void resetTicketDate() {
		markUpdated( "pref_key_ticket_update_date" );
	}
	
	// 将来分チケットの更新日を保存
	public void resetTicketFutureDate() {
		markUpdated("pref_key_ticket_future_update_date" );
	}
	

	/*******************************************************
	* 処理概要 : ピックアップの更新日を保存
	* 引数 : なし
	****************************************************** */
	public void resetPickupDate() {
		markUpdated( "pref_key_pickup_update_date" );
	}

	/*******************************************************
	* 処理概要 : Ponta残高を保存
	* 引数 : なし
	****************************************************** */
	public void resetPontaPointDate() {
		markUpdated( "pref_key_ponta_point_update_date" );
	}
	
	/*******************************************************
	* 処理概要 : プッシュ更新日保存
	* 引数 : なし
	****************************************************** */
	public void resetApiPushDate() {
		markUpdated( "pref_key_api_push_register_update_date" );
	}
	
	/*******************************************************
	* 処理概要 : ID API更新日保存
	* 引数 : なし
	****************************************************** */
	public void resetApiLawsonId() {
		markUpdated( "pref_key_api_lawson_id" );
	}

	/*******************************************************
	* 処理概要 : インスタントウィン更新日チェック
	* 引数 : なし
	* 戻り値 : boolean 更新が必要 true 必要なし false
	****************************************************** */
	public boolean isInstantWinStale() {
		String nd = pref.getString( "pref_key_instantwin_update_date" , null);
		// Both strings are parsed as long and compared as numbers, so DateUtils must produce
		// digit-only strings in the same layout, with the larger number being the later time. A
		// stored value that fails to parse throws NumberFormatException.
		return ( nd == null || Long.parseLong(DateUtils.getNowDateTimeString()) >= Long.parseLong(nd));
	}


	/*******************************************************
	* 処理概要 : インスタントウィン更新日記録
	* 引数 : なし
	* 戻り値 : なし
	****************************************************** */
	public void setInstantWinDate() {
		// For example, at 03:30 the next due time is 04:00 today, while at 04:00 or 10:15 it moves
		// to 04:00 tomorrow. The check then stays not-stale until that moment.
		Calendar c = DateUtils.getCalendar();
		//04:00以降は明日
		if(c.get(Calendar.HOUR_OF_DAY) >= 4){
			// add rolls over month and year ends, so the last day of a month moves to the first
			// day of the next one.
			c.add(Calendar.DATE, 1);
		}

		//04:00に更新
		c.set(Calendar.HOUR_OF_DAY, 4);
		c.set(Calendar.MINUTE, 0);

		SharedPreferences.Editor edit = pref.edit();
		edit.putString( "pref_key_instantwin_update_date" , DateUtils.formatDateTime(c.getTime()));
		edit.commit();
	}
	
	/**
	 * Same rule as isInstantWinStale, applied to the history marker written by
	 * setInstantWinHistoryDate.
	 */
	public boolean isInstantWinHistoryStale() {
		String nd = pref.getString( "pref_key_instantwin_history_update_date" , null);
		return ( nd == null || Long.parseLong(DateUtils.getNowDateTimeString()) >= Long.parseLong(nd));
	}


	/*******************************************************
	* 処理概要 : インスタントウィン履歴更新日記録
	* 引数 : なし
	* 戻り値 : なし
	****************************************************** */
	public void setInstantWinHistoryDate() {
		// Same next-04:00 computation as setInstantWinDate, stored under the history key.
		Calendar c = DateUtils.getCalendar();
		//04:00以降は明日
		if(c.get(Calendar.HOUR_OF_DAY) >= 4){
			c.add(Calendar.DATE, 1);
		}

		//04:00に更新
		c.set(Calendar.HOUR_OF_DAY, 4);
		c.set(Calendar.MINUTE, 0);

		SharedPreferences.Editor edit = pref.edit();
		edit.putString( "pref_key_instantwin_history_update_date" , DateUtils.formatDateTime(c.getTime()));
		edit.commit();
	}

	/**
	 * Removes only the point-balance marker, so only that check turns stale and every other marker
	 * keeps its date.
	 */
	public void clearPontaPointDate() {
		SharedPreferences.Editor edit = pref.edit();
		edit.remove( "pref_key_ponta_point_update_date" );
		edit.commit();
	}

	/**
	 * Makes both instant-win checks report stale, since a missing value short-circuits before any
	 * parsing.
	 */
	public void clearInstantWinDates() {
		SharedPreferences.Editor edit = pref.edit();
		edit.remove( "pref_key_instantwin_update_date" );
		edit.remove( "pref_key_instantwin_history_update_date" );
		edit.commit();
	}
}
