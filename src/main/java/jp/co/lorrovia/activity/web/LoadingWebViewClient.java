/*
 * A WebViewClient that shows a LoadingDialog while a page loads and reports a system error if the
 * page has not finished within 20 seconds. Each onPageStarted shows the dialog, sets loading and
 * starts a thread that sleeps 20 seconds. If loading is still true when the thread wakes, it
 * closes the dialog and calls showSystemError() on the UI thread. onPageFinished closes the dialog
 * and clears the flag. Links that are not http or https are turned into intents and started
 * outside the WebView.
 */
package jp.co.lorrovia.activity.web;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.view.LoadingDialog;

/**
 * 読み込み中にローディングダイアログを表示するWebViewClient。
 */
public class LoadingWebViewClient extends WebViewClient {

	private MainTabActivity activity;
	/**
	 * Set by each page start and cleared by onPageFinished; the 20-second watcher reads it, so a
	 * finished page suppresses the system error.
	 */
	private boolean loading;
	private Dialog dialog;

	public LoadingWebViewClient(MainTabActivity activity) {
		this(activity, false);
	}

	public LoadingWebViewClient(MainTabActivity activity, boolean dimBackground) {
		super();
		this.activity = activity;
		this.loading = true;
		this.dialog = new LoadingDialog(activity, dimBackground);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (dialog != null) {
			dialog.dismiss();
		}
		loading = false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		dialog.show();
		loading = true;
		// Each page start gets its own watcher thread, and all the watchers read the same loading
		// flag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 20秒待っても loading が true の場合はエラー。
				try {
					Thread.sleep(20000L);
				} catch (InterruptedException e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
				if(loading) {
					try{
						// ダイアログを閉じる。
						if (dialog != null) {
							dialog.dismiss();
						}
						// エラーダイアログはUIスレッドで表示する。
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.showSystemError();
							}
						});
					}catch(Exception e){
						CrashReporter.report(e);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (dialog != null) {
			dialog.dismiss();
		}
        // Negative codes are WebViewClient's ERROR_* constants for failures such as a failed host
        // lookup or a timeout; only these show the network error.
        if (errorCode < 0) {
        	activity.showNetworkError();
		}
		// The WebView is hidden on every reported error, whatever the code.
		view.setVisibility(View.INVISIBLE);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean result;
		if (url.startsWith("http:") || url.startsWith("https:")) {
			// http and https links go to the default behaviour, which returns false so the WebView
			// loads them itself.
			result = super.shouldOverrideUrlLoading(view, url);
		}else {
			view.stopLoading();
			try{
                // parseUri with URI_INTENT_SCHEME turns both intent: URIs and other schemes into
                // an intent. The component and selector are then cleared and BROWSABLE is added,
                // so only activities that accept browsable links can match.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				view.getContext().startActivity(intent);
			}catch(Exception e){
				// A parse failure or a missing app lands here and shows the not-installed dialog;
				// the URL is still reported as handled.
				CrashReporter.report(e);
				activity.showErrorDialog(
						view.getContext().getString(R.string.dialog_login_error_title)
						, view.getContext().getString(R.string.dialog_not_installed)
						, null
						, false);
			}
			result = true;
		}
		return result;
	}
}
