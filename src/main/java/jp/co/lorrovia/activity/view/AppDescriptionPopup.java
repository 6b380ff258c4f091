/*
 * Shows an explanation web page as a full-screen overlay inside a given RelativeLayout. show()
 * inflates the popup and adds it to the container. After the first layout pass, it sizes the
 * WebView area to the content height minus the header height and loads the page through a
 * LoadingWebViewClient. The close button, or a touch outside the content, removes the overlay
 * through dismiss(). The activity passed in must be a MainTabActivity, because it is cast for the
 * WebView client.
 */
package jp.co.lorrovia.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.web.LoadingWebViewClient;

/**
 * アプリ説明用ポップアップ画面。
 * 
 */
public class AppDescriptionPopup {

	private Activity activity;
	private RelativeLayout container;
	private View popupView;

	/**
	 * Guards the one-time setup; the global layout listener removes itself on its first pass.
	 */
	private boolean layoutDone = false;

	public AppDescriptionPopup(Activity activity, RelativeLayout container) {
		this.activity = activity;
		this.container = container;
	}

	/**
	 * 表示する。
	 */
	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	public void show() {
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		popupView = layoutInflater.inflate(R.layout.popup_app_description, null);

		final LinearLayout contentLayout = (LinearLayout) popupView.findViewById(R.id.content);
		
		// Heights are read inside a global layout listener because getHeight() returns 0 until the
		// views have been laid out.
		contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if(layoutDone == false) {
					layoutDone = true;
					
					int header_layout_height = popupView.findViewById(R.id.header_layout).getHeight();
					int content_height = contentLayout.getHeight();
					// For example, a 900 px content area with a 120 px header gives a 780 px
					// WebView area. If the header is as tall as the content or taller, the result
					// is 0 or less and the height from the layout file is kept.
					int webview_height = content_height - header_layout_height;
					
					LinearLayout webview_root_layout = (LinearLayout)popupView.findViewById(R.id.webview_root_layout);
					if(webview_height > 0) webview_root_layout.getLayoutParams().height = webview_height;
					
					WebView webview = (WebView) popupView.findViewById(R.id.webView);
					// The cast throws ClassCastException if the popup was built with any Activity
					// other than MainTabActivity.
					LoadingWebViewClient webViewClient = new LoadingWebViewClient((MainTabActivity)activity);
					webview.setWebViewClient(webViewClient);
					
					// JavaScript is switched on before loadUrl, so it applies to the first page
					// load.
					webview.getSettings().setJavaScriptEnabled(true);
					webview.loadUrl("https://www.store.example/app/lid/explain/");
				}
			}
		});

		// 閉じるボタンが押下されたら、このポップアップを閉じる。
		final View closeButton = popupView.findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// layoutDone stays true, so show() must not be called twice on one instance: a
				// new popup would get no WebView setup.
				dismiss();
			}
		});
		// 画面のどこかを押下しても、このポップアップを閉じる。
		popupView.findViewById(R.id.popup_main_content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		// ポップアップの上は押下しても閉じなくするための処置。
		popupView.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// ポップアップは親ビューの上に重ねるように表示する。
		container.addView(popupView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * ポップアップを閉じる。
	 */
	public void dismiss() {
		// Only the overlay view is removed; the WebView and its client are not told anything here.
		container.removeView(popupView);
	}
}
