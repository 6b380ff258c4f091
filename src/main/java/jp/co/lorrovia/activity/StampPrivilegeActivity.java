/*
 * Shows a stamp-privilege page, loaded from the URL extra into a WebView under the tab menu. The
 * root layout slides in when the screen is created and slides out before it closes. Tapping home,
 * stamp, shop search or setting returns RESULT_OK with the tapped id under VIEW_ID; close and Back
 * only slide out. The card tab opens the card screen, and a RESULT_OK that comes back from there
 * is passed straight on to this screen's caller.
 */
package jp.co.lorrovia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.web.LoadingWebViewClient;

/**
 * スタンプ特典画面.
 */
public class StampPrivilegeActivity extends MainTabActivity implements View.OnClickListener {
  /** Animation用 */
  private LinearLayout rootLayout;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stamp_privilege);

    // メニューボタンの設定を行う.
    findViewById(R.id.button_home).setOnClickListener(this);
    findViewById(R.id.button_stamp).setOnClickListener(this);
    findViewById(R.id.button_shop_search).setOnClickListener(this);
    findViewById(R.id.button_setting).setOnClickListener(this);
    ImageView imgCard = (ImageView)findViewById(R.id.button_card);
    // The card tab icon comes from getCardTabIcon instead of being fixed in the layout.
    imgCard.setImageResource(getCardTabIcon());
    imgCard.setOnClickListener(this);

    rootLayout = (LinearLayout)findViewById(R.id.root_layout);
    findViewById(R.id.button_close).setOnClickListener(this);

    // 特典画面のURLを表示する.
    String address = getIntent().getStringExtra("URL");

    WebView webView = (WebView)findViewById(R.id.webView);
    webView.setWebViewClient(new LoadingWebViewClient(this) {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      }
    });
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(address);

    // 画面アニメーション.
    startEnterAnimation();

    // for google analytics (screen_name:receipt_stamp/special)
    Tracker t = ((LawsonApplication)this.getApplication()).getTracker();
    t.setScreenName("receipt_stamp/special");
    t.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /** 入ってくるアニメーションを行い、画面を表示する. */
  private void startEnterAnimation() {
    rootLayout
        .startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.pickup_in_animation));
    rootLayout.setVisibility(View.VISIBLE);
  }

  /** 出ていくアニメーションを行う. */
  private void startExitAnimation() {
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.pickup_out_animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}
      @Override
      public void onAnimationRepeat(Animation animation) {}
      @Override
      public void onAnimationEnd(Animation animation) {
        // finish runs only after the slide-out has ended, so the page stays on screen until the
        // animation is done.
        finish();
      }
    });
    rootLayout.startAnimation(animation);
  }

  /**
   * カード画面などから RESULT_OK で戻った場合は、その結果（タブの VIEW_ID）を呼び出し元へ渡して閉じる.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result, such as a cancel from the card screen, leaves this screen open.
    if (resultCode == RESULT_OK) {
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  public void finish() {
    // A zero transition after super.finish stops the system animation from playing after the
    // slide-out has already ended.
    super.finish();
    //　アニメーションを無効にします.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onBackPressed() {
    // Back does not close the screen at once; the slide-out ends by calling finish, and any result
    // set earlier is kept.
    startExitAnimation();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.button_card:
      openCardActivity();
      break;

    case R.id.button_home:
    case R.id.button_stamp:
    case R.id.button_shop_search:
    case R.id.button_setting:
      Intent data = new Intent();
      // For example, tapping home returns RESULT_OK with VIEW_ID set to R.id.button_home, which
      // tells the caller which tab to show.
      data.putExtra("VIEW_ID", v.getId());
      setResult(RESULT_OK, data);
      startExitAnimation();
      break;

    case R.id.button_close:
      startExitAnimation();
      break;

    default:
      break;
    }
  }
}
