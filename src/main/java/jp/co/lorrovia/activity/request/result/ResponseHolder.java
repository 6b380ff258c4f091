package jp.co.lorrovia.activity.request.result;

/**
 * HTTPレスポンスを保持するクラス
 */
public class ResponseHolder {

	/** レスポンスボディ */
    private String body;

    /** ステータスコード */
    private int statusCode;

    /**
     * コンストラクタ
     */
    public ResponseHolder() {
    }

    /**
     * レスポンスボディを取得します.
     * @return レスポンスボディ
     */
	public String getBody() {
		return body;
	}

    /**
     * レスポンスボディを設定します.
     * @param body レスポンスボディ
     */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * ステータスコードを設定します.
	 * @param statusCode ステータスコード
	 */
	public void setStatusCode(int statusCode) {
		// No range check is made here, and the value stays 0 until it is set.
		this.statusCode = statusCode;
	}

	/**
	 * ステータスコードを取得します.
	 * @return ステータスコード
	 */
	public int getStatusCode() {
		return this.statusCode;
	}

}
