/*
 * Runs the instant-win draw pop-up. On create it shows either the start fragment, when
 * updateDateStore says the draw is stale, or the star gauge fragment, and from then on the
 * fragments drive the flow by calling the public methods here. startLottery runs LotteryTask, and
 * drawListener keeps the result in drawResult, saves the after-draw star count in the manager for
 * the selected card type, records the draw date, and swaps to the result or gauge fragment.
 * showPointHistory either fetches the history from the network and rewrites the local table, or
 * builds the popup straight from the local data. Tab and card taps act only after
 * setMenuState(true), and leaving returns the tapped id as a RESULT_OK extra.
 */
package jp.co.lorrovia.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crash.report.CrashReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.InstantwinHistoryDao;
import jp.co.lorrovia.activity.fragment.InstantwinFragment;
import jp.co.lorrovia.activity.fragment.InstantwinStartFragment;
import jp.co.lorrovia.activity.fragment.StarGaugeFragment;
import jp.co.lorrovia.activity.fragment.StarGetFragment;
import jp.co.lorrovia.activity.task.LotteryHistoryTask;
import jp.co.lorrovia.activity.task.LotteryTask;
import jp.co.lorrovia.activity.request.result.ResponseHolder;
import jp.co.lorrovia.activity.request.result.SearchOptions;
import jp.co.lorrovia.activity.view.InstantwinHistoryPopup;

/**
 * InstantWin画面.
 */
public class InstantwinActivity extends MainTabActivity implements View.OnClickListener{
	/** ポップアップのルートビュー */
	private LinearLayout rootLayout;
	/** 引き当て結果保持 */
	private SearchOptions drawResult = null;
	
	/** メニューが開いているかどうかのステータス */
	private boolean isMenuActive = false;
	
	/** Instantwinの履歴ポップアップ */
	private InstantwinHistoryPopup popupView;
	
