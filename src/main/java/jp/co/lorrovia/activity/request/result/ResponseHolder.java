package jp.co.lorrovia.activity.request.result;

/**
 * 抽選履歴の1件を保持するクラス
 */
public class ResponseHolder {

	/** 抽選日 */
    private String lotteryDate;

    /** 獲得ポイント */
    private int point;

    /**
     * コンストラクタ
     */
    public ResponseHolder() {
    }

    /**
     * 抽選日を取得します.
     * @return 抽選日
     */
	public String getLotteryDate() {
		return lotteryDate;
	}

    /**
     * 抽選日を設定します.
     * @param lotteryDate 抽選日
     */
	public void setLotteryDate(String lotteryDate) {
		this.lotteryDate = lotteryDate;
	}

	/**
	 * 獲得ポイントを設定します.
	 * @param point 獲得ポイント
	 */
	public void setPoint(int point) {
		// No range check is made here, and the value stays 0 until it is set.
		this.point = point;
	}

	/**
	 * 獲得ポイントを取得します.
	 * @return 獲得ポイント
	 */
	public int getPoint() {
		return this.point;
	}

}
