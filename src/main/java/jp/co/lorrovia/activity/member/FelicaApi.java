/*
 * Talks to a card service's HTTP API for three card operations, and turns a hex-encoded launch
 * string into an Intent for an external activity. register, withdraw and fetchWallet each start an
 * AsyncTask that fetches one URL in the background. On the UI thread that task then reads
 * resultCode from the JSON reply and calls a listener. A successful register stores tokenTicket,
 * which walletUrl puts into the next wallet request, and for update kind 0 or 1 register calls
 * fetchWallet itself. Results of register and fetchWallet go to the listener set by setListener
 * and those of withdraw to the one set by setWithdrawListener, so set both before making calls.
 */
package jp.co.lorrovia.activity.member;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.crash.report.CrashReporter;

import org.json.JSONObject;

import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.HttpResponseException;

public class FelicaApi {
	/**
	 * Holds only the most recently started task; each call to fetchWallet, withdraw or register
	 * replaces it.
	 */
	private AsyncTask<Void, Void, Void> task;

	/**
	 * Set from a successful register reply and read by walletUrl; it is null until then, which
	 * string concatenation writes into the URL as "null".
	 */
	private String tokenTicket;
	private FelicaListener listener;
	private FelicaWithdrawListener withdrawListener;

	public interface FelicaListener {
		public void onStartUp(String startUpUrl, String cookie);
		public void onCardKindUpdate(int updateKind);
		public void onError(String code);
	}

	public interface FelicaWithdrawListener {
		public void onAlreadyDone();
		public void onWithdrawn(String logoutUrl);
		public void onFailure(String result, int cardKind);
	}

	/**
	 * Returns null when url has no colon. Otherwise everything after the first colon is read as
	 * hex, two digits per byte, and the bytes are decoded as Shift_JIS into the Intent's URI. An
	 * odd-length or non-hex tail throws IllegalArgumentException from hexToBytes to the caller.
	 */
	public static Intent parseIntent(String url) {
		Intent intent = null;
		final String execAppDelimiter = ":";
		int markerPosition = url.indexOf(execAppDelimiter);

		// アプリの起動IDとパラメータを抽出
		if (markerPosition >= 0) {
			// 起動パラメータをデコード
			String uriForIntent = url.substring(markerPosition + execAppDelimiter.length());
			byte[] uriSjis = hexToBytes(uriForIntent);
			String decodedUri = new String(uriSjis, java.nio.charset.Charset.forName("Shift_JIS"));

			intent = buildIntent(decodedUri);
		}

		return intent;
	}

	private static Intent buildIntent(String urlStr) {
		// The Intent names an explicit package and activity, so it resolves only when that app is
		// installed; the decoded URI travels as its data.
		Intent intent = new Intent();
		intent.setData(Uri.parse(urlStr));
		intent.setClassName(
				"com.felicanetworks.mfw.a.main",
				"com.felicanetworks.mfw.a.main.WebPluginActivity"
		);
		return intent;
	}

	/**
	 * Card kind is left-padded with zeros to at least two digits: 2 becomes "02" and 12 stays
	 * "12". 123 also stays "123", since leftPad does not truncate.
	 */
	private String walletUrl(int cardKind){
		String url = "https://api.store.example/point_card/felica_api/wallet/";
		url += "?tokenTicket=" + tokenTicket;
		url += "&cardKind=" + org.apache.commons.lang3.StringUtils.leftPad(String.valueOf(cardKind), 2, "0");
		return url;
	}

	/**
	 * Expects pontaId already padded by the caller; withdraw pads it to 20 characters first.
	 */
	private String withdrawUrl(String pontaId, int cardKind) {
		String url = "https://api.store.example/point_card/felica_api/withdraw/";
		url +=  "?pontaId=" + pontaId;
		url += "&cardKind=" + org.apache.commons.lang3.StringUtils.leftPad(String.valueOf(cardKind), 2, "0");
		return url;
	}
	
