/*
 * Base tab-bar activity that swaps fragments into R.id.container in response to the five tab
 * buttons, activity results and back presses, and hosts the shared dialogs. Tab taps and results
 * carrying a VIEW_ID both route through showFragment and switchFragment, which skip a fragment
 * whose class matches the one shown. switchFragment and openCardActivity share the navigating flag
 * as an 800 ms guard against repeated taps. The single dialog field holds whichever error, loading
 * or promotion dialog is open, so each show method dismisses the previous one first. Tab clicks
 * reach onClick only after bindTabButtons has run on a layout holding the five buttons, and
 * pendingSync set before leaving makes onResume retry login and return to the home tab when a card
 * ID comes back.
 */
package jp.co.lorrovia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.fragment.HomeFragment;
import jp.co.lorrovia.activity.fragment.LoginFragment;
import jp.co.lorrovia.activity.fragment.MapFragment;
import jp.co.lorrovia.activity.fragment.SettingsFragment;
import jp.co.lorrovia.activity.fragment.StampFragment;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.task.LoginTask;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.view.CloseListener;
import jp.co.lorrovia.activity.view.LoadingDialog;

public class MainTabActivity extends FragmentActivity implements View.OnClickListener {
  /**
   * Tab buttons found by bindTabButtons; they stay null until then, which setTabMenuEnabled checks
   * through homeTabButton and switchFragment checks through cardTabButton.
   */
  protected ImageView homeTabButton;
  protected ImageView stampTabButton;
  protected ImageView cardTabButton;
  protected ImageView shopSearchTabButton;
  protected ImageView settingTabButton;
  /**
   * The one dialog this activity tracks; each show method replaces it, and dismissDialog and the
   * dialog buttons set it back to null.
   */
  protected Dialog dialog = null;
  /**
   * Shared store instances looked up in onCreate; userSettings is the same LwsManager instance
   * that other methods fetch again through LwsManager.getInstance.
   */
  protected UpdateDateStore updateDateStore;
  protected LwsManager userSettings;
  protected PontaManager pontaManager;
  protected DocomoManager docomoManager;
  /**
   * True for 800 ms after a fragment switch or a card-screen launch, so further taps in that
   * window are dropped.
   */
  private boolean navigating = false;
  /**
   * Simple class name of the fragment last committed; an empty string matches no fragment, which
   * is how onResume forces the next switch through.
   */
  private String currentFragmentTag = "";
  /**
   * Set when the user leaves for an external page from the point card promotion; onResume consumes
   * it once and retries login.
   */
  private boolean pendingSync = false;

  /**
   * Chooses what the stamp tab shows: logged in with a nonzero card type opens StampFragment,
   * logged in with type 0 opens the point card promotion dialog, and logged out opens the
   * registration and login promotion dialog.
   */
  private void showStampTab() {
    if (LwsManager.getInstance(this).isLoggedIn()) {
      if (LwsManager.getInstance(this).getSelectPointCardType() != 0) {
        showFragment(StampFragment.newInstance());
      } else {
        showPontaPromotion();
      }
    } else {
      showSpecialRegistPromotion();
    }
  }

