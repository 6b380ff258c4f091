package jp.co.lorrovia.activity.request.result;

import java.io.Serializable;

/**
 * 店舗情報
 */
public class StoreInfo implements Serializable {

	/**
	 * Every field starts as an empty string, so getters return "" rather than null until set. The
	 * setters do not reject null, so after a set a getter may return null.
	 */
	private String storeName = "";
	private String storeAddress = "";
	private String storePostal = "";
	private String storeCity = "";
	private String storeTel = "";
	private String storeFax = "";
	private String storeHours = "";
	private String storeMap = "";
	private String storeService = "";
	private String storeNote = "";

	/**
	 * 店舗名.
	 * @return the storeName
	 */
	public String getStoreName() {
		return storeName;
	}

	/**
	 * 店舗名.
	 * @param storeName the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * 住所.
	 * @return the storeAddress
	 */
	public String getStoreAddress() {
		return storeAddress;
	}

	/**
	 * 住所.
	 * @param storeAddress the storeAddress to set
	 */
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}


	/**
	 * 郵便番号.
	 * @return storePostal
	 */
	public String getStorePostal() {
		return storePostal;
	}


	/**
	 * 郵便番号.
	 * @param storePostal セットする storePostal
	 */
	public void setStorePostal(String storePostal) {
		this.storePostal = storePostal;
	}


	/**
	 * 市区町村.
	 * @return storeCity
	 */
	public String getStoreCity() {
		return storeCity;
	}


	/**
	 * 市区町村.
	 * @param storeCity セットする storeCity
	 */
	public void setStoreCity(String storeCity) {
		this.storeCity = storeCity;
	}


	/**
	 * FAX番号.
	 * @return storeFax
	 */
	public String getStoreFax() {
		return storeFax;
	}


	/**
	 * 着信用電話番号.
	 * @param storeTel セットする storeTel
	 */
	public void setStoreTel(String storeTel) {
		// Only the setter for the telephone field appears in this class, so storeTel can be
		// written but is not read back here.
		this.storeTel = storeTel;
	}


	/**
	 * 営業時間.
	 * @return storeHours
	 */
	public String getStoreHours() {
		return storeHours;
	}


	/**
	 * FAX番号.
	 * @param storeFax セットする storeFax
	 */
	public void setStoreFax(String storeFax) {
		this.storeFax = storeFax;
	}


	/**
	 * 地図画像情報.
	 * @return storeMap
	 */
	public String getStoreMap() {
		return storeMap;
	}


	/**
	 * 営業時間.
	 * @param storeHours セットする storeHours
	 */
	public void setStoreHours(String storeHours) {
		this.storeHours = storeHours;
	}


	/**
	 * 提供サービス情報.
	 * @return storeService
	 */
	public String getStoreService() {
		return storeService;
	}


	/**
	 * 地図画像情報.
	 * @param storeMap セットする storeMap
	 */
	public void setStoreMap(String storeMap) {
		this.storeMap = storeMap;
	}


	/**
	 * 店舗説明.
	 * @return storeNote
	 */
	public String getStoreNote() {
		return storeNote;
	}


	/**
	 * 提供サービス情報.
	 * @param storeService セットする storeService
	 */
	public void setStoreService(String storeService) {
		this.storeService = storeService;
	}


	/**
	 * 店舗説明.
	 * @param storeNote セットする storeNote
	 */
	public void setStoreNote(String storeNote) {
		this.storeNote = storeNote;
	}

}