	/**
	 * The device name comes already escaped from DeviceUtils.getDeviceInfo(); the uuid (hex) goes
	 * into the query as it is.
	 */
	private String registerUrl(String pontaId, String uuid, String deviceName, int cardKind) {
		String url = "https://api.store.example/point_card/felica_api/register/";
		url += "?pontaId=" + pontaId;
		url += "&uuid=" + uuid;
		url += "&deviceName=" + deviceName;
		url += "&cardKind=" + org.apache.commons.lang3.StringUtils.leftPad(String.valueOf(cardKind), 2, "0");
		return url;
	}
	
	/**
	 * Each pair of characters becomes one byte as high*16+low, so "1F" gives 1*16+15 = 31, and
	 * both upper- and lower-case hex digits parse. Values from 128 to 255 wrap to negative bytes
	 * in the cast, which keeps the bit pattern.
	 */
	private static byte[] hexToBytes(String hex)
    {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];

        // Odd length is rejected before the loop, which would otherwise read past the end with
        // charAt(i + 1).
        if (length % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + hex);
        }

        for (int i = 0; i < length; i += 2) {

            try {
                int h = Integer.parseInt(String.valueOf(hex.charAt(i)), 16);
                int l = Integer.parseInt(String.valueOf(hex.charAt(i + 1)), 16);
                bytes[i / 2] = (byte) (h * 16 + l);
            } catch(NumberFormatException nfe) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + hex);
            }
        }
        return bytes;
    }

	/**
	 * Sends tokenTicket and cardKind to the wallet endpoint. A resultCode of "000" passes
	 * startUpUrl and cookie to onStartUp, and any other code goes to onError as "005-" plus that
	 * code.
	 */
	public void fetchWallet(final int cardKind) {
		task = new AsyncTask<Void, Void, Void>() {
			String response;
			@Override
			protected Void doInBackground(Void... param) {
				String url = walletUrl(cardKind);
				try {
					// Runs off the UI thread; the listener is touched only later, in
					// onPostExecute.
					response = HttpClient.fetchPage(url);
				} catch (HttpResponseException e) {
					CrashReporter.report(e);
					// HTTPSでレスポンスコードが4xxならレスポンスなしとしてエラー通知へ
					if (url.startsWith("https")) {
						// The status is compared as text, so 404 gives "404" and matches the
						// leading "4".
						String statusCodeStr = "" + e.getStatusCode();
						if (statusCodeStr.startsWith("4")) {
							response = null;
						}
					}
				} catch (Exception e) {
					CrashReporter.report(e);
					response = null;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void notUse) {
				try {
					// Any exception here, whether from parsing the reply or from reading a missing
					// field, ends in the catch and reports "004-999" instead.
					JSONObject json = new JSONObject(response);
					String resultCode = json.getString("resultCode");
					if (resultCode.equals("000")) {
						String startUpUrl = json.getString("startUpUrl");
						String cookie = json.getString("cookie");
						listener.onStartUp(startUpUrl, cookie);
					} else {
						listener.onError("005-" + resultCode);
					}
				} catch (Exception e) {
					CrashReporter.report(e);
					listener.onError("004-999");
					e.printStackTrace();
				}
			}
        };
        task.execute();
	}

	/** モバイルカードを削除 **/
	public void withdraw(final String pontaId, final int cardKind) {
		task = new AsyncTask<Void, Void, Void>() {
			String response = null;
			@Override
			protected Void doInBackground(Void... params) {
				// leftPad to 20 with zeros turns "12345" into fifteen zeros followed by "12345";
				// an ID of 20 or more characters is left as it is.
				String paddedPontaId = org.apache.commons.lang3.StringUtils.leftPad(pontaId, 20, "0");
				String url = withdrawUrl(paddedPontaId, cardKind);
				try {
					response = HttpClient.fetchPage(url);
				} catch (HttpResponseException e) {
					CrashReporter.report(e);
					if (url.startsWith("https")) {
						String statusCodeStr = "" + e.getStatusCode();
						if (statusCodeStr.startsWith("4")) {
							response = null;
						}
					}
				} catch (Exception e) {
					CrashReporter.report(e);
					response = null;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void notUse) {
				try {
					JSONObject json = new JSONObject(response);
					String resultCode = json.getString("resultCode");
					// 000 passes on a logout page chosen by card kind, only kind 2 taking the second
					// page; 100 means already withdrawn; any other code is a failure.
					switch (resultCode) {
						case "000":
							// 抜き処理完了
							if(cardKind != 2) {
								// ポイントカードの場合
								withdrawListener.onWithdrawn("https://data.store.example/app/mobile-card/logout_ponta.html");
							} else {
								// dポイントカードの場合
								withdrawListener.onWithdrawn("https://data.store.example/app/mobile-card/logout_dpoint.html");
							}
							break;
						case "100":
							// 既に抜き外し済のカード IDの場合
							withdrawListener.onAlreadyDone();
							break;
						default:
							// 抜き処理失敗
							withdrawListener.onFailure("102-" + resultCode, cardKind);
							break;
					}
				} catch (Exception e) {
					CrashReporter.report(e);
					// Parse or field errors report "101-999" with the card kind, kept apart from
					// the "102-" codes that carry a server result.
					withdrawListener.onFailure("101-999", cardKind);
					e.printStackTrace();
				}
			}
		};
        task.execute();
	}

	/**
	 * Registers the card and device, then acts on the reply. On "000" it stores tokenTicket and,
	 * for updateKind 0 or 1, calls fetchWallet with the same card kind, so the listener later gets
	 * onStartUp or onError from that second request.
	 */
	public void register(final String pontaId, final String uuid, final String deviceName, final int cardKind) {
		task = new AsyncTask<Void, Void, Void>() {
			String response;
			@Override
			protected Void doInBackground(Void... params) {
				String paddedPontaId = org.apache.commons.lang3.StringUtils.leftPad(pontaId, 20, "0");
				String url = registerUrl(paddedPontaId, uuid, deviceName, cardKind);
				try {
					response = HttpClient.fetchPage(url);
				} catch (HttpResponseException e) {
					CrashReporter.report(e);
					if (url.startsWith("https")) {
						String statusCodeStr = "" + e.getStatusCode();
						if (statusCodeStr.startsWith("4")) {
							response = null;
						}
					}
				} catch (Exception e) {
					CrashReporter.report(e);
					response = null;
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void notUse) {
				try {
					JSONObject json = new JSONObject(response);
					String resultCode = json.getString("resultCode");
					if (resultCode.equals("000")) {
						// updateKind must be present when resultCode is "000", or getInt throws
						// and the catch reports "001-999".
						int updateKind = json.getInt("updateKind");
						// Stored before the branch because fetchWallet below builds its URL from
						// this field.
						tokenTicket = json.getString("tokenTicket");
						if (updateKind == 0 || updateKind == 1) {
							fetchWallet(cardKind);
						} else if (updateKind == 2){
							listener.onCardKindUpdate(2);
						}else if (updateKind == 3) {
							listener.onCardKindUpdate(3);
						}else if (updateKind == 4) {
							listener.onCardKindUpdate(4);
						}

					} else {
						// Server codes other than "000" come back as "002-" plus the code, while
						// parse failures come back as "001-999".
						listener.onError("002-" + resultCode);
					}
				} catch (Exception e) {
					CrashReporter.report(e);
					listener.onError("001-999");
					e.printStackTrace();
				}
			}
        };
        task.execute();
	}

	/**
	 * Not checked for null, and onPostExecute calls it directly, so set it before any request
	 * whose reply needs it.
	 */
	public void setListener(FelicaListener listener) {
		this.listener = listener;
	}

	public void setWithdrawListener(FelicaWithdrawListener listener) {
		this.withdrawListener = listener;
	}
}
