/*
 * Runs a card registration flow for a subclass. On creation it builds an encrypted session token
 * from the device UUID in the background and connects a FelicaApi whose callbacks arrive in this
 * fragment. A subclass calls startRegistration with an ID, and FelicaApi answers through the
 * FelicaListener methods: onStartUp stores a cookie and opens an activity for a URL, and
 * onActivityResult fetches the returned page with that cookie. If the page contains a fixed marker
 * path, a completion dialog is shown and onRegisterSuccess runs after it closes. A missing page, a
 * missing marker, a cancelled activity or a reported error ends in an error dialog with a code.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.crash.report.CrashReporter;

import java.io.IOException;
import java.util.HashMap;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.aescipher.PrimaryCipher;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.member.FelicaApi;
import jp.co.lorrovia.activity.member.FelicaApi.FelicaListener;
import jp.co.lorrovia.activity.member.UuidFetcher;
import jp.co.lorrovia.activity.util.HttpClient;

/**
 * dカード登録処理を行うFragment
 */
public abstract class DCardRegistrationFragment extends Fragment implements FelicaListener {

	/** Progress Dialog. */
	private ProgressDialog registerProgressDialog = null;
	/**
	 * Closed through dismissProgress, which does nothing while this field is null.
	 */
	private ProgressDialog progressDialog = null;
	/** Session token. */
	private String sessionToken;
	/** FeliCa API. */
	private FelicaApi felicaApi;
	/**
	 * Set in onStartUp and sent as the Cookie header in checkRegistrationPage; it stays null until
	 * onStartUp has run.
	 */
	private String cookie;

