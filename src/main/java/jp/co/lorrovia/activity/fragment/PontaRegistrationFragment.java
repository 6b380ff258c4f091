/*
 * Runs the same registration sequence as DCardRegistrationFragment, but for card type 1 and with
 * SecondaryCipher for the session token. startRegistration sends the token through FelicaApi,
 * onStartUp opens an activity for the returned URL, and the page fetched afterwards decides
 * success by a fixed marker path. Success shows a completion dialog and calls the subclass's
 * onRegisterSuccess once the dialog is closed. Failures build the error dialog inline, using
 * FelicaApi's code in onError and 008-999 for a missing page, a page without the marker, a
 * cancelled activity or a token that could not be built.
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
import jp.co.lorrovia.activity.aescipher.SecondaryCipher;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.member.FelicaApi;
import jp.co.lorrovia.activity.member.FelicaApi.FelicaListener;
import jp.co.lorrovia.activity.member.UuidFetcher;
import jp.co.lorrovia.activity.util.HttpClient;

/**
 * Ponta登録処理を行うFragment
 */
public abstract class PontaRegistrationFragment extends Fragment implements FelicaListener {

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
	 * Set in onStartUp and sent as the Cookie header when the result page is fetched; it is null
	 * before onStartUp.
	 */
	private String cookie;

	/**
	 * メッセージダイアログを表示します
	 * @param resId ダイアログに表示するメッセージ
	 * @param runnable ダイアログが閉じられ、存在しない場合に実行するRunnable
	 */
	private Dialog showMessageDialog(final int resId, final Runnable runnable) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog takes a resource ID, so each message here is a plain string without format
		// arguments.
		builder.setMessage(getString(resId));
		builder.setPositiveButton(R.string.news_ok, null);
		final Dialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
				// The runnable runs only if the dialog is no longer showing at dismissal; both
				// callers pass a non-null runnable.
				if (!((Dialog)dialog).isShowing()) {
					runnable.run();
				}
			}
		});
		// The dialog cannot be cancelled, so the user has to press OK before the runnable runs.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * 登録中のProgress Dialogを表示します
	 */
	private void showRegisterProgress() {
		// An earlier registration spinner is closed first, so repeated starts do not leave two
		// spinners on screen.
		if (registerProgressDialog != null) {
			registerProgressDialog.dismiss();
		}
		registerProgressDialog = new ProgressDialog(getActivity());
		registerProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		registerProgressDialog.setMessage(getString(R.string.ponta_register_progress_dialog));
		registerProgressDialog.setCancelable(false);
		registerProgressDialog.show();
	}
	
	/**
	 * UUIDを暗号化し、登録APIへ送信するSession Tokenとして保持します
	 */
	private void prepareSessionToken() {
		// The UUID is read on a background thread; encryption happens on the main thread in
		// onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			
			String uuid;
			
			@Override
			protected Void doInBackground(final Void... params) {
				final UuidFetcher uuidFetcher = new UuidFetcher(getActivity());
				uuid = uuidFetcher.fetchUuid(getActivity());
				return null;
			}
			
			@Override
			protected void onPostExecute(final Void result) {
				String s;
				try {
					// A null or empty UUID sets the token to null, which makes startRegistration
					// build it again later.
					if (uuid == null || uuid.equals("")) {
						s = null;
					} else {
						final SecondaryCipher cipher = new SecondaryCipher(getActivity());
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
					// A fixed mobile browser User-Agent is sent with the cookie saved in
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
				if (body != null) {
					// Registration counts as complete only if the page contains this fixed path.
					if (body.contains("/m/g/S0000171?GID=6904")) {
						// The subclass callback waits until the user dismisses the completion
						// message and both spinners are closed.
						showMessageDialog(R.string.ponta_registration_complete, new Runnable() {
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
						// A page without the marker shows the same 008-999 error as a failed
						// fetch.
						dismissAllDialogs();
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getString(R.string.ponta_regist_error, "008-999"));
						builder.setPositiveButton(R.string.news_ok, null);
						builder.create().show();
					}
				} else {
					dismissAllDialogs();
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.ponta_regist_error, "008-999"));
					builder.setPositiveButton(R.string.news_ok, null);
					builder.create().show();
				}
			}
			
		}.execute();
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
		// Kinds 2, 3 and 4 each select a notice; any other kind leaves resId at 0, and nothing is
		// shown.
		switch (kind) {
			case 2:
				resId = R.string.ponta_regist_change_ponta_number;
				break;
			case 3:
				resId = R.string.ponta_regist_change_UID;
				break;
			case 4:
				resId = R.string.ponta_regist_MNP_change_ponta_number;
				break;
		}

		if (resId != 0) {
			showMessageDialog(resId, new Runnable() {
				@Override
				public void run() {
					// Once the notice is closed, the wallet is fetched again with card type 1, the
					// type this class registers with.
					felicaApi.fetchWallet(1);
				}
			});
		}
	}

	/**
	 * 登録を開始します
	 * @param secondaryId セカンダリID
	 */
	protected void startRegistration(final String secondaryId) {
		// The spinner is shown first, so it is visible while a missing token is built
		// synchronously below.
		showRegisterProgress();
		dismissProgress();
		// Session Tokenが未取得の場合はここで取得する
		if (sessionToken == null || sessionToken.equals("")) {
			try {
				final UuidFetcher uuidFetcher = new UuidFetcher(getActivity());
				// Here the UUID is fetched and encrypted on the calling thread, not in the
				// background.
				sessionToken = new SecondaryCipher(getActivity()).encrypt(uuidFetcher.fetchUuid(getActivity()));
			} catch (Exception e2) {
				dismissProgress();
				// Session Tokenが作れなければ登録せずにエラーを表示する
				onError("008-999");
				return;
			}
		}

		// Card type 1 is sent; the outcome is not returned here but arrives in the FelicaListener
		// callbacks of this class.
		felicaApi.register(secondaryId, sessionToken, DeviceUtils.getDeviceInfo(), 1);
	}

	@Override
	public void onStartUp(final String _url, final String cookie) {
		// The cookie must be saved before the activity starts, because the result handler fetches
		// the page with it.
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
		// Spinners are closed before the error dialog is built, and the code from the caller is
		// formatted into the message.
		dismissAllDialogs();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.ponta_regist_error, code));
		builder.setPositiveButton(R.string.news_ok, null);
		builder.create().show();
	}

	/**
	 * Called on the main thread after the completion dialog is dismissed.
	 */
	public abstract void onRegisterSuccess();

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only request code 0, started in onStartUp, is handled; any other code is ignored.
		switch (requestCode) {
			case 0: {
				if (resultCode == Activity.RESULT_OK) {
					// The data URI of the result Intent is the page that is checked for the
					// completion marker.
					checkRegistrationPage(data.getData().toString());
				} else {
					// A result other than RESULT_OK, such as a cancel, shows the 008-999 error.
					dismissAllDialogs();
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.ponta_regist_error, "008-999"));
					builder.setPositiveButton(R.string.news_ok, null);
					builder.create().show();
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The token is built in the background while felicaApi is set up; startRegistration builds
		// it itself if it is still missing.
		prepareSessionToken();

		felicaApi = new FelicaApi();
		// From here on, FelicaApi callbacks reach this fragment's listener methods.
		felicaApi.setListener(this);
	}
}
