/*
 * Shows a page in a WebView inside a panel that slides in, with back and forward buttons and the
 * tab bar. With "IS_COUPON" the "URL" extra is posted only after the slide-in ends. Otherwise it
 * is loaded at once while the panel slides in. Tab taps return a "VIEW_ID" result and slide the
 * panel out, and the activity finishes when that animation ends.
 */
package jp.co.lorrovia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.lorrovia.activity.web.LoadingWebViewClient;

public class PickupActivity extends MainTabActivity implements View.OnClickListener {

    private LinearLayout rootLayout;
    private ImageView backButton;
    private ImageView nextButton;
    private WebView webView;

    /**
     * Lets playInAnimation run code only after the slide-in has ended.
     */
    private interface AnimationEndCallback {

        public void onEnd();
    }

    /**
     * A null callback just plays the animation; the coupon path uses the callback to delay loading
     * until the panel is in place.
     */
    private void playInAnimation(final AnimationEndCallback callback) {
        final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.pickup_in_animation);
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) callback.onEnd();
            }
        });
        rootLayout.startAnimation(animationIn);
        // Visibility is set after the animation starts, so the panel appears as it begins sliding.
        rootLayout.setVisibility(View.VISIBLE);
    }

    private void playOutAnimation() {
        Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.pickup_out_animation);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity finishes only at the end of the slide-out, so an earlier setResult
                // reaches the caller.
                finish();
            }
        });
        rootLayout.startAnimation(animationOut);
    }

    /**
     * Switches each button between its on and off image according to the WebView's current
     * history.
     */
    private void updateNavigationButtons() {
        if (webView.canGoBack()) {
            backButton.setImageResource(R.drawable.back_on);
        } else {
            backButton.setImageResource(R.drawable.back_off);
        }

        if (webView.canGoForward()) {
            nextButton.setImageResource(R.drawable.next_on);
        } else {
            nextButton.setImageResource(R.drawable.next_off);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // A zero transition keeps the window animation from doubling the slide-out.
        overridePendingTransition(0, 0);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        playOutAnimation();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        /*
         * タブ
         */
            case R.id.button_home:
            case R.id.button_stamp:
            case R.id.button_shop_search:
            case R.id.button_setting:
            // Hands the tapped tab's id back as "VIEW_ID", then closes through the slide-out
            // animation.
            final Intent intent = new Intent();
            intent.putExtra("VIEW_ID", v.getId());
            setResult(Activity.RESULT_OK, intent);
            playOutAnimation();
            break;
            case R.id.button_card:
            // Opens the card screen without closing this page, so it is still here when the card
            // closes.
            openCardActivity();
            break;
        /*
         * ナビゲーション
         */
            case R.id.button_web_back:
            // The check avoids a call at the start of history. The icons are refreshed here and
            // again in onPageFinished.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            updateNavigationButtons();
            break;
            case R.id.button_web_next:
            if (webView.canGoForward()) {
                webView.goForward();
            }
            updateNavigationButtons();
            break;
        /*
         * 閉じる
         */
            case R.id.button_close:
            playOutAnimation();
            break;
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pickup);

        findViewById(R.id.button_home).setOnClickListener(this);
        findViewById(R.id.button_stamp).setOnClickListener(this);
        findViewById(R.id.button_shop_search).setOnClickListener(this);
        findViewById(R.id.button_setting).setOnClickListener(this);

        ImageView button = (ImageView) findViewById(R.id.button_card);
        button.setImageResource(getCardTabIcon());
        button.setOnClickListener(this);

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        backButton = (ImageView) findViewById(R.id.button_web_back);
        nextButton = (ImageView) findViewById(R.id.button_web_next);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.button_close).setOnClickListener(this);

        // Read once and captured by the coupon callback, which runs after the slide-in has
        // finished.
        final String url = getIntent().getStringExtra("URL");

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new LoadingWebViewClient(this) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, so the icons also follow navigation started by links
                // inside the page.
                updateNavigationButtons();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        if (getIntent().getBooleanExtra("IS_COUPON", false)) {
            playInAnimation(new AnimationEndCallback() {

                @Override
                public void onEnd() {
                    // Issues a POST with no body instead of a GET, after the slide-in has ended.
                    // The cache mode is switched only after this request has been issued.
                    webView.postUrl(url, null);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            });
        } else {
            // Without the coupon flag, loading starts at once and the animation runs alongside it
            // with no callback.
            webView.loadUrl(url);
            playInAnimation(null);
        }
    }
}
