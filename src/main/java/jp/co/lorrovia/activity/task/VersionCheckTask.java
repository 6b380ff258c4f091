/*
 * Downloads a version XML, compares its latest version with the installed app's version name, and
 * tells a listener whether an update, and a forced one, is needed. doInBackground checks
 * connectivity, fetches the XML and runs parseVersion, which fills latestVersion, update and
 * forceUpdate. Failures are mapped to result codes, and onPostExecute hands all four fields to the
 * listener on the UI thread unless cancellation was requested.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import jp.co.lorrovia.activity.util.AppUtils;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

/**
 * バージョンチェックタスク。
 */
public class VersionCheckTask<TParam, TProgress, TResult> extends BaseAsyncTask<TParam, TProgress, TResult> {

	/** バージョンチェック結果リスナー。 */
	public interface Listener {

		/** 結果コード */
		public enum Result {
			RESULT_OK,
			RESULT_NG_SERVER,
			RESULT_NG_OFFLINE
		}

		/**
		 * バージョンチェック結果
		 * @param result 結果コード
		 * @param update 更新ありならtrue
		 * @param forceUpdate 強制更新ならtrue
		 * @param latestVersion 最新バージョン
		 */
		void onResult(Result result, boolean update, boolean forceUpdate, String latestVersion);
	}

	// 結果コード。
	private Listener.Result result;
	// 更新あり。
	private boolean update = false;
	// 強制更新。
	private boolean forceUpdate = false;
	// 最新バージョン。
	private String latestVersion = "";
	// コンテキスト。
	private Context context;
	// リスナー。
	private Listener listener;
	// リクエストURL。
	private String requestUrl;

	/**
	 * コンストラクタ。
	 * @param context コンテキスト
	 * @param listener リスナー
	 */
	public VersionCheckTask(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
		this.requestUrl = "https://www.store.example/app/version/android.xml";
	}

	/**
	 * ネットワーク接続が可能な状態か。
	 * @return 接続可能ならtrue
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		return activeNetwork == null ? false : activeNetwork.isConnected();
	}

	/**
	 * バージョン情報XMLを解析する。
	 * @param xml バージョン情報XML
	 */
	private void parseVersion(String xml) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// tag remembers the last start tag and is cleared after the first text event, so only the
		// text directly after an opening latest or force tag is taken.
		String tag = null;
		String force = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (parser.getEventType() == XmlPullParser.TEXT) {
				if ("latest".equals(tag)) {
					latestVersion = parser.getText().trim();
				} else if ("force".equals(tag)) {
					force = parser.getText().trim();
				}
				tag = null;
			}
		}
		// A reply without latest text is treated as malformed; doInBackground turns this exception
		// into RESULT_NG_SERVER.
		if (latestVersion.length() == 0) {
			throw new XmlPullParserException("latest not found");
		}
		// An update is reported only when the server's version is strictly newer; equal or older
		// gives false.
		update = compareVersion(latestVersion, AppUtils.getVersionName(context)) > 0;
		// Forced only when the trimmed force text is exactly "1"; a missing force element gives
		// false.
		forceUpdate = "1".equals(force);
	}

	/**
	 * ドット区切りのバージョンを数値で比較する。
	 * @param v1 バージョン1
	 * @param v2 バージョン2
	 * @return v1が新しければ正、同じなら0、古ければ負
	 */
	private static int compareVersion(String v1, String v2) {
		// split takes a regex, so the dot is escaped to split on literal dots.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		// Compares part by part up to the longer list, and a missing or non-numeric part counts as
		// 0: "1.10" against "1.9" gives 10 - 9 = 1, newer, while "2.0" against "2" gives 0, the
		// same.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && AppUtils.isNumeric(a[i]) ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && AppUtils.isNumeric(b[i]) ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	/** 別スレッド。 */
	@Override
	protected TResult doInBackground(TParam... params) {
		if (!isCancelRequested()) {
			if (!isNetworkAvailable()) {
				result = Listener.Result.RESULT_NG_OFFLINE;
			} else {
				// Starts as OK, and each catch below downgrades it.
				result = Listener.Result.RESULT_OK;
				try {
					parseVersion(HttpClient.fetchPage(requestUrl));
				} catch (HttpResponseException e) {
					result = Listener.Result.RESULT_NG_SERVER;
				} catch (XmlPullParserException e) {
					result = Listener.Result.RESULT_NG_SERVER;
				} catch (IOException e) {
					// An IOException while fetching or reading is reported as offline rather than
					// as a server error.
					e.printStackTrace();
					result = Listener.Result.RESULT_NG_OFFLINE;
				}
			}
		}
		return null;
	}

	/** UIスレッド。 */
	@Override
	protected void onPostExecute(TResult r) {
		if (!isCancelRequested()) {
			if (listener != null) {
				listener.onResult(result, update, forceUpdate, latestVersion);
			}
		}
	}

}
