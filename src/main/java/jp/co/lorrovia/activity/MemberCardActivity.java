/*
 * Shows the member card as a panel that slides in over the tab bar and slides out before the
 * activity finishes. The caller gets a "VIEW_ID" result naming which tab to show next. onResume
 * picks a barcode fragment for the selected card type, or an unregistered-card layout when no type
 * is selected. cardClosed blocks taps until the slide-in has ended. The register button opens a
 * browser and sets a pending flag. The next onResume then runs a login to pick up a newly linked
 * card, and loginListener selects that card and closes the panel.
 */
package jp.co.lorrovia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.co.lorrovia.activity.fragment.AlertDialogFragment;
import jp.co.lorrovia.activity.fragment.MemberCardBarcodeFragment;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.task.LoginTask;

public class MemberCardActivity extends MainTabActivity implements View.OnClickListener, AlertDialogFragment.OnOkClickListener {

    private LinearLayout cardLayout;
    /**
     * Set just before the browser opens and cleared by the next onResume, so each trip to the
     * browser causes exactly one login.
     */
    private boolean pontaRegisterPending = false;
    /**
     * Starts true and becomes false only when the slide-in ends; playCardOutAnimation sets it back
     * to true at once, so taps during either animation are ignored.
     */
    private boolean cardClosed = true;

