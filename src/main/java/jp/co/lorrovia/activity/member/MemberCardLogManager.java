/*
 * Starts uploads of member card display history and barcode tasks for the logged-in user through
 * one lazily created instance. sendPendingSync reads the selected card type from LwsManager, takes
 * the matching card ID from PontaManager or DocomoManager and starts a BarcodeTask. sendRecord and
 * sendUnsentLogs hand history rows to DisplayHistoryUploadTask on the thread pool executor.
 * sendUnsentLogs first loads every unsent row through MemberCardDisplayLogDao. The row-count
 * checks, the delete and sendUnsentLogs each open a database from DatabaseHelper and close it in
 * finally, and a preference flag records whether the over-50-rows dialog was shown.
 */
package jp.co.lorrovia.activity.member;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.crash.report.CrashReporter;
import jp.co.lorrovia.activity.db.DatabaseHelper;
import jp.co.lorrovia.activity.db.dao.MemberCardDisplayLogDao;
import jp.co.lorrovia.activity.ticket.model.TicketDetail;
import jp.co.lorrovia.activity.task.BarcodeTask;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask.DisplayHistoryListener;
import jp.co.lorrovia.activity.util.AppLog;

public class MemberCardLogManager {

    /**
     * Created once by the synchronized getInstance; it keeps the context of the first caller.
     */
    private static MemberCardLogManager instance = null;

