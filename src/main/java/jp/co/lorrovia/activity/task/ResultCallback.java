package jp.co.lorrovia.activity.task;

/**
 * レスポンス取得後のコールバック
 * 処理結果とレスポンスを解析したパーサーを受け取る。
 */
public interface ResultCallback<T> {

	/**
	 * 処理結果
	 */
	enum Result {
		/**
		 * There are only two outcomes; no separate server-error value exists.
		 */
		RESULT_DATA_OK,		// 取得完了
		RESULT_NG_OFFLINE	// ネットワーク接続状態がオフライン
	}

	/**
	 * 処理結果を受け取る
	 * @param result 処理結果
	 * @param parser レスポンスを解析したパーサー
	 */
	void onResult(Result result, XmlResultParser<T> parser);
}