    private LoginTask.LoginListener loginListener = new LoginTask.LoginListener() {

        @Override
        public void onResult(LoginResultCode resultCode, StoreInfo result) {
            // If both card ids are present, the first branch wins and type 1 is selected. When
            // neither id is present, or the login failed, the panel stays open and nothing is
            // stored.
            if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_OK && result.getPontaId().length() > 0) {
                pontaManager.setPontaId(result.getPontaId());
                pontaManager.setEncryptedPontaId(result.getEncryptedPontaId());
                userSettings.setSelectPointCardType(1);
                userSettings.saveLastLoginDate();
                userSettings.setLidSys(result.getLidSys());
                userSettings.setEncryptedLidSys(result.getEncryptedLidSys());
                updateDateStore.resetApiLawsonId();
                // Closing the panel with button_home as "VIEW_ID" tells the caller to show the
                // home tab after registration.
                final Intent intent = new Intent();
                intent.putExtra("VIEW_ID", R.id.button_home);
                MemberCardActivity.this.setResult(Activity.RESULT_OK, intent);
                playCardOutAnimation();
            } else if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_OK && result.getDocomoId().length() > 0) {
                docomoManager.setDocomoId(result.getDocomoId());
                docomoManager.setEncryptedDocomoId(result.getEncryptedDocomoId());
                userSettings.setSelectPointCardType(2);
                userSettings.saveLastLoginDate();
                userSettings.setLidSys(result.getLidSys());
                userSettings.setEncryptedLidSys(result.getEncryptedLidSys());
                updateDateStore.resetApiLawsonId();
                final Intent intent = new Intent();
                intent.putExtra("VIEW_ID", R.id.button_home);
                MemberCardActivity.this.setResult(Activity.RESULT_OK, intent);
                playCardOutAnimation();
            }
        }
    };

    /**
     * Picks the tab icon from the selected card type; logged-out users get the default icon
     * whatever type is stored.
     */
    private void updateCardIcon() {
        ImageView button = (ImageView) findViewById(R.id.button_card);
        if (userSettings.isLoggedIn()) {
            // 1: Ponta, 2: d card
            switch (userSettings.getSelectPointCardType()) {
                case 1:
                    button.setImageResource(R.drawable.tab_card_btn_on);
                    break;
                case 2:
                    button.setImageResource(R.drawable.tab_card_d_btn_on);
                    break;
                default:
                    button.setImageResource(R.drawable.tab_card_default_btn_on);
                    break;
            }
        } else {
            button.setImageResource(R.drawable.tab_card_default_btn_on);
        }
    }

    private void showCardFragment() {
        MemberCardLogManager manager = MemberCardLogManager.getInstance(this.getApplicationContext());
        // The warning shows only when all three hold: offline, the card log manager reports more
        // than 50 rows, and the warning has not been confirmed before. onOkClick records the
        // confirmation.
        if (!isNetworkConnected() && manager.isOver50Rows() && !manager.isOver50DialogDisplayed()) {
            AlertDialogFragment fragment = AlertDialogFragment.newInstance(getString(R.string.mobilecard_dialog_message_warning_title),
                    getString(R.string.mobilecard_dialog_message_over50), null);
            fragment.show(getSupportFragmentManager(), AlertDialogFragment.class.getName());
        }

        // These defaults stay in use only for types other than 1 and 2. onResume never calls this
        // method with type 0, so for any other type the fragment gets kind 0 and empty strings.
        int cardKind = 0;
        String cardNumber = "";
        String encryptedCardNumber = "";
        String cardPoints = "";
        switch (userSettings.getSelectPointCardType()) {
            case 1:
                cardKind = 1;
                cardNumber = pontaManager.getPontaId();
                encryptedCardNumber = pontaManager.getEncryptedPontaId();
                cardPoints = pontaManager.getPontaPoint();
                // Removes thousands separators so the fragment gets digits only, for example
                // "1,234" becomes "1234".
                cardPoints = cardPoints.replaceAll(",", "");
                break;
            case 2:
                cardKind = 2;
                cardNumber = docomoManager.getDocomoId();
                encryptedCardNumber = docomoManager.getEncryptedDocomoId();
                cardPoints = docomoManager.getDocomoPoint();
                cardPoints = cardPoints.replaceAll(",", "");
                break;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.card_layout, MemberCardBarcodeFragment.newInstance(cardKind, cardNumber, encryptedCardNumber, cardPoints));
        transaction.commit();

        // The fragment is committed first and then the container is animated in, so each onResume
        // replays the slide-in.
        playCardInAnimation();
    }

    private void showUnregisteredCard() {
        RelativeLayout view = null;
        if (userSettings.isLoggedIn()) {
            view = (RelativeLayout) getLayoutInflater().inflate(R.layout.ponta_unregister_pontaid, null);
            view.findViewById(R.id.button_register_pontaid).setOnClickListener(this);
        } else {
            view = (RelativeLayout) getLayoutInflater().inflate(R.layout.ponta_unregister, null);
            view.findViewById(R.id.button_login).setOnClickListener(this);
            view.findViewById(R.id.button_close).setOnClickListener(this);
        }
        // onResume calls this on every return, so old views are removed first to keep the layout
        // from stacking copies.
        cardLayout.removeAllViews();
        cardLayout.addView(view);

        playCardInAnimation();
    }

    /**
     * Clears cardClosed only in onAnimationEnd, so controls stay inactive until the panel is fully
     * on screen.
     */
    private void playCardInAnimation() {
        Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.ponta_card_in_animation);
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cardClosed = false;
            }
        });
        cardLayout.startAnimation(animationIn);
    }

    private void playCardOutAnimation() {
        ImageView button = (ImageView) findViewById(R.id.button_card);
        // The tab icon is updated first, so it shows any card type that changed while the panel
        // was open.
        button.setImageResource(getCardTabIcon());

        cardClosed = true;
        final Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.ponta_card_out_animation);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity finishes only after the slide-out ends, so any result set before
                // this call is what the caller receives.
                finish();
            }
        });
        cardLayout.startAnimation(animationOut);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        // A zero transition avoids a second window animation on top of the slide-out.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onOkClick() {
        // Saves that the over-50 warning was confirmed, so showCardFragment won't show it again.
        MemberCardLogManager.getInstance(this.getApplicationContext()).setOver50DialogDisplayed(true);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back plays the same slide-out as the close button, without setting a result.
        playCardOutAnimation();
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
            case R.id.button_login:
            // オフラインのとき、またはカードが閉じているときは無視する。
            if (!isNetworkConnected() || cardClosed) {
                return;
            }
            // The clicked view's id is passed back as "VIEW_ID", so the caller can open the
            // matching tab once the panel closes.
            final Intent intent = new Intent();
            intent.putExtra("VIEW_ID", v.getId());
            setResult(Activity.RESULT_OK, intent);
            playCardOutAnimation();
            break;
            case R.id.button_card:
            case R.id.menu_unavailable_3:
            // カードが開いている場合のみ反応する。
            if (cardClosed) {
                return;
            } else {
                playCardOutAnimation();
            }
            break;
        /*
         * 閉じる
         */
            case R.id.button_close:
            playCardOutAnimation();
            break;
        /*
         * Ponta ID入会案内
         */
            case R.id.button_register_pontaid:
            // The flag is set before the browser starts, so the onResume that runs on return sees
            // it and starts a login.
            pontaRegisterPending = true;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://id.store.example/pn/pointstatus/pointview/"));
            startActivity(browserIntent);
            break;
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_card);
        cardLayout = (LinearLayout) findViewById(R.id.card_layout);

        findViewById(R.id.button_home).setOnClickListener(this);
        findViewById(R.id.button_stamp).setOnClickListener(this);
        findViewById(R.id.button_card).setOnClickListener(this);
        findViewById(R.id.button_shop_search).setOnClickListener(this);
        findViewById(R.id.button_setting).setOnClickListener(this);

        updateCardIcon();

        // Offline, an overlay covers the menu and its listener lets a tap on it close the card.
        if (!isNetworkConnected()) {
            RelativeLayout menuUnavailable = (RelativeLayout) findViewById(R.id.layout_menu_unavailable);
            menuUnavailable.setVisibility(View.VISIBLE);
            findViewById(R.id.menu_unavailable_3).setOnClickListener(this);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Type 0 means no card is selected, so the unregistered layout is shown; any other value
        // goes to the barcode fragment.
        if (userSettings.getSelectPointCardType() != 0) {
            showCardFragment();
        } else {
            showUnregisteredCard();
        }

        if (pontaRegisterPending) {
            // The flag is cleared before the task starts, so a second resume during the login
            // doesn't start another one.
            pontaRegisterPending = false;
            new LoginTask<>(this, userSettings.getLwsId(), userSettings.getLwsPassword(), loginListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
