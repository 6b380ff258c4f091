package jp.co.lorrovia.activity.request.result;

/**
 * Plain holder of a draw result. Everything starts at 0 or false, and nothing here keeps the prize
 * and the star points consistent with each other.
 */
public class SearchOptions {

	/** 獲得スターポイント. */
	private int earnedStarPoint;

	/** 賞品の種別. */
	private int prizeKind;

	/** 賞品の値. */
	private int prizeValue;

	/** 抽選前のスターポイント */
	private int beforeStarPoint;

	/** 抽選後のスターポイント */
	private int afterStarPoint;

	/** 賞品に当選したか？ true: 当選 false: 賞品なし */
	private boolean hasPrize;

	public int getAfterStarPoint() {
		return afterStarPoint;
	}

	public void setAfterStarPoint(int afterStarPoint) {
		this.afterStarPoint = afterStarPoint;
	}

	/**
	 * Pass true when a prize was won, and false when there is none.
	 */
	public void setHasPrize(boolean bool) {
		this.hasPrize = bool;
	}

	public int getBeforeStarPoint() {
		return beforeStarPoint;
	}

	public void setBeforeStarPoint(int beforeStarPoint) {
		this.beforeStarPoint = beforeStarPoint;
	}

	public int getEarnedStarPoint() {
		return earnedStarPoint;
	}

	public void setEarnedStarPoint(int earnedStarPoint) {
		this.earnedStarPoint = earnedStarPoint;
	}

	public void setPrizeKind(int prizeKind) {
		this.prizeKind = prizeKind;
	}

	public boolean getHasPrize() {
		return hasPrize;
	}

	public int getPrizeKind() {
		return prizeKind;
	}

	public void setPrizeValue(int prizeValue) {
		this.prizeValue = prizeValue;
	}

	public int getPrizeValue() {
		return prizeValue;
	}
}
