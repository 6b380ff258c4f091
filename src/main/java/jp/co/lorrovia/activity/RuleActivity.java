/*
 * Shows the terms-of-use screen. The action bar is hidden, a WebView loads the rules page with
 * JavaScript turned on, and a button replaces this screen with the login screen. Each time the
 * screen is created, an analytics screen-view hit named rule is sent.
 */
package jp.co.lorrovia.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.web.LoadingWebViewClient;

/**
 * 利用規約表示画面.
 */
public class RuleActivity extends MainTabActivity {

  /** 実行ボタン. */
  private Button execButton;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_rule);

    // アクションバーを非表示にする.
    ActionBar actionBar = getActionBar();
    actionBar.hide();

    // 実行ボタンの初期化
    execButton = (Button)findViewById(R.id.button_exec);
    execButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // ログイン画面を開く.
        startActivity(new Intent(RuleActivity.this, LoginActivity.class));
        // Calling finish removes the rules screen from the back stack, so Back from the login
        // screen does not return to it.
        finish();
      }
    });

    // ルール文を表示するWebViewの読み込み
    WebView webView = (WebView)findViewById(R.id.rule_webView);
    webView.setWebViewClient(new LoadingWebViewClient(this, true));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl("https://www.conveni-app.example/app/app-rule/");

    // for google analytics (screen_name:rule)
    Tracker t = ((LawsonApplication)this.getApplication()).getTracker();
    t.setScreenName("rule");
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
