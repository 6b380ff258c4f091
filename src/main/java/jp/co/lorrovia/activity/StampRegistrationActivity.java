/*
 * Registration screen built on MainTabActivity that shows the point card selection fragments and
 * then saves the result of a registration or login. registrationResult must be set before
 * completeRegistration runs. That method stores the IDs and credentials, applies the chosen card
 * type, reports to analytics, shows a loading dialog and starts push registration. Only a
 * successful push registration moves on to MainActivity; failures show an error and stay on this
 * screen.
 */
package jp.co.lorrovia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.fragment.DCardUseSelectFragment;
import jp.co.lorrovia.activity.fragment.MobilePontaUseSelectFragment;
import jp.co.lorrovia.activity.fragment.PointCardSelectFragment;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.task.PushRegisterTask;
import jp.co.lorrovia.activity.request.result.StoreInfo;

public class StampRegistrationActivity extends MainTabActivity {
  /**
   * Card type to apply on completion; 0 leaves the current selection unchanged.
   */
  protected int pendingCardType = 0;
  /**
   * Result of the registration or login call; it must be non-null before completeRegistration or
   * any of the has or get ID methods is called.
   */
  protected StoreInfo registrationResult;
  /**
   * Passed to each selection fragment, and when true completeRegistration marks the first login as
   * done.
   */
  protected boolean firstLogin = false;

  /**
   * Runs when push registration finishes. It always closes the loading dialog first; on OK it
   * saves the push ID, resets the push update date and goes to MainActivity. Offline and server
   * failures show the matching error dialog and stay here, and other codes only close the dialog.
   */
  private PushRegisterTask.PushRegisterListener registrationListener = new PushRegisterTask.PushRegisterListener() {
    @Override
    public void onResult(PushRegisterResultCode resultCode, String pushId) {
      dismissDialog();
      if (resultCode == PushRegisterResultCode.RESULT_OK) {
        userSettings.setDeviceId(pushId);
        updateDateStore.resetApiPushDate();
        goToMain();
      } else if (resultCode == PushRegisterResultCode.RESULT_NG_OFFLINE) {
        showNetworkError();
      } else if (resultCode == PushRegisterResultCode.RESULT_NG_SERVER) {
        showSystemError();
      }
    }
  };

  public void setPendingCardType(int cardType) {
    pendingCardType = cardType;
  }

  /**
   * Removes the exit animation for every finish, including the one in goToMain.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, 0);
  }

  // Saves the registration result, then starts the push registration
  public void completeRegistration() {
    // An empty ID means none was returned, so the stored values are left as they were; the same
    // check guards the second ID below.
    if (registrationResult.getPontaId().length() > 0) {
      pontaManager.setPontaId(registrationResult.getPontaId());
      pontaManager.setEncryptedPontaId(registrationResult.getEncryptedPontaId());
    }
    if (registrationResult.getDocomoId().length() > 0) {
      docomoManager.setDocomoId(registrationResult.getDocomoId());
      docomoManager.setEncryptedDocomoId(registrationResult.getEncryptedDocomoId());
    }
    // Saving the ID and password here is what lets the LoginTask in MainTabActivity.onResume reuse
    // them later.
    userSettings.setLwsId(registrationResult.getLoginId());
    userSettings.setLwsPassword(registrationResult.getPassword());
    userSettings.setLoginStatus("1");
    userSettings.saveLastLoginDate();
    userSettings.setLidSys(registrationResult.getLidSys());
    userSettings.setEncryptedLidSys(registrationResult.getEncryptedLidSys());
    updateDateStore.resetApiLawsonId();

    Tracker t = ((LawsonApplication) getApplication()).getTracker();
    // Custom dimensions 1 to 4 carry the encrypted lid, the service id string, a fixed '1' and the
    // tracker's own '&cid' value.
    t.send(new HitBuilders.EventBuilder()
        .setCustomDimension(1, registrationResult.getEncryptedLidSys())
        .setCustomDimension(2, getString(R.string.ga_service_id))
        .setCustomDimension(3, "1")
        .setCustomDimension(4, t.get("&cid"))
        .build());

    // A pending card type of 0 means none chosen, so the current card type is kept.
    if (pendingCardType != 0) {
      userSettings.setSelectPointCardType(pendingCardType);
    }

    MemberCardLogManager memberCardLogManager = MemberCardLogManager.getInstance(getApplicationContext());
    memberCardLogManager.sendPendingSync(this);

    updateDateStore.clearPontaPointDate();
    updateDateStore.clearInstantWinDates();

    if (firstLogin) {
      userSettings.markNotFirstLogin();
    }

    // Cancellable loading dialog, closed by registrationListener once the push task reports.
    showSyncDialog(true);

    new PushRegisterTask<>(this, 1, registrationListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * The has and get methods read registrationResult directly, so they reflect the latest result
   * rather than the stored settings.
   */
  public boolean hasDocomoId() {
    return registrationResult.getDocomoId().length() > 0;
  }

  public boolean hasPontaId() {
    return registrationResult.getPontaId().length() > 0;
  }

  public String getPontaId() {
    return registrationResult.getPontaId();
  }

  public String getDocomoId() {
    return registrationResult.getDocomoId();
  }

  /**
   * These three show methods commit directly instead of going through switchFragment, so they skip
   * its duplicate and 800 ms checks and leave currentFragmentTag unchanged.
   */
  public void showPointCardSelectFragment() {
    FragmentManager fm = getSupportFragmentManager();
    fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, PointCardSelectFragment.newInstance(firstLogin)).commit();
  }

  public void showMobilePontaUseSelectFragment() {
    FragmentManager fm = getSupportFragmentManager();
    fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, MobilePontaUseSelectFragment.newInstance(firstLogin)).commit();
  }

  public void showDCardUseSelectFragment() {
    FragmentManager fm = getSupportFragmentManager();
    fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.container, DCardUseSelectFragment.newInstance(firstLogin)).commit();
  }

  /**
   * Starts MainActivity and finishes this screen, so back does not return to registration.
   */
  protected void goToMain() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }
}
