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
	private String pontaId = "";
	private String encryptedPontaId = "";
	private String lidSys = "";
	private String encryptedLidSys = "";
	private String errorCode = "";
	private String errorMessage = "";
	private String docomoId = "";
	private String encryptedDocomoId = "";
	private String loginId = "";
	private String password = "";

	/**
	 * PontaID.
	 * @return the pontaId
	 */
	public String getPontaId() {
		return pontaId;
	}

	/**
	 * PontaID.
	 * @param pontaId the pontaId to set
	 */
	public void setPontaId(String pontaId) {
		this.pontaId = pontaId;
	}

	/**
	 * 暗号化されたPontaID.
	 * @return the encryptedPontaId
	 */
	public String getEncryptedPontaId() {
		return encryptedPontaId;
	}

	/**
	 * 暗号化されたPontaID.
	 * @param encryptedPontaId the encryptedPontaId to set
	 */
	public void setEncryptedPontaId(String encryptedPontaId) {
		this.encryptedPontaId = encryptedPontaId;
	}


	/**
	 * LID SYS.
	 * @return lidSys
	 */
	public String getLidSys() {
		return lidSys;
	}


	/**
	 * LID SYS.
	 * @param lidSys セットする lidSys
	 */
	public void setLidSys(String lidSys) {
		this.lidSys = lidSys;
	}


	/**
	 * 暗号化されたLID SYS.
	 * @return encryptedLidSys
	 */
	public String getEncryptedLidSys() {
		return encryptedLidSys;
	}


	/**
	 * 暗号化されたLID SYS.
	 * @param encryptedLidSys セットする encryptedLidSys
	 */
	public void setEncryptedLidSys(String encryptedLidSys) {
		this.encryptedLidSys = encryptedLidSys;
	}


	/**
	 * エラーメッセージ.
	 * @return errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}


	/**
	 * エラーコード.
	 * @param errorCode セットする errorCode
	 */
	public void setErrorCode(String errorCode) {
		// Only the setter for the error code appears in this class, so errorCode can be
		// written but is not read back here.
		this.errorCode = errorCode;
	}


	/**
	 * docomoID.
	 * @return docomoId
	 */
	public String getDocomoId() {
		return docomoId;
	}


	/**
	 * エラーメッセージ.
	 * @param errorMessage セットする errorMessage
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	/**
	 * 暗号化されたdocomoID.
	 * @return encryptedDocomoId
	 */
	public String getEncryptedDocomoId() {
		return encryptedDocomoId;
	}


	/**
	 * docomoID.
	 * @param docomoId セットする docomoId
	 */
	public void setDocomoId(String docomoId) {
		this.docomoId = docomoId;
	}


	/**
	 * ログインID.
	 * @return loginId
	 */
	public String getLoginId() {
		return loginId;
	}


	/**
	 * 暗号化されたdocomoID.
	 * @param encryptedDocomoId セットする encryptedDocomoId
	 */
	public void setEncryptedDocomoId(String encryptedDocomoId) {
		this.encryptedDocomoId = encryptedDocomoId;
	}


	/**
	 * パスワード.
	 * @return password
	 */
	public String getPassword() {
		return password;
	}


	/**
	 * ログインID.
	 * @param loginId セットする loginId
	 */
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}


	/**
	 * パスワード.
	 * @param password セットする password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

}