    /**
     * Used for the database helper, the DAO and the upload tasks.
     */
    private final Context context;
    private SharedPreferences preferences = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private MemberCardLogManager(final Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * インスタンスを取得する。
     * インスタンスが存在しない場合は内部でインスタンスの生成を行う。
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static synchronized MemberCardLogManager getInstance(final Context context) {
        // getInstance is synchronized on the class, so concurrent first calls still create only
        // one instance.
        if (instance == null) {
            instance = new MemberCardLogManager(context);
        }
        return instance;
    }

    /**
     * Does nothing unless LwsManager reports a logged-in user. Card type 1 sends the PontaManager
     * ID with isDocomoCard false, and type 2 sends the DocomoManager ID with true. Any other
     * value, including the unset default 0, does nothing. Tasks run on the shared thread pool
     * rather than the default serial AsyncTask executor.
     */
    public synchronized void sendPendingSync(final Activity activity) {
        final LwsManager lwsManager = LwsManager.getInstance(activity);
        final PontaManager pontaManager = PontaManager.getInstance(activity);
        final DocomoManager docomoManager = DocomoManager.getInstance(activity);

        if (lwsManager.isLoggedIn()) {

            final boolean isDocomoCard;
            switch (lwsManager.getSelectPointCardType()) {

                case 1:
                    // Pontaカードの場合
                    isDocomoCard = false;

                    final BarcodeTask<Activity> task = new BarcodeTask<Activity>(activity, pontaManager.getPontaId(), isDocomoCard);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                case 2:
                    // dカードの場合
                    isDocomoCard = true;

                    // getDocomoId returns "" when no ID is stored or decryption fails, and that
                    // value is passed to the task as is.
                    final BarcodeTask<Activity> task2 = new BarcodeTask<Activity>(activity, docomoManager.getDocomoId(), isDocomoCard);
                    task2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

                default:
                    // それ以外の種類では何もしない
                    break;
            }
        }
    }

    /**
     * 未送信取込履歴を送信する.
     *
     * @param ticketDetail  未送信の取込履歴に追加するDBモデル
     * @param displayCardListener 連携結果を処理するリスナー
     */
    public synchronized void sendRecord(final TicketDetail ticketDetail, final DisplayHistoryListener displayCardListener) {

        // Wraps the single record in a list, the same type sendUnsentLogs passes to
        // DisplayHistoryUploadTask.
        final ArrayList<TicketDetail> ticketDetailList = new ArrayList<TicketDetail>();

        ticketDetailList.add(ticketDetail);

        final DisplayHistoryUploadTask<Void, Void, Void> task = new DisplayHistoryUploadTask<>(this.context, ticketDetailList, displayCardListener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Loads every unsent row and uploads them in one DisplayHistoryUploadTask. With no rows it
     * resets the over-50 dialog flag, so isOver50DialogDisplayed returns false again.
     */
    public synchronized void sendUnsentLogs(final DisplayHistoryListener displayCardListener) {
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        final SQLiteDatabase db = helper.getReadableDatabase();

        final MemberCardDisplayLogDao memberCardDisplayLogDao;
        memberCardDisplayLogDao = new MemberCardDisplayLogDao(context);
        ArrayList<TicketDetail> tickets;
        try {

            // DBから取込履歴の未送信データをすべて取得
            tickets = memberCardDisplayLogDao.loadAll(db);
            AppLog.logDebug("非同期送信のデータ件数=" + tickets.size());

            if (tickets.size() > 0) {

                // 未送信取込履歴を送信
                final DisplayHistoryUploadTask<Void, Void, Void> task = new DisplayHistoryUploadTask<>(this.context, tickets, displayCardListener);
                // Runs on the shared thread pool; the database opened here is closed in finally
                // right after the task starts.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                if (isOver50DialogDisplayed()) { // 50行超の未送信ダイアログ表示済みの場合
                    setOver50DialogDisplayed(false); // フラグを無効化
                }
            }
        } catch (final Exception e) {
            // Any exception here is reported and logged, not rethrown, so the method returns
            // normally and the caller gets no error.
            CrashReporter.report(e);
            AppLog.logError("ERROR", e);
        } finally {
            db.close();
        }
    }

    /**
     * ローカルDBの未送信データが50行超の時に表示するダイアログの表示済みフラグをセットする
     *
     * @param isDisplayed 表示済みフラグ
     */
    public void setOver50DialogDisplayed(boolean isDisplayed) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        // Read by isOver50DialogDisplayed, and reset to false by sendUnsentLogs when no unsent
        // rows remain.
        editor.putBoolean("member_card_log_rows_over50_dialog_display_flg", isDisplayed);
        editor.commit();
    }

    /**
     * ローカルDBの未送信データが50行超であるかを取得する.
     *
     * @return true：50行超、false：50行以内
     */
    public boolean isOver50Rows() {
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        final SQLiteDatabase db = helper.getReadableDatabase();

        final MemberCardDisplayLogDao memberCardDisplayLogDao;
        memberCardDisplayLogDao = new MemberCardDisplayLogDao(context);
        // Stays 0 when count throws, so a database error reads as not over 50.
        long count = 0L;
        try {
            // DBから取込履歴の未送信データの件数を取得
            count = memberCardDisplayLogDao.count(db);
            AppLog.logDebug("データ件数=" + count);
        } catch (final Exception e) {
            CrashReporter.report(e);
            AppLog.logError("ERROR", e);
        } finally {
            db.close();
        }
        // Strictly greater-than: exactly 50 rows returns false, and 51 returns true.
        return count > 50L;
    }

    /**
     * ローカルDBの未送信データが50行超の時に表示するダイアログの表示済みフラグを取得する
     *
     * @return true：表示済、false：未表示 or 表示中
     */
    public boolean isOver50DialogDisplayed() {
        // False when the flag was never set.
        return this.preferences.getBoolean("member_card_log_rows_over50_dialog_display_flg", false);
    }

    /**
     * ローカルDBの未送信データが100行超であるかを取得する.
     *
     * @return true：100行超、false：100行以内
     */
    public boolean isOver100Rows() {
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        final SQLiteDatabase db = helper.getReadableDatabase();

        final MemberCardDisplayLogDao memberCardDisplayLogDao;
        memberCardDisplayLogDao = new MemberCardDisplayLogDao(context);
        // Stays 0 on error, so a failure reads as not over 100.
        long count = 0L;
        try {
            // DBから取込履歴の未送信データの件数を取得
            count = memberCardDisplayLogDao.count(db);
        } catch (final Exception e) {
            CrashReporter.report(e);
            AppLog.logError("ERROR", e);
        } finally {
            db.close();
        }
        // Strictly greater-than: 100 rows gives false, and 101 gives true.
        return count > 100L;
    }

    /**
     * ローカルDB 会員証提示履歴データ削除
     *
     * @return 削除処理成功の場合true その他の場合 false
     */
    public boolean deleteLogs() {
        final DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // Opened writable because deleteAll changes the data, and closed in finally whether or not
        // the delete succeeds.
        final SQLiteDatabase db = helper.getWritableDatabase();

        final MemberCardDisplayLogDao memberCardDisplayLogDao;
        memberCardDisplayLogDao = new MemberCardDisplayLogDao(context);

        try {
            memberCardDisplayLogDao.deleteAll(db);
        } catch (final Exception e) {
            CrashReporter.report(e);
            e.printStackTrace();
            // The finally block still closes the database before this false is returned.
            return false;
        } finally {
            db.close();
        }
        return true;
    }

}
