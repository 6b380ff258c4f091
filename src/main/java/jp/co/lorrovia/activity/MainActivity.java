/*
 * Hosts the home screen and keeps the stored account, point-card and push registration in step
 * with the server each time the screen resumes. onCreate counts a launch in the review-request
 * store, binds the tabs, shows the shared home fragment and opens any URL passed in the launching
 * intent. onResume starts a background login when the stored login data is stale and requests push
 * registration. Both listeners then write their results into the inherited settings and managers.
 * It also decides whether to show the review request screen or dialog. showGpsErrorDialog is
 * public so other screens can show the location-off dialog through the shared dialog field.
 */
package jp.co.lorrovia.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.crash.report.CrashReporter;

import jp.co.lorrovia.activity.fragment.HomeFragment;
import jp.co.lorrovia.activity.fragment.LoginFragment;
import jp.co.lorrovia.activity.fragment.ReviewRequestDialogFragment;
import jp.co.lorrovia.activity.member.ReviewRequestStore;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.task.LoginTask;
import jp.co.lorrovia.activity.task.PushRegisterTask;

public class MainActivity extends MainTabActivity {

    /**
     * Set in onCreate, which always runs before onResume reads it, so onResume never sees it null.
     */
    ReviewRequestStore reviewRequestStore = null;
    public interface GpsErrorDialogListener {
        public void onOk();
    }

    /**
     * Runs after PushRegisterTask finishes; only a successful result stores the returned push id
     * and resets the push timestamp, so any failure leaves the stale check true for the next
     * onResume.
     */
    private PushRegisterTask.PushRegisterListener pushRegisterListener = new PushRegisterTask.PushRegisterListener() {

        @Override
        public void onResult(PushRegisterResultCode resultCode, String pushId) {
            if (resultCode == PushRegisterTask.PushRegisterListener.PushRegisterResultCode.RESULT_OK) {
                userSettings.setDeviceId(pushId);
                updateDateStore.resetApiPushDate();
            }
        }
    };

