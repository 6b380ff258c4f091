/*
 * Keeps one shared instance over the default SharedPreferences, holding a launch counter and three
 * independent review flags, each written with a synchronous commit. incrementUpCount reads the
 * counter, adds one and writes it back, and resetUpCount removes it. The flags are plain boolean
 * setters and getters that read false until they are first saved.
 */
package jp.co.lorrovia.activity.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * レビュー依頼の表示状態と起動回数をプリファレンスに保持するクラス。
 */
public class ReviewRequestStore {

    /**
     * Created by the first getInstance call, whose context is the only one used; later contexts
     * are ignored.
     */
    private static ReviewRequestStore instance = null;

    private SharedPreferences preferences = null;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    private ReviewRequestStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * インスタンスを取得する。
     * インスタンスが存在しない場合は内部でインスタンスの生成を行う。
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static ReviewRequestStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReviewRequestStore(context);
        }
        return instance;
    }

    /**
     * 起動回数を1つ増やして保存する。
     */
    public void incrementUpCount() {
        final SharedPreferences.Editor editor = preferences.edit();
        // Read, then write: a stored 4 becomes 5, and when nothing is stored the first call saves
        // 1.
        editor.putLong("lws_review_up_count", getUpCount() + 1L);
        editor.commit();
    }

    /**
     * 起動回数を取得する。
     *
     * @return 起動回数、未保存の場合は0
     */
    public long getUpCount() {
        return preferences.getLong("lws_review_up_count", 0L);
    }

    /**
     * 起動回数を初期化する。
     */
    public void resetUpCount() {
        final SharedPreferences.Editor editor = preferences.edit();
        // Removing the key rather than storing 0 is enough, because getUpCount defaults to 0 when
        // the key is missing.
        editor.remove("lws_review_up_count");
        editor.commit();
    }

    /**
     * レビュー依頼を表示するかどうかを保存する。
     *
     * @param reviewShown 表示する場合はtrue
     */
    public void setReviewShown(final boolean reviewShown) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_review_shown", reviewShown);
        editor.commit();
    }

    /**
     * レビュー依頼を表示するかどうかを取得する。
     *
     * @return 表示する場合はtrue
     */
    public boolean isReviewShown() {
        // Each flag has its own key, so setting one never changes the other two.
        return preferences.getBoolean("lws_review_shown", false);
    }

    /**
     * バージョンアップ後かどうかを保存する。
     *
     * @param reviewUpdated バージョンアップ後の場合はtrue
     */
    public void setReviewUpdated(final boolean reviewUpdated) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_review_updated", reviewUpdated);
        editor.commit();
    }

    /**
     * バージョンアップ後かどうかを取得する。
     *
     * @return バージョンアップ後の場合はtrue
     */
    public boolean isReviewUpdated() {
        return preferences.getBoolean("lws_review_updated", false);
    }

    /**
     * レビュー依頼を表示済みかどうかを保存する。
     *
     * @param reviewInView 表示済みの場合はtrue
     */
    public void setReviewInView(final boolean reviewInView) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("lws_review_in_view", reviewInView);
        editor.commit();
    }

    /**
     * レビュー依頼を表示済みかどうかを取得する。
     *
     * @return 表示済みの場合はtrue
     */
    public boolean isReviewInView() {
        return preferences.getBoolean("lws_review_in_view", false);
    }
}
