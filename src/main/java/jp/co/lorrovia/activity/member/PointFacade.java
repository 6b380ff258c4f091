/*
 * Routes reads and writes of the point value to whichever manager matches the card type currently
 * selected in LwsManager, so callers never pick the store themselves.
 */
package jp.co.lorrovia.activity.member;

import android.content.Context;

/**
 * 選択中のポイントカード種別に応じて、ポイント情報の保存先を振り分けるクラス。
 * 種別1はPontaManager、種別2はDocomoManagerに保存する。
 */
public class PointFacade {

    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public PointFacade(Context context) {
        this.context = context;
    }

    /**
     * 選択中のポイントカードのポイント情報を取得する。
     *
     * @return 表示用の書式を適用したポイント情報、カード未選択の場合は空文字
     */
    public String getPoints() {
        // The card type is read again on every call, so changing the selection changes which store
        // later reads and writes use.
        switch (LwsManager.getInstance(context).getSelectPointCardType()) {
            case 1:
                // PontaManager returns text already formatted for display, or "" when nothing is
                // stored.
                return PontaManager.getInstance(context).getPontaPoint();
            case 2:
                return DocomoManager.getInstance(context).getDocomoPoint();
            default:
                return "";
        }
    }

    /**
     * 選択中のポイントカードのポイント情報を保存する。
     *
     * @param points 保存するポイント情報
     */
    public void savePoints(String points) {
        switch (LwsManager.getInstance(context).getSelectPointCardType()) {
            case 1:
                PontaManager.getInstance(context).setPontaPoint(points);
                break;
            case 2:
                DocomoManager.getInstance(context).setDocomoPoint(points);
                break;
            default:
                // For any other card type the value is dropped without being saved.
                break;
        }
    }
}