    /**
     * Runs after the login started in onResume. Result codes other than RESULT_OK and
     * RESULT_NG_SERVER, such as an offline failure, change nothing.
     */
    private LoginTask.LoginListener loginListener = new LoginTask.LoginListener() {

        @Override
        public void onResult(LoginResultCode resultCode, StoreInfo result) {
            if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_OK) {
                // An empty id means the account has no card of this kind, so the stored card is
                // cleared. If it was the selected card, the selection is reset: with type 1
                // selected and an empty id, the type becomes 0.
                if (result.getPontaId().length() > 0) {
                    pontaManager.setPontaId(result.getPontaId());
                    pontaManager.setEncryptedPontaId(result.getEncryptedPontaId());
                } else {
                    pontaManager.clearAll();
                    if (userSettings.getSelectPointCardType() == 1) {
                        userSettings.setSelectPointCardType(0);
                    }
                }
                if (result.getDocomoId().length() > 0) {
                    docomoManager.setDocomoId(result.getDocomoId());
                    docomoManager.setEncryptedDocomoId(result.getEncryptedDocomoId());
                } else {
                    docomoManager.clearAll();
                    if (userSettings.getSelectPointCardType() == 2) {
                        userSettings.setSelectPointCardType(0);
                    }
                }
                userSettings.saveLastLoginDate();
                userSettings.setLidSys(result.getLidSys());
                userSettings.setEncryptedLidSys(result.getEncryptedLidSys());
                // Resetting the timestamp makes isApiLawsonIdStale false, so the next onResume
                // skips the login until it goes stale again.
                updateDateStore.resetApiLawsonId();
                registerPush(1);
            } else if (resultCode == LoginTask.LoginListener.LoginResultCode.RESULT_NG_SERVER) {
                pontaManager.clearAll();
                userSettings.clearAll();
                registerPush(3);
                showErrorDialog(getString(R.string.dialog_login_error_title), result.getErrorMessage(), null, false);
                showFragment(LoginFragment.newInstance(getString(R.string.title_setting_lawson_id), false));
            }
        }

    };

    /**
     * Opens the "OPEN_URL" extra in whatever app handles ACTION_VIEW; an intent without the extra
     * does nothing.
     */
    private void handleOpenUrl(Intent intent) {
        if (intent != null) {
            String openUrl = intent.getStringExtra("OPEN_URL");
            if (openUrl != null) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                startActivity(webIntent);
            }
        }
    }

    /**
     * Does nothing while the user is logged out. The thread pool executor lets this run alongside
     * a LoginTask instead of queuing behind it on AsyncTask's serial executor.
     */
    private void registerPush(int registrationType) {
        if (userSettings.isLoggedIn()) {
            new PushRegisterTask<>(this, registrationType, pushRegisterListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showHome() {
        showFragment(HomeFragment.getSharedInstance());
    }

    /**
     * 位置情報OFFのときに表示するエラーダイアログ。
     * 
     * @param listener
     *            OKボタン押下時の処理
     */
    public void showGpsErrorDialog(final GpsErrorDialogListener listener) {
        // Closes any dialog already held in the shared dialog field, so only one dialog is open at
        // a time.
        dismissDialog();
        View layout = getLayoutInflater().inflate(R.layout.dialog_gps_error_layout, null);
        layout.findViewById(R.id.button_gps_setting).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Clearing the field after dismissing stops a later dismissDialog from acting on
                // this dialog.
                dialog = null;
                // Some devices have no location settings screen; the exception is reported and the
                // dialog stays closed instead of crashing.
                try {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    CrashReporter.report(e);
                }
            }
        });
        layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = null;
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        dialog = builder.create();
        // Outside taps can't close it, so the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar().hide();
        reviewRequestStore  = ReviewRequestStore.getInstance(this);
        // Counts one launch for each activity creation; onResume compares this count with 15.
        reviewRequestStore.incrementUpCount();
        bindTabButtons();

        showHome();
        // The URL is opened after the home fragment, so home is what shows when the user comes
        // back from the browser.
        handleOpenUrl(getIntent());
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOpenUrl(intent);
        // A relaunch with a new intent always returns to the home fragment, even when a URL was
        // opened.
        showFragment(HomeFragment.getSharedInstance());
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (userSettings.isLoggedIn()) {
            // The login only refreshes data that has gone stale. The push request on the next line
            // runs on every resume while logged in, and a successful login requests it again.
            if (updateDateStore.isApiLawsonIdStale()) {
                new LoginTask<>(this, userSettings.getLwsId(), userSettings.getLwsPassword(), loginListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            registerPush(1);
        } else if (updateDateStore.isApiPushStale()) {
            registerPush(1);
        }

        // Reviewに飛ばす処理。
        if (!reviewRequestStore.isReviewInView()) {
            // The check is for equality, so only the creation that brings the count to exactly 15
            // sets the flag; counts of 14 or 16 do not.
            if(reviewRequestStore.getUpCount() == 15L) {
                reviewRequestStore.setReviewShown(true);
            }

            if(reviewRequestStore.isReviewShown()) {
                // If an update has been recorded, the full review screen opens, but only once the
                // tutorial has finished. Otherwise the flags stay set and the check repeats on a
                // later resume.
                if(reviewRequestStore.isReviewUpdated()) {
                    if(TutorialActivity.isTutorialFinished(getApplicationContext())) {
                        startActivity(new Intent(this, RequestReviewActivity.class));
                        reviewRequestStore.setReviewShown(false);
                        reviewRequestStore.setReviewInView(true);
                        reviewRequestStore.setReviewUpdated(false);
                    }
                } else {
                    // With no recorded update, a dialog is shown instead of the screen; both paths
                    // clear the shown flag and set in-view.
                    ReviewRequestDialogFragment.newInstance().show(getSupportFragmentManager(), "request_review_dialog");
                    reviewRequestStore.setReviewShown(false);
                    reviewRequestStore.setReviewInView(true);
                }
            }
        }
    }

}
