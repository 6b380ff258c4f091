package jp.co.lorrovia.activity.model;

import java.io.Serializable;

/**
 * Holds up to six strings. Only the first two have getters, so the other four are stored but
 * cannot be read through this class.
 */
public class ValueRecord implements Serializable {

	private String firstValue;
	private String secondValue;
	private String thirdValue;
	private String fourthValue;
	private String fifthValue;
	private String sixthValue;

	/**
	 * Two-value form: the third to sixth values are left null.
	 */
	public ValueRecord(String firstValue, String secondValue) {
		this(firstValue, secondValue, null, null, null, null);
	}

	public ValueRecord(String firstValue, String secondValue, String thirdValue,
			String fourthValue, String fifthValue, String sixthValue) {
		this.firstValue = firstValue;
		this.secondValue = secondValue;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
		this.fifthValue = fifthValue;
		this.sixthValue = sixthValue;
	}

	public String getFirstValue() {
		return this.firstValue;
	}

	public String getSecondValue() {
		return this.secondValue;
	}

}