	/**************************************************************
	 * ライフサイクルメソッド
	 */

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instantwin);
		findViewById(R.id.button_home).setOnClickListener(this);
		findViewById(R.id.button_stamp).setOnClickListener(this);
		findViewById(R.id.button_shop_search).setOnClickListener(this);
		findViewById(R.id.button_setting).setOnClickListener(this);
		ImageView cardButton = (ImageView) findViewById(R.id.button_card);
		cardButton.setImageResource(getCardTabIcon());
		cardButton.setOnClickListener(this);
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		findViewById(R.id.button_close).setOnClickListener(this);

		// The panel animation starts before the fragment is chosen. The staleness check alone
		// decides between the draw flow and the gauge, with no network call at this point.
		animateIn();
		// スタンプ獲得チェック
		if (updateDateStore.isInstantWinStale()) {
			// スタンプを所持していたら引き当て
			showStartFragment();
		} else {
			// 持っていなかったらStarGaugeFragment表示
			showLoseFragment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When a screen opened from here returns RESULT_OK, its data is passed up unchanged and
		// the pop-up closes, so a tab choice made there reaches the caller. Any other result code
		// leaves the pop-up open.
		if (resultCode == RESULT_OK) {
			setResult(resultCode, data);
			finish();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finish(){
		super.finish();
		// Turns off the system close transition, because the panel's own out-animation has already
		// played.
		overridePendingTransition(0, 0);
	}

	/**
	 * ポップアップ表示.
	 */
	private void animateIn() {
		rootLayout.startAnimation(AnimationUtils.loadAnimation(InstantwinActivity.this, R.anim.instantwin_in_animation));
		rootLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * ポップアップのアニメーション (OUT).
	 */
	private void animateOut() {
		Animation as = AnimationUtils.loadAnimation(InstantwinActivity.this, R.anim.instantwin_out_animation);
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		rootLayout.startAnimation(as);
	}
	
	/**************************************************************
	 * 各種Viewの表示 / 非表示制御
	 */

	/**
	 * 引き当てFragmentの表示.
	 */
	public void showStartFragment() {
		switchFragment(InstantwinStartFragment.newInstance(), 0);
	}
	
	/**
	 * 当選結果Fragmentの表示.
	 */
	public void showResultFragment(){
		switchFragment(StarGetFragment.newInstance(), 0);
	}
	
	/**
	 * スタンプ表示をずらすFragmentの表示.
	 */
	public void showLoseFragment() {
		switchFragment(StarGaugeFragment.newInstance(), 0);
	}
	
	/**
	 * 取得済みのIW一覧
	 */
	public void showHistoryFragment(){
		switchFragment(InstantwinFragment.newInstance(), 0);
	}
	/**
	 * 当選結果をセットする
	 */
	public void setDrawResult(SearchOptions opt){
		drawResult = opt;
	}
	/**
	 * 当選結果
	 */
	public SearchOptions getDrawResult(){
		return drawResult;
	}
	/**
	 * 当選したスタンプのアイコン
	 */
	public int getCurrentStarImage(){
		// Uses the count from the current draw, so before any draw the count is 0 and the normal
		// image is returned.
		return getStarWinImage(getCurrentStarCount());
	}
	/**
	 * 当選したスタンプの枚数
	 */
	public int getCurrentStarCount(){
		// Returns 0 while no draw has succeeded in this activity, because drawResult stays null
		// until drawListener gets RESULT_OK.
		return drawResult==null?0:drawResult.getEarnedStarPoint();
	}
	/**
	 * 引き当て結果のフラグを返す
	 */
	public boolean hasBonus(){
		// Returns false when there is no draw result yet, so callers need no null check.
		return drawResult == null?false:drawResult.getHasPrize();
	}
	
	/**
	 * 終了ボタンを表示する場合にtrue
	 * @param isActive
	 */
	public void setMenuState(boolean isActive){
		// true hides the gray overlay and shows the close button. false shows the overlay and
		// makes the close button INVISIBLE, which keeps its layout space. The same flag gates tab
		// taps, card taps and the back key.
		ImageView menuBackButton = (ImageView) findViewById(R.id.button_close);
		isMenuActive = isActive;
		RelativeLayout menuLayout = (RelativeLayout) findViewById(R.id.layout_menu_gray);
		if(isActive){
			menuLayout.setVisibility(View.GONE);
			menuBackButton.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.VISIBLE);
			menuBackButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 当選枚数に応じた画像の取得を行う
	 */
	public int getStarWinImage(int count){
		// タイプ毎に分ける
		int imgId = R.drawable.star_normal_starget;
		// Thresholds: 5 or more gives gold, 2 to 4 gives silver, and anything lower, including 0
		// and negatives, stays normal. For example, a count of 3 fails the first test and passes
		// the second, giving silver.
		if(count>=5){
			imgId = R.drawable.star_gold_starget;
		} else if(count>=2){
			imgId = R.drawable.star_silver_starget;
		}
		return imgId;
	}
	
	/**
	 * ハズレ時（スタンプがない状態）の枚数に応じた画像の取得を行う
	 */
	public int getStarLoseImage(int count){
		// タイプ毎に分ける
		int imgId = R.drawable.star_gold_instantwinlose;
		// Uses the same thresholds as getStarWinImage but with the lose images. For example, 1
		// falls through both tests to the normal image, and 7 gives gold.
		if(count>=5){
			imgId = R.drawable.star_gold_instantwinlose;
		} else if(count>=2){
			imgId = R.drawable.star_silver_instantwinlose;
		} else {
			imgId = R.drawable.star_normal_instantwinlose;
		}
		return imgId;
	}
	
	/**
	 * ポイント抽選を開始する.
	 */
	public void startLottery(){
		// The dialog opened here is dismissed in drawListener for every result code, before the
		// result is handled.
		showSyncDialog(false);
		// 抽選
		new LotteryTask<>(this,
				drawListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 色々なポイント履歴.
	 */
	public void showPointHistory(){
		// Every call sends a screen-view hit, whether the history then comes from the network or
		// from the local table.
		Tracker tracker = ((LawsonApplication) getApplication()).getTracker();
		tracker.setScreenName("instantwin/point_history");
		tracker.send(
				new HitBuilders.ScreenViewBuilder().build());

		// When the history is stale, a fetch runs and historyListener later rewrites the table and
		// shows the popup; otherwise the popup reads the existing local rows right away.
		if(updateDateStore.isInstantWinHistoryStale()){
			showSyncDialog(false);
			new LotteryHistoryTask<>(this,
					historyListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// ローカルDBの履歴からポップアップ表示
			popupView = new InstantwinHistoryPopup(InstantwinActivity.this, 
					(RelativeLayout)findViewById(R.id.layout_popup));
			// The popup is kept in popupView so the back key can dismiss it before doing anything
			// else.
			popupView.show();
		}
	}

	/**************************************************************
	 * イベントリスナー
	 */

	@Override
	public void onBackPressed() {
		// Back key order: an open history popup is dismissed first, and otherwise the pop-up
		// closes only when the menu is active. In any other state the key is ignored.
		if(popupView != null){
			popupView.dismiss();
			popupView = null;
		} else if(isMenuActive){
			animateOut();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_card:
				// Before setMenuState(true) has been called, card and tab taps do nothing.
				if(isMenuActive){
					openCardActivity();
				}
				break;
			case R.id.button_close:
				animateOut();
				break;
			case R.id.button_home:
			case R.id.button_stamp:
			case R.id.button_shop_search:
			case R.id.button_setting:
				if(isMenuActive){
					Intent intent = new Intent();
					intent.putExtra("VIEW_ID", v.getId());
					setResult(RESULT_OK, intent);
					animateOut();
				}
				break;
		}
	}
	
	/**************************************************************
	 * タスクリスナー
	 */
	/**
	 * ポイントの抽選処理
	 */
	private LotteryTask.LotteryListener drawListener = new LotteryTask.LotteryListener() {
			@Override
			public void onResult(LotteryResultCode resultCode, SearchOptions options) {
				dismissDialog();
				// A winning draw keeps the response, so the getters and the result fragment read
				// the new counts from drawResult.
				if(resultCode == LotteryResultCode.RESULT_OK){
					drawResult = options;
					// Card type 1 and card type 2 each store the after-draw star count in their
					// own manager; any other type stores nothing, though the draw date is still
					// recorded.
					int cardType = userSettings.getSelectPointCardType();
					// ストアに結果を設定
					switch(cardType){
					case 1:
						// ポイント（賞品番号をセット）
						pontaManager.setInstantWinStarNum(options.getAfterStarPoint());
						break;
					case 2:
						// クーポン（賞品番号をセット）
						docomoManager.setInstantWinStarNum(options.getAfterStarPoint());
						break;
					default:break;
					}
					
					updateDateStore.setInstantWinDate();
					
					showResultFragment();
				} else if(resultCode == LotteryResultCode.RESULT_NG_PERFORMED){
					// The already-performed case does not assign drawResult, so the getters keep
					// returning their earlier values, 0 and false if no draw succeeded before. The
					// stored star count still comes from the returned options.
					showLoseFragment();
					int cardType = userSettings.getSelectPointCardType();
					switch(cardType){
					case 1:
						// ポイント（賞品番号をセット）
						pontaManager.setInstantWinStarNum(options.getAfterStarPoint());
						break;
					case 2:
						// クーポン（賞品番号をセット）
						docomoManager.setInstantWinStarNum(options.getAfterStarPoint());
						break;
					default:break;
					}
					
					updateDateStore.setInstantWinDate();
				} else if(resultCode == LotteryResultCode.RESULT_NG_OFFLINE){
					// An offline failure and every other code get separate error displays, and
					// neither records the draw date.
					showNetworkError();
				} else {
					showSystemError();
				}
			}
	};

	/**
	 * ポイント履歴の取得処理
	 */
	private LotteryHistoryTask.Listener historyListener = new LotteryHistoryTask.Listener() {
			@Override
			public void onResult(
					LotteryHistoryTask.Listener.Result resultCode,ArrayList<ResponseHolder> options) {
				// Dismissed first so the dialog closes on every path, including the error
				// displays.
				dismissDialog();
				if(resultCode == LotteryHistoryTask.Listener.Result.RESULT_OK){
					// IWの履歴を取得したときのみDBを更新
					try {
						// The delete and insert share one transaction. If insertAll throws,
						// setTransactionSuccessful is skipped and endTransaction rolls back the
						// delete, so the old history rows stay.
						SQLiteDatabase db = DatabaseHelper.getInstance(InstantwinActivity.this).getWritableDatabase();
						InstantwinHistoryDao historyDao = new InstantwinHistoryDao();
						try{
							db.beginTransaction();
							historyDao.deleteAll(db);
							historyDao.insertAll(db, options);
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
							db.close();
						}
					} catch (Exception e) {
						// A database failure is reported and swallowed, so the history date is
						// still updated and the popup still opens on whatever the table then
						// holds.
						CrashReporter.report(e);
						e.printStackTrace();
					}
					
					// Stampのステータス更新
					updateDateStore.setInstantWinHistoryDate();
					
					// ローカルDBの履歴からポップアップ表示
					popupView = new InstantwinHistoryPopup(InstantwinActivity.this, 
							(RelativeLayout)findViewById(R.id.layout_popup));
					// The popup is filled from the local table that was just rewritten, not from
					// the options list itself.
					popupView.show();
				} else if(resultCode == LotteryHistoryTask.Listener.Result.RESULT_NG_OFFLINE){
					showNetworkError();
				} else {
					showSystemError();
				}
			}
	};
	
	/**
	 * 今獲得しているデータの数
	 * @return 獲得枚数
	 */
	public int getDisplayCount(){
		// A draw made in this activity wins and gives its before-draw count. For example, before 3
		// and after 4 returns 3. Without a draw, the count stored by the manager for card type 1
		// or 2 is used, and any other type returns 0.
		int result = 0;
		if(drawResult!=null){
			// 今引き当てたデータがある場合はそれを優先
			result = drawResult.getBeforeStarPoint();
		} else {
			int cardType = userSettings.getSelectPointCardType();
			switch(cardType){
			case 1:
				// ポイント
				result = pontaManager.getInstantWinStarNum();
				break;
			case 2:
				// クーポン
				result = docomoManager.getInstantWinStarNum();
				break;
			default:break;
			}
		}
		return result;
	}
}