	/**
	 * メッセージダイアログを表示します
	 * @param message 表示するメッセージ
	 * @param runnable ダイアログが閉じられ、存在しない場合に実行するRunnable
	 */
	private Dialog showMessageDialog(final String message, final Runnable runnable) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		// With a null listener, OK just closes the dialog, and that close fires the dismiss
		// listener below.
		builder.setPositiveButton(R.string.news_ok, null);
		final Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				// The runnable runs only if the dialog is no longer showing at dismissal; both
				// callers in this class pass a non-null runnable.
				if (!((Dialog)dialog).isShowing()) {
					runnable.run();
				}
			}
		});
		// Back and outside touches cannot close the dialog, so the user has to press OK to reach
		// the runnable.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 登録中のProgress Dialogを表示します
	 */
	private void showRegisterProgress() {
		// An earlier registration spinner is closed first, so repeated calls do not stack two
		// spinners.
		if (registerProgressDialog != null) {
			registerProgressDialog.dismiss();
		}
		registerProgressDialog = new ProgressDialog(getActivity());
		registerProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		registerProgressDialog.setMessage(getString(R.string.pointcard_regist_progress_dialog, getString(R.string.pointcard_name_dcard)));
		registerProgressDialog.setCancelable(false);
		registerProgressDialog.show();
	}
	
	/**
	 * UUIDを暗号化し、登録APIへ送信するSession Tokenとして保持します
	 */
	private void prepareSessionToken() {
		// The UUID is fetched on a background thread, and encryption then runs on the main thread
		// in onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			
			String uuid = null;
			
			@Override
			protected Void doInBackground(final Void... params) {
				final UuidFetcher uuidFetcher = new UuidFetcher(getActivity());
				uuid = uuidFetcher.fetchUuid(getActivity());
				return null;
			}
			
			@Override
			protected void onPostExecute(final Void result) {
				String s = null;
				try {
					// A null or empty UUID leaves sessionToken null, and startRegistration then
					// builds the token itself.
					if (uuid != null && !uuid.equals("")) {
						final PrimaryCipher cipher = new PrimaryCipher(getActivity());
						s = cipher.encrypt(uuid);
					}
					sessionToken = s;
				} catch (Exception e2) {
					dismissProgress();
				}
			}
			
		}.execute();
	}
	
	/**
	 * 指定されたURLのページを取得し、登録完了かどうかを確認します
	 * @param _url 取得するURL
	 */
	private void checkRegistrationPage(final String _url) {
		new AsyncTask<Void, Void, Void>() {
			
			String body;
			
			@Override
			protected Void doInBackground(final Void... params) {
				try {
					final HashMap<String, String> reqHeaders = new HashMap<String, String>();
					reqHeaders.put("Cookie", cookie);
					// A fixed mobile browser User-Agent is sent together with the cookie saved in
					// onStartUp.
					reqHeaders.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.4; ja-jp; SonySO-04D Build/7.0.D.1.117) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
					body = HttpClient.fetchPageWithHeaders(_url, reqHeaders);
				} catch (IOException e2) {
					CrashReporter.report(e2);
					body = null;
					e2.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(final Void result) {
				// Success depends only on the body containing this fixed path; a null body or a
				// page without it shows the default error.
				if (body != null && body.contains("/m/g/S0000171?GID=6904")) {
					// Progress dialogs close and the subclass is notified only after the user
					// dismisses the completion message.
					showMessageDialog(getString(R.string.pointcard_regist_complete, getString(R.string.pointcard_name_dcard)), new Runnable() {
							@Override
							public void run() {
								dismissProgress();
								if (registerProgressDialog != null && registerProgressDialog.isShowing()) {
									registerProgressDialog.dismiss();
								}
								onRegisterSuccess();
							}
						});
				} else {
					showRegisterError(null);
				}
			}
			
		}.execute();
	}

	/**
	 * 登録に失敗した場合にダイアログを表示します
	 * @param code エラーコード
	 */
	private void showRegisterError(final String code) {
		String showCode;
		// A null code becomes 008-999, the code used for each failure this class detects itself.
		if (code == null) {
			showCode = "008-999";
		} else {
			showCode = code;
		}

		// Any spinners are closed before the error dialog opens.
		dismissAllDialogs();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.pointcard_regist_error, getString(R.string.pointcard_name_dcard), showCode));
		builder.setPositiveButton(R.string.news_ok, null);
		builder.create().show();
	}

	/**
	 * 表示しているダイアログを全て閉じます
	 */
	private void dismissAllDialogs() {
		dismissProgress();
		if (registerProgressDialog != null && registerProgressDialog.isShowing()) {
			registerProgressDialog.dismiss();
		}
	}

	@Override
	public void onCardKindUpdate(final int kind) {
		int resId = 0;
		// Kinds 2, 3 and 4 each select a notice; any other kind leaves resId at 0, and no dialog
		// is shown.
		switch (kind) {
			case 2:
				resId = R.string.pointcard_regist_change_card_number;
				break;
			case 3:
				resId = R.string.pointcard_regist_change_UID;
				break;
			case 4:
				resId = R.string.pointcard_regist_MNP_change_card_number;
				break;
		}

		if (resId != 0) {
			showMessageDialog(getString(resId, getString(R.string.pointcard_name_dcard)), new Runnable() {
				@Override
				public void run() {
					// Once the notice is closed, the wallet is fetched again with card type 2, the
					// same type passed to register.
					felicaApi.fetchWallet(2);
				}
			});
		}
	}

	/**
	 * 登録を開始します
	 * @param secondaryId セカンダリID
	 */
	protected void startRegistration(final String secondaryId) {
		// The spinner is shown before the token check, so it is already visible while a missing
		// token is built below.
		showRegisterProgress();
		dismissProgress();
		// Session Tokenが未取得の場合はここで取得する
		if (sessionToken == null || sessionToken.equals("")) {
			try {
				// Unlike prepareSessionToken, this fetches and encrypts the UUID on the calling
				// thread.
				final UuidFetcher uuidFetcher = new UuidFetcher(getActivity());
				// If this throws, registration is not sent and the generic error is shown.
				sessionToken = new PrimaryCipher(getActivity()).encrypt(uuidFetcher.fetchUuid(getActivity()));
			} catch (Exception e2) {
				dismissProgress();
				showRegisterError(null);
				return;
			}
		}

		// Card type 2 is sent with the token and device info; no result comes back here, and the
		// outcome is handled in the FelicaListener callbacks.
		felicaApi.register(secondaryId, sessionToken, DeviceUtils.getDeviceInfo(), 2);
	}

	@Override
	public void onStartUp(final String _url, final String cookie) {
		// The cookie is saved before the activity starts, because checkRegistrationPage needs it
		// once request code 0 returns.
		this.cookie = cookie;
		startActivityForResult(FelicaApi.parseIntent(_url), 0);
	}

	/**
	 * Public so that other code can close the progress dialog; a null field makes the call do
	 * nothing.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(final String code) {
		showRegisterError(code);
	}

	/**
	 * Called on the main thread after the completion dialog is dismissed and both progress dialogs
	 * are closed.
	 */
	public abstract void onRegisterSuccess();

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 0, which comes from onStartUp, is handled; other codes are ignored.
		switch (requestCode) {
			case 0: {
				if (resultCode == Activity.RESULT_OK) {
					// The data URI of the result Intent is the page that is checked for the
					// completion marker.
					checkRegistrationPage(data.getData().toString());
				} else {
					showRegisterError(null);
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The token is built in the background while felicaApi is set up; if it is still missing
		// later, startRegistration builds it.
		prepareSessionToken();

		felicaApi = new FelicaApi();
		// From here on, FelicaApi callbacks reach this fragment's listener methods.
		felicaApi.setListener(this);
	}
}