  /**
   * Refreshes the card tab icon on every call, even when the switch itself is skipped. The replace
   * runs only when the fragment's class differs from currentFragmentTag and no switch is in
   * flight; e.g. with HomeFragment shown, a request for HomeFragment compares 'HomeFragment' to
   * 'HomeFragment' and does nothing, as does any second tap within 800 ms.
   */
  public void switchFragment(Fragment fragment, int transition) {
    if (cardTabButton != null) {
      cardTabButton.setImageResource(getCardTabIcon());
    }
    if (!currentFragmentTag.equals(fragment.getClass().getSimpleName()) && !navigating) {
      // Ignore further taps for 800 ms
      navigating = true;
      // new Handler() binds to the calling thread's Looper, so when called from a click or
      // lifecycle callback the reset runs on the main thread after 800 ms.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          navigating = false;
        }
      }, 800);
      FragmentManager fm = getSupportFragmentManager();
      // commit schedules the replacement to run later, but the tag is updated right away, so a
      // call arriving before the transaction runs already sees this fragment as current.
      fm.beginTransaction().setTransition(transition).replace(R.id.container, fragment).commit();
      currentFragmentTag = fragment.getClass().getSimpleName();
    }
  }

  /**
   * Sends one analytics event through the Tracker held by the app's Application subclass; the cast
   * fails if the application object is of another type.
   */
  public void sendEvent(String category, String action, String label) {
    Tracker t = ((LawsonApplication) getApplication()).getTracker();
    t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
  }

  /**
   * Builds an error dialog from dialog_alert_layout after closing any open one. A null note hides
   * the note view instead of leaving it empty, and showCard reveals a button that closes the
   * dialog and opens the member card screen.
   */
  public void showErrorDialog(String title, String message, String note, boolean showCard) {
    dismissDialog();

    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog_alert_layout, null);

    View btnOk = layout.findViewById(R.id.button_ok);
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = null;
      }
    });

    TextView textViewTitle = (TextView) layout.findViewById(R.id.title);
    TextView textViewMessage = (TextView) layout.findViewById(R.id.message);
    TextView textViewNote = (TextView) layout.findViewById(R.id.note);
    textViewTitle.setText(title);
    textViewMessage.setText(message);
    if (note != null) {
      textViewNote.setText(note);
    } else {
      textViewNote.setVisibility(View.GONE);
    }

    if (showCard) {
      ImageView btnCard = (ImageView) layout.findViewById(R.id.button_card);
      btnCard.setVisibility(View.VISIBLE);
      btnCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismissDialog();
          openCardActivity();
        }
      });
    }

    // ErrorDialogTheme is applied through a ContextThemeWrapper, unlike the promotion dialogs,
    // which use the activity's own theme.
    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ErrorDialogTheme));
    builder.setView(layout);

    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false); // 背景をTapすると、消えないようにする
    dialog.show();
  }

  /**
   * Looks up the five tab buttons in the current content view and routes their clicks to onClick;
   * it has to run after setContentView, since before that findViewById returns null and
   * setOnClickListener throws.
   */
  protected void bindTabButtons() {
    homeTabButton = (ImageView) findViewById(R.id.button_home);
    stampTabButton = (ImageView) findViewById(R.id.button_stamp);
    cardTabButton = (ImageView) findViewById(R.id.button_card);
    shopSearchTabButton = (ImageView) findViewById(R.id.button_shop_search);
    settingTabButton = (ImageView) findViewById(R.id.button_setting);

    homeTabButton.setOnClickListener(this);
    stampTabButton.setOnClickListener(this);
    cardTabButton.setOnClickListener(this);
    shopSearchTabButton.setOnClickListener(this);
    settingTabButton.setOnClickListener(this);
  }

  /**
   * All tab navigation in this class goes through here, so the duplicate and 800 ms checks of
   * switchFragment apply to every route.
   */
  public void showFragment(Fragment fragment) {
    // The open transition is used for every tab switch.
    switchFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
  }

  /**
   * Replaces any open dialog with a LoadingDialog built with the given cancellable flag; it stays
   * in the dialog field until dismissDialog closes it.
   */
  public void showSyncDialog(boolean cancellable) {
    dismissDialog();

    dialog = new LoadingDialog(this, cancellable);
    dialog.show();
  }

  /**
   * Resets four tab icons to their off images, then lights one: 1 home, 2 stamp, 3 shop search, 4
   * settings; any other id leaves all four off. The card tab is not touched here, since its icon
   * comes from getCardTabIcon.
   */
  public void selectTab(int id) {
    homeTabButton.setImageResource(R.drawable.tab_home_btn);
    stampTabButton.setImageResource(R.drawable.tab_stamp_btn);
    shopSearchTabButton.setImageResource(R.drawable.tab_shopsearch_btn);
    settingTabButton.setImageResource(R.drawable.tab_option_btn);

    switch (id) {
      case 1:
        homeTabButton.setImageResource(R.drawable.tab_home_btn_on);
        break;
      case 2:
        stampTabButton.setImageResource(R.drawable.tab_stamp_btn_on);
        break;
      case 3:
        shopSearchTabButton.setImageResource(R.drawable.tab_shopsearch_btn_on);
        break;
      case 4:
        settingTabButton.setImageResource(R.drawable.tab_option_btn_on);
        break;
    }
  }

  /**
   * Returns the default card icon unless logged in with card type 1 or 2, which map to
   * tab_card_btn and tab_card_d_btn; e.g. logged out with type 2 still gives the default. It reads
   * userSettings, so onCreate must have run.
   */
  protected int getCardTabIcon() {
    //カードモードによって、コントロールの画像を変える
    int icon = R.drawable.tab_card_default_btn;
    if (userSettings.isLoggedIn()) {
      switch (userSettings.getSelectPointCardType()) {
        case 1:
          icon = R.drawable.tab_card_btn;
          break;
        case 2:
          icon = R.drawable.tab_card_d_btn;
          break;
      }
    }
    return icon;
  }

  /**
   * Opens MemberCardActivity with request code 1001 under the same 800 ms navigating guard as
   * switchFragment, logging a card tap event first. If that activity is already in the task,
   * CLEAR_TOP closes the activities above it, and the zero animations remove the transition.
   */
  protected void openCardActivity() {
    if (!navigating) {
      // Ignore further taps for 800 ms
      navigating = true;
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          navigating = false;
        }
      }, 800);
      Intent intent = new Intent(this, MemberCardActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      sendEvent("card", "tap_button", "card");
      startActivityForResult(intent, 1001);
      overridePendingTransition(0, 0);
    }
  }

  /**
   * タブメニューの有効・無効を切り替える.
   * タブボタンを持たない画面（スプラッシュ等）では何もしない.
   *
   * @param enabled 有効にする場合はtrue
   */
  public void setTabMenuEnabled(boolean enabled) {
    // Only homeTabButton is checked because bindTabButtons assigns all five together.
    if (homeTabButton != null) {
      homeTabButton.setEnabled(enabled);
      stampTabButton.setEnabled(enabled);
      cardTabButton.setEnabled(enabled);
      shopSearchTabButton.setEnabled(enabled);
      settingTabButton.setEnabled(enabled);
    }
  }

  /**
   * Set by the point card promotion before it opens the browser; onResume reads the flag and
   * clears it.
   */
  public void setPendingSync(boolean pending) {
    pendingSync = pending;
  }

  /**
   * Shows the network error with its note; showCard follows isLoginSessionValid, so the card
   * button appears only while the session is valid.
   */
  public void showNetworkError() {
    showErrorDialog(
        getString(R.string.dialog_network_error_title),
        getString(R.string.dialog_network_error_message),
        getString(R.string.dialog_network_error_note),
        LwsManager.getInstance(this).isLoginSessionValid());
  }

  /**
   * Same as showNetworkError but with a null note, so the note view is hidden.
   */
  public void showSystemError() {
    showErrorDialog(
        getString(R.string.dialog_system_error_title),
        getString(R.string.dialog_system_error_message),
        null,
        LwsManager.getInstance(this).isLoginSessionValid());
  }

  /**
   * Logs the 'stamp/special_regist' screen view, the same name showSpecialRegistPromotion reports,
   * then shows a dialog with register and OK buttons. Register opens an external page in a browser
   * after marking pendingSync, so that on return onResume retries login to pick up a newly linked
   * card.
   */
  public void showPontaPromotion() {
    dismissDialog();

    Tracker t = ((LawsonApplication) getApplication()).getTracker();
    t.setScreenName("stamp/special_regist");
    t.send(new HitBuilders.ScreenViewBuilder().build());

    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog_ponta_promotion_layout, null);

    layout.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = null;
        // Set before startActivity so the flag is already in place when this activity pauses and
        // later resumes.
        setPendingSync(true);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://id.shop.example/pn/pointstatus/pointview/")));
      }
    });

    layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = null;
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(layout);

    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false); // 背景をTapすると、消えないようにする
    dialog.show();
  }

  /**
   * Shown to logged-out users from the stamp tab. Register opens the ID registration activity
   * without animation, login swaps in LoginFragment, and OK only closes; each button dismisses the
   * dialog and logs its event before acting.
   */
  public void showSpecialRegistPromotion() {
    dismissDialog();

    Tracker t = ((LawsonApplication) getApplication()).getTracker();
    t.setScreenName("stamp/special_regist");
    t.send(new HitBuilders.ScreenViewBuilder().build());

    LayoutInflater inflater = getLayoutInflater();
    View layout = inflater.inflate(R.layout.dialog_promotion_layout, null);

    layout.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = null;
        sendEvent("promotion", "tap_button", "regist");
        startActivity(new Intent(MainTabActivity.this, LawsonIdRegisterActivity.class));
        overridePendingTransition(0, 0);
      }
    });

    layout.findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = null;
        sendEvent("promotion", "tap_button", "login");
        // Goes through showFragment, so nothing happens if a LoginFragment is already the current
        // fragment.
        showFragment(LoginFragment.newInstance(getString(R.string.title_setting_lawson_id), false));
      }
    });

    layout.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (dialog != null) {
          dialog.dismiss();
        }
        dialog = null;
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(layout);

    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false); // 背景をTapすると、消えないようにする
    dialog.show();
  }

  /**
   * Does nothing when no dialog is open, which lets every show method call it first without
   * checking.
   */
  public void dismissDialog() {
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }

  /**
   * Returns false when there is no active network, otherwise whether that network reports itself
   * connected.
   */
  public boolean isNetworkConnected() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo == null ? false : activeNetworkInfo.isConnected();
  }

  /**
   * Handles only RESULT_OK from request codes 1000 through 1006. The returned VIEW_ID names the
   * tab button the other screen wants shown; e.g. R.id.button_stamp goes through showStampTab. Ids
   * with no case, including button_card and the default 0, do nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    if ((requestCode == 1000 || requestCode == 1001 || requestCode == 1002 || requestCode == 1003 || requestCode == 1004 || requestCode == 1005 || requestCode == 1006) && resultCode == Activity.RESULT_OK) {
      int id = intent.getIntExtra("VIEW_ID", 0);
      switch (id) {
        case R.id.button_home:
          showFragment(HomeFragment.getSharedInstance());
          break;
        case R.id.button_stamp:
          showStampTab();
          break;
        case R.id.button_shop_search:
          showFragment(MapFragment.newInstance());
          break;
        case R.id.button_setting:
          showFragment(SettingsFragment.getInstance());
          break;
        case R.id.button_login:
          showFragment(LoginFragment.newInstance(getString(R.string.title_setting_lawson_id), false));
          break;
      }
    }
  }

  /**
   * A fragment in the container that implements CloseListener takes over back handling through
   * onClose; otherwise the default back behaviour applies.
   */
  @Override
  public void onBackPressed() {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

    if (fragment != null && fragment instanceof CloseListener) {
      ((CloseListener) fragment).onClose();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Routes tab taps to the matching screen. The card tab is refused with an error dialog when
   * there is no network and isOver100Rows reports true; that dialog passes showCard false, so it
   * offers no way into the card screen. Otherwise the card screen opens.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.button_home:
        showFragment(HomeFragment.getSharedInstance());
        break;
      case R.id.button_stamp:
        showStampTab();
        break;
      case R.id.button_shop_search:
        showFragment(MapFragment.newInstance());
        break;
      case R.id.button_setting:
        showFragment(SettingsFragment.getInstance());
        break;
      case R.id.button_card:
        MemberCardLogManager memberCardLogManager = MemberCardLogManager.getInstance(getApplicationContext());
        if (isNetworkConnected() == false && memberCardLogManager.isOver100Rows()) {
          showErrorDialog(
              getString(R.string.dialog_network_error_title),
              getString(R.string.mobilecard_dialog_message_over100),
              null,
              false);
        } else {
          openCardActivity();
        }
        break;
    }
  }

  /**
   * Fetches the shared stores that getCardTabIcon, onResume and subclasses rely on.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    updateDateStore = UpdateDateStore.getInstance(this);
    userSettings = LwsManager.getInstance(this);
    pontaManager = PontaManager.getInstance(this);
    docomoManager = DocomoManager.getInstance(this);
  }

  /**
   * When pendingSync is set, clears it first so the retry runs once per return, then logs in again
   * in the background with the stored ID and password. An OK result with a non-empty getPontaId
   * stores that ID and selects card type 1; failing that, a non-empty getDocomoId gives type 2.
   * Both paths save the login date, reset the stored API date and force a switch to a new home
   * fragment; any other result changes nothing.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (pendingSync) {
      pendingSync = false;
      new LoginTask<>(this, userSettings.getLwsId(), userSettings.getLwsPassword(), new LoginTask.LoginListener() {
        @Override
        public void onResult(LoginResultCode resultCode, StoreInfo storeInfo) {
          if (resultCode == LoginResultCode.RESULT_OK && storeInfo.getPontaId().length() > 0) {
            pontaManager.setPontaId(storeInfo.getPontaId());
            userSettings.saveLastLoginDate();
            userSettings.setSelectPointCardType(1);
            updateDateStore.resetApiLawsonId();
            currentFragmentTag = "";                      // Force switching to home
            showFragment(HomeFragment.getInstance(true));
          } else if (resultCode == LoginResultCode.RESULT_OK && storeInfo.getDocomoId().length() > 0) {
            docomoManager.setDocomoId(storeInfo.getDocomoId());
            userSettings.saveLastLoginDate();
            userSettings.setSelectPointCardType(2);
            updateDateStore.resetApiLawsonId();
            currentFragmentTag = "";                      // Force switching to home
            showFragment(HomeFragment.getInstance(true));
          }
        }
      }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Lifecycle overrides that only delegate to the superclass.
   */
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
