/*
 * Resets the review-request state when the app-update broadcast arrives, unless the installed
 * version name begins with "5.2.0". It marks the review as shown and updated, clears the in-view
 * flag and resets the up count, all through the shared ReviewRequestStore instance.
 */
package jp.co.lorrovia.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.lorrovia.activity.member.ReviewRequestStore;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.AppUtils;

/**
 * アプリ更新直後のみ実行される処理のレシーバクラス
 */
public class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.logDebug("App Update VersioName=" + AppUtils.getVersionName(context));

        if (!AppUtils.getVersionName(context).startsWith("5.2.0")) {
            ReviewRequestStore reviewRequestStore = ReviewRequestStore.getInstance(context);

            // 対象バージョンUP時にReview関連の値初期化
            reviewRequestStore.setReviewShown(true);// 対象バージョンUP時にShownをtrueで保存する
            reviewRequestStore.setReviewUpdated(true);// 対象バージョンUP時にバージョンUPのフラグをtrueにする
            reviewRequestStore.setReviewInView(false);
            reviewRequestStore.resetUpCount();
        }
    }
}
