package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.crash.report.CrashReporter;

import java.io.IOException;
import java.util.HashMap;

import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.DebugLog;
import jp.co.lorrovia.activity.util.HttpClient;

/**
 * Runs one GET in the background and hands the parser, not the return value, to the callback. The
 * outcome travels in mResultCode.
 */
public class ShopSearchTask<TParam, TProgress, TResult> extends
		BaseAsyncTask<TParam, TProgress, TResult> {

	/**
	 * レスポンス取得後のコールバック
	 */
	protected ResultCallback<TResult> mCallback;

	/**
	 * リクエストURLの提供とレスポンスの解析を行うパーサー
	 */
	protected XmlResultParser<TResult> mParser;

    /**
     * Every request carries a Referer header. The URL is logged decoded so percent-escapes read as
     * plain text.
     */
    private String fetchPage(String urlString) throws IOException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Referer", "http://storemap.example/");

    	AppLog.logDebug("url: " + Uri.decode(urlString));
        return HttpClient.fetchPageWithHeaders(urlString, headers);
    }

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param parser パーサー
	 * @param callback コールバック
	 */
	public ShopSearchTask(Context context,
			XmlResultParser<TResult> parser, ResultCallback<TResult> callback) {
		this.context = context;
		mParser = parser;
		mCallback = callback;
	}

	private boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;
        if (networkInfo != null) {
        	DebugLog.debug("ShopSearchTask", "isConnected=" + networkInfo.isConnected());
            isConnected = networkInfo.isConnected();
        }
        return isConnected;
	}

	private ResultCallback.Result mResultCode;
	private Context context;
	@Override
	protected TResult doInBackground(TParam... params) {
		DebugLog.error("ShopSearchTask", "start doInBackground");
		// Reset to OK on each run so an earlier offline result does not carry over. The offline
		// check and a failed fetch change it.
		mResultCode = ResultCallback.Result.RESULT_DATA_OK;
		if (isCancelRequested()) {
			return null;
		}

		// ネットワークに接続されているかチェック
		if (!isNetworkConnected()) {
			DebugLog.warn("ShopSearchTask", "ネットワーク接続状態がオフライン");
			mResultCode = ResultCallback.Result.RESULT_NG_OFFLINE;
			return null;
		}

		// The URL to fetch comes from the parser's getRequestUrl, so the parser decides what is
		// requested.
		String urlStr = mParser.getRequestUrl();

		try{
			if (isCancelRequested()) {
				return null;
			}

			String result = fetchPage(urlStr);
			// Checked again after the network wait, which can be long, so a cancelled task never
			// feeds text to the parser.
			if (isCancelRequested()) {
				return null;
			}

			mParser.parse(result);

		} catch(Exception e){
			// 例外を報告して処理を続行
			CrashReporter.report(e);
			// A failed fetch or parse reaches the callback as offline, not as data.
			mResultCode = ResultCallback.Result.RESULT_NG_OFFLINE;
			e.printStackTrace();
		}
		DebugLog.error("ShopSearchTask", "end doInBackground");
		// The return value is always null. Results reach the caller only through the parser in
		// onPostExecute.
		return null;
	}

	@Override
	protected void onPostExecute(TResult result) {
		// A cancelled task never calls back.
		if (isCancelRequested()) {
			return;
		}

		if (mCallback != null) {
			mCallback.onResult(mResultCode, mParser);
		}
	}
}
