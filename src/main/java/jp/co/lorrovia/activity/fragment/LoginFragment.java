/*
 * Login screen with two modes, chosen by the LOGIN_FIRST argument. In first-launch mode it hides
 * the header and shows a tutorial popup. Otherwise it selects tab 4 on the host, hides the logo
 * and skip button, and shows a titled header whose back button returns to settings. Unless a
 * restored state records a successful login, creating the view clears four member and settings
 * stores. The login button runs LoginTask with the entered address and password, and success opens
 * PointCardSelectActivity. The skip button registers the device through PushRegisterTask and then
 * opens MainActivity. Each task shows the host's sync dialog, which its callback dismisses, and
 * every path casts the host to MainTabActivity.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.LawsonIdRegisterActivity;
import jp.co.lorrovia.activity.LoginActivity;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.PointCardSelectActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.task.LoginTask;
import jp.co.lorrovia.activity.task.LoginTask.LoginListener;
import jp.co.lorrovia.activity.task.LoginTask.LoginListener.LoginResultCode;
import jp.co.lorrovia.activity.task.PushRegisterTask;
import jp.co.lorrovia.activity.task.PushRegisterTask.PushRegisterListener;
import jp.co.lorrovia.activity.task.PushRegisterTask.PushRegisterListener.PushRegisterResultCode;
import jp.co.lorrovia.activity.request.result.StoreInfo;
import jp.co.lorrovia.activity.view.AppDescriptionPopup;
import jp.co.lorrovia.activity.view.CloseListener;

public class LoginFragment extends Fragment implements View.OnClickListener, CloseListener {
    /**
     * Copy of the LOGIN_FIRST argument. It also picks the analytics screen and event names.
     */
    private boolean loginFirst;
    /**
     * Set true only on a successful login and saved in onSaveInstanceState. When a restored state
     * holds true, onCreateView skips clearing the stores.
     */
    private boolean loginSucceeded = false;
    private EditText mailAddressField;
    private EditText passwordField;
    private PontaManager memberStore;
    private LwsManager settings;
    private UpdateDateStore updateDateStore;
    private DocomoManager docomoManager;
    /**
     * Non-null only while the tutorial popup is showing, so the first onClose dismisses it instead
     * of leaving the screen.
     */
    private AppDescriptionPopup tutorialOverlay;

    /**
     * Title and mode go into the fragment arguments, which the framework keeps when it recreates
     * the fragment.
     */
    public static LoginFragment newInstance(String title, boolean loginFirst) {
        LoginFragment fragment = new LoginFragment();
        Bundle parameter = new Bundle();
        parameter.putString("TITLE", title);
        parameter.putBoolean("LOGIN_FIRST", loginFirst);
        fragment.setArguments(parameter);
        return fragment;
    }

    /**
     * Reads the arguments directly, because onCreateView calls it before the loginFirst field is
     * set.
     */
    private void setupHeader(View rootView) {
        if (getArguments().getBoolean("LOGIN_FIRST")) {
            LinearLayout headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
            headerLayout.setVisibility(View.GONE);
        } else {
            ((MainTabActivity) getActivity()).selectTab(4);

            // Without the first-launch flag, the logo and the skip-login entry are hidden and the
            // back button is shown.
            ImageView logoImage = (ImageView) rootView.findViewById(R.id.imageView_logo);
            LinearLayout nologinButton = (LinearLayout) rootView.findViewById(R.id.layout_skip_login);
            logoImage.setVisibility(View.GONE);
            nologinButton.setVisibility(View.GONE);

            TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
            headerTitle.setText(getArguments().getString("TITLE"));

            ImageView backButton = (ImageView) rootView.findViewById(R.id.button_header_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
            });
        }
    }

    @Override
    public void onClose() {
        // On the first close with the tutorial showing, only the popup is dismissed. After that, a
        // MainActivity host returns to settings and any other host is finished. Hosts are compared
        // by simple class name.
        final String parentActivity = getActivity().getClass().getSimpleName();

        if (tutorialOverlay != null) {
            tutorialOverlay.dismiss();
            tutorialOverlay = null;
        } else if (parentActivity.equals(MainActivity.class.getSimpleName())) {
            ((MainActivity) getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                // A check on length alone means text made only of spaces still counts as filled
                // in.
                if (mailAddressField.getText().length() != 0 && passwordField.getText().length() != 0) {
                    ((MainTabActivity) getActivity()).sendEvent(loginFirst ? "login/first" : "lawsonid/unregist", "tap_button", "login");
                    ((MainTabActivity) getActivity()).showSyncDialog(true);
                    // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead
                    // of queuing it on the default serial executor.
                    new LoginTask<>(getActivity(), mailAddressField.getText().toString(), passwordField.getText().toString(), loginCallback)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    ((MainTabActivity) getActivity()).showErrorDialog(getString(R.string.dialog_login_empty_error_title),
                            getString(R.string.dialog_login_empty_error_message), "", false);
                }
                break;
            case R.id.button_nologin:
                // 第一階層: 遷移元画面
                ((MainTabActivity) getActivity()).sendEvent("login/first", "tap_button", "use");
                // The not-first-login mark is written before the push registration result is
                // known, so it stays set even if registration fails.
                settings.markNotFirstLogin();
                ((MainTabActivity) getActivity()).showSyncDialog(true);
                new PushRegisterTask<>(getActivity(), 1, guestLoginCallback)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.button_register:
            case R.id.lid_register_pr:
                // 第一階層: 遷移元画面
                ((MainTabActivity) getActivity()).sendEvent(loginFirst ? "login/first" : "lawsonid/unregist", "tap_button", loginFirst ? "regist" : "lawson_signup");

                // Both the register button and the promo view open registration with the
                // transition animation disabled.
                Intent intent = new Intent(getActivity(), LawsonIdRegisterActivity.class);
                getActivity().startActivity(intent);
                // アニメーションを無効化する
                getActivity().overridePendingTransition(0, 0);
                break;
            case R.id.link_password_forgot:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.conveni.example/app/lid/remind/")));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the LoginTask result on the fragment. Any result code not tested below only
     * dismisses the sync dialog.
     */
    private LoginListener loginCallback = new LoginListener() {
        @Override
        public void onResult(LoginResultCode result, StoreInfo loginDto) {
            // A result that arrives after the fragment left its activity (e.g. on rotation) is dropped.
            if (getActivity() == null) {
                return;
            }
            ((MainTabActivity) getActivity()).dismissDialog();

            // Reset first, so a failed attempt after an earlier success leaves no saved success
            // flag.
            loginSucceeded = false;
            if (result == LoginResultCode.RESULT_OK) {
                // A LoginActivity host marks a first login. That flag goes to the card-select
                // screen and also finishes the host, so Back does not return to this login screen.
                boolean firstFlg = (getActivity() instanceof LoginActivity);
                loginSucceeded = true;

                Intent intent = new Intent(getActivity(), PointCardSelectActivity.class);
                intent.putExtra("LOGIN_TASK_DTO", loginDto);
                intent.putExtra("FIRST_LOGIN", firstFlg);
                getActivity().startActivity(intent);
                // アニメーションを無効化する
                getActivity().overridePendingTransition(0, 0);
                if (firstFlg) {
                    getActivity().finish();
                }
            } else if (result == LoginResultCode.RESULT_NG_OFFLINE) {
                ((MainTabActivity) getActivity()).showNetworkError();
            } else if (result == LoginResultCode.RESULT_NG_SERVER) {
                ((MainTabActivity) getActivity()).showErrorDialog(getString(R.string.dialog_login_error_title), loginDto.getErrorMessage(), null, false);
            }
        }
    };

    /**
     * Handles the PushRegisterTask result. Only RESULT_OK leaves this screen, and any code not
     * tested below only dismisses the dialog.
     */
    private PushRegisterListener guestLoginCallback = new PushRegisterListener() {
        @Override
        public void onResult(PushRegisterResultCode result, String deviceId) {
            if (getActivity() == null) {
                return;
            }
            ((MainTabActivity) getActivity()).dismissDialog();

            if (result == PushRegisterResultCode.RESULT_OK) {
                // The returned device id is stored before MainActivity starts and this host
                // finishes.
                settings.setDeviceId(deviceId);
                updateDateStore.resetApiLawsonId();
                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
            else if (result == PushRegisterResultCode.RESULT_NG_OFFLINE) {
                ((MainTabActivity) getActivity()).showNetworkError();
            }
            else if (result == PushRegisterResultCode.RESULT_NG_SERVER) {
                ((MainTabActivity) getActivity()).showSystemError();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        setupHeader(rootView);

        loginFirst = getArguments().getBoolean("LOGIN_FIRST");
        loginSucceeded = false;
        memberStore = PontaManager.getInstance(getActivity());
        settings = LwsManager.getInstance(getActivity());
        docomoManager = DocomoManager.getInstance(getActivity());
        updateDateStore = UpdateDateStore.getInstance(getActivity());

        // The condition reduces to "no saved state, or saved state without a successful login". A
        // fresh screen or a failed-login restore wipes all four stores, while a restore after a
        // successful login keeps them.
        if (savedInstanceState == null || (savedInstanceState != null && ! savedInstanceState.getBoolean("LOGIN_SUCCESS_FLG"))) {
            memberStore.clearAll();
            settings.clearAll();
            docomoManager.clearAll();
            updateDateStore.clearUpdateDates();
        }

        mailAddressField = (EditText) rootView.findViewById(R.id.mail_address);
        passwordField = (EditText) rootView.findViewById(R.id.password);

        rootView.findViewById(R.id.button_login).setOnClickListener(this);
        rootView.findViewById(R.id.button_nologin).setOnClickListener(this);
        rootView.findViewById(R.id.button_register).setOnClickListener(this);
        rootView.findViewById(R.id.link_password_forgot).setOnClickListener(this);
        rootView.findViewById(R.id.lid_register_pr).setOnClickListener(this);

        // Uses the same screen name as the event category chosen in onClick for this mode.
        Tracker mTracker = ((LawsonApplication) getActivity().getApplication()).getTracker();
        mTracker.setScreenName(loginFirst ? "login/first" : "lawsonid/unregist");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (loginFirst) {
            // The popup is laid over main_layout. The reference is kept so onClose can dismiss it
            // first.
            tutorialOverlay = new AppDescriptionPopup(getActivity(), (RelativeLayout) rootView.findViewById(R.id.main_layout));
            tutorialOverlay.show();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreateView reads when it decides whether to clear the stores.
        outState.putBoolean("LOGIN_SUCCESS_FLG", loginSucceeded);
        super.onSaveInstanceState(outState);
    }

}
