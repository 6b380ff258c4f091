// Stand-in for HoloGraphLibrary's PieSlice (com.echo.holographlibrary), with the members the code
// calls: setColor(int), setValue(float) and setGoalValue(float), the value to animate to.
package com.echo.holographlibrary;

/**
 * 円グラフの一切れ.
 */
public class PieSlice {

	/** 色 */
	int color;

	/** 値 */
	float value;

	/** アニメーション前の値 */
	float oldValue;

	/** アニメーション後の値 */
	float goalValue;

	/**
	 * 色を設定する.
	 *
	 * @param color 色
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * 値を設定する.
	 *
	 * @param value 値
	 */
	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * アニメーション後の値を設定する.
	 *
	 * @param goalValue アニメーション後の値
	 */
	public void setGoalValue(float goalValue) {
		this.goalValue = goalValue;
	}
}
