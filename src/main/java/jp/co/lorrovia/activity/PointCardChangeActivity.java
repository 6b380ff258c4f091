/*
 * Lets a logged-in user change the selected point card. onCreate shows a sync dialog and starts a
 * login for the current account, and it records a screen view with the analytics tracker.
 * cardListener stores the result in the inherited registrationResult. It then picks one fragment
 * for the container from the selected type and which card ids the account has. When the selection
 * fragment is shown, the gray menu layout is made visible. Tab taps return a "VIEW_ID" result and
 * finish.
 */
package jp.co.lorrovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.fragment.DocomoChangeFragment;
import jp.co.lorrovia.activity.fragment.PontaChangeFragment;
import jp.co.lorrovia.activity.fragment.PointCardUnmodifiableFragment;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.task.LoginTask;

public class PointCardChangeActivity extends StampRegistrationActivity implements View.OnClickListener {

    /**
     * Made visible only when cardListener ends up on the selection fragment.
     */
    private RelativeLayout menuGrayLayout;

    /**
     * The sync dialog is dismissed first, whatever the result, so it never stays open after a
     * failure.
     */
    private LoginTask.LoginListener cardListener = new LoginTask.LoginListener() {

        @Override
        public void onResult(LoginResultCode resultCode, StoreInfo result) {
            dismissDialog();
            if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_OK) {
                // Stored before any fragment is shown, so it holds this login's result once the
                // fragments are created.
                registrationResult = result;
                boolean hasDocomoId = hasDocomoId();
                boolean hasPontaId = hasPontaId();
                // Stays true only on the selection paths; the change and unmodifiable fragments
                // leave the gray menu layout hidden.
                boolean enableMenu = true;
                // 1: Ponta, 2: d card
                switch (userSettings.getSelectPointCardType()) {
                    case 1:
                        // The selected card is missing from the account, so the user chooses
                        // again. If the other card also exists, switching is offered; otherwise,
                        // for example with only a type-1 id, the card can't be changed.
                        if (!hasPontaId) {
                            showPointCardSelectFragment();
                        } else if (hasDocomoId) {
                            showDocomoChangeFragment();
                            enableMenu = false;
                        } else {
                            showPointCardUnmodifiableFragment();
                            enableMenu = false;
                        }
                        break;
                    case 2:
                        // The same choice as type 1, with the two card kinds swapped.
                        if (!hasDocomoId) {
                            showPointCardSelectFragment();
                        } else if (hasPontaId) {
                            showPontaChangeFragment();
                            enableMenu = false;
                        } else {
                            showPointCardUnmodifiableFragment();
                            enableMenu = false;
                        }
                        break;
                    default:
                        // Type 0, or any value other than 1 or 2, goes straight to selection.
                        showPointCardSelectFragment();
                        break;
                }
                if (enableMenu) {
                    menuGrayLayout.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_NG_OFFLINE) {
                showNetworkError();
            } else if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_NG_SERVER) {
                showErrorDialog(getString(R.string.dialog_login_error_title), result.getErrorMessage(), null, false);
            }
        }
    };

    private void showDocomoChangeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Each of the three show methods replaces whatever is in the container, so only the latest
        // fragment stays.
        transaction.replace(R.id.container, DocomoChangeFragment.newInstance());
        transaction.commit();
    }

    private void showPontaChangeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, PontaChangeFragment.newInstance());
        transaction.commit();
    }

    private void showPointCardUnmodifiableFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.container, PointCardUnmodifiableFragment.newInstance());
        transaction.commit();
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        /*
         * 閉じる
         */
            case R.id.button_header_back:
            // Header back closes without a result, so the caller keeps its current tab.
            finish();
            break;
        /*
         * タブ
         */
            case R.id.button_home:
            case R.id.button_stamp:
            case R.id.button_shop_search:
            case R.id.button_setting:
            // Returns the tapped tab's id as "VIEW_ID" so the caller can switch tabs after this
            // screen finishes.
            final Intent intent = new Intent();
            intent.putExtra("VIEW_ID", v.getId());
            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
            case R.id.button_card:
            // The card screen is opened and this screen is finished straight away, without a
            // result.
            openCardActivity();
            finish();
            break;
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_card_change);
        getActionBar().hide();

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getString(R.string.title_point_card_change));

        findViewById(R.id.button_header_back).setVisibility(View.VISIBLE);
        findViewById(R.id.button_header_back).setOnClickListener(this);

        findViewById(R.id.button_home).setOnClickListener(this);
        findViewById(R.id.button_stamp).setOnClickListener(this);
        findViewById(R.id.button_shop_search).setOnClickListener(this);
        findViewById(R.id.button_setting).setOnClickListener(this);

        ImageView button = (ImageView) findViewById(R.id.button_card);
        button.setImageResource(getCardTabIcon());
        button.setOnClickListener(this);

        menuGrayLayout = (RelativeLayout) findViewById(R.id.layout_menu_gray);
        findViewById(R.id.image_menu_unavailable).setOnClickListener(this);

        // Shown before the login starts and dismissed first thing in cardListener.
        showSyncDialog(true);
        new LoginTask<>(this, userSettings.getLwsId(), userSettings.getLwsPassword(), cardListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Records a "pointcard_change" screen view through the application's analytics tracker.
        Tracker tracker = ((LawsonApplication) getApplication()).getTracker();
        tracker.setScreenName("pointcard_change");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
