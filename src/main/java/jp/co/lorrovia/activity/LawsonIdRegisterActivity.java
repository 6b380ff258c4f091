/*
 * Opens a fixed registration address in an animated pop-up WebView with JavaScript on and
 * back/forward arrows. Only the close, back and next buttons are wired, and there is no tab bar.
 * The panel slides in during onCreate, and both the back key and the close button run animateOut,
 * which calls finish when the out-animation ends. finish turns off the system transition, and no
 * result is returned to the caller.
 */
package jp.co.lorrovia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.lorrovia.activity.web.LoadingWebViewClient;

/**
 * ID新規登録画面.
 */
public class LawsonIdRegisterActivity extends MainTabActivity implements View.OnClickListener{
	/** ポップアップのルートビュー */
	private LinearLayout rootLayout;
	/** Webビュー */
	private WebView webView;
    /** 戻るボタン */
	private ImageView backButton;
	/** 進むボタン */
	private ImageView forwardButton;
	
/**************************************************************
 * ライフサイクルメソッド
 */

	/**
	 * {@inheritDoc}
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lawson_id_register);
		
		rootLayout = (LinearLayout) findViewById(R.id.root_layout);
		backButton = (ImageView) findViewById(R.id.button_web_back);
		forwardButton = (ImageView) findViewById(R.id.button_web_next);
		backButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		
		findViewById(R.id.button_close).setOnClickListener(this);

		// A literal address that is passed to loadUrl exactly as written, query included; nothing
		// from the intent is used.
		String url = "https://id.conveni.example/login/newcustomer/?rtu=19010002";
		webView = (WebView)findViewById(R.id.webView);
		// Refreshes the arrows after each page load, when the WebView history has actually
		// changed.
		webView.setWebViewClient(new LoadingWebViewClient(this) {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateNavButtons();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		animateIn();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(0, 0);
	}

/**************************************************************
 * イベントリスナー
 */

	@Override
	public void onBackPressed() {
		// The back key dismisses the pop-up rather than going back through web pages.
		animateOut();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_close:
				animateOut();
				break;
			case R.id.button_web_back:
				// The back and next taps refresh right away, and again through onPageFinished once
				// the asynchronous navigation loads.
				if (webView.canGoBack()) {
					webView.goBack();
				}
				updateNavButtons();
				break;
			case R.id.button_web_next:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				updateNavButtons();
				break;
		}
	}

/**************************************************************
 * 各種Viewの表示 / 非表示制御
 */

	/**
	 * ポップアップ表示.
	 */
	private void animateIn() {
		Animation ani = AnimationUtils
				.loadAnimation(LawsonIdRegisterActivity.this, R.anim.lawsonid_register_in_animation);
		// Uses the same in-animation as the my-page pop-up and makes the root visible.
		rootLayout.startAnimation(ani);
		rootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * ポップアップのアニメーション (OUT).
	 */
	private void animateOut() {
		Animation as = AnimationUtils.loadAnimation(
				LawsonIdRegisterActivity.this, R.anim.lawsonid_register_out_animation);
		as.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Closing waits for the slide-out animation to end so the panel is seen leaving.
				finish();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		rootLayout.startAnimation(as);
	}

	/**
	 * Webビューのナビゲーションボタンの状態を更新.
	 */
	private void updateNavButtons() {
		// Sets the on or off image for each arrow from canGoBack and canGoForward.
		if (webView.canGoBack()) {
			backButton.setImageResource(R.drawable.back_on);
		} else {
			backButton.setImageResource(R.drawable.back_off);
		}
		if (webView.canGoForward()) {
			forwardButton.setImageResource(R.drawable.next_on);
		} else {
			forwardButton.setImageResource(R.drawable.next_off);
		}
	}

}
