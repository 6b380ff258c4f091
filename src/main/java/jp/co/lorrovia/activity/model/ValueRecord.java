/*
 * Carries an id and a name plus four optional string values, all set once in a constructor since
 * no setters exist; only id and name have getters.
 */
package jp.co.lorrovia.activity.model;

import java.io.Serializable;

public class ValueRecord implements Serializable {

	private String id;
	private String name;
	private String thirdValue;
	private String fourthValue;
	private String fifthValue;
	private String sixthValue;

	/**
	 * Leaves the four optional values null by delegating to the six-argument constructor.
	 */
	public ValueRecord(String id, String name) {
		this(id, name, null, null, null, null);
	}

	public ValueRecord(String id, String name, String thirdValue,
			String fourthValue, String fifthValue, String sixthValue) {
		this.id = id;
		this.name = name;
		this.thirdValue = thirdValue;
		this.fourthValue = fourthValue;
		this.fifthValue = fifthValue;
		this.sixthValue = sixthValue;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

}
