/*
 * Runs the logout screen. Tapping logout either asks FelicaApi to withdraw the linked point card
 * or logs out at once. Withdrawal is used for card type 1 or 2, when the web plugin is installed
 * and that card's manager holds an ID. The withdraw callbacks dismiss the progress dialog, and on
 * withdrawn or already-done they call logout. logout clears the PontaManager, LwsManager and
 * DocomoManager data, either immediately or, with push enabled, after PushRegisterTask reports
 * success to resultListener; it also sends and then deletes display logs and clears the bitmap
 * cache. redirectUrl is the state shared between onWithdrawn and the two places that open it in a
 * browser.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.cache.BitmapCache;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.FelicaApi;
import jp.co.lorrovia.activity.member.FelicaApi.FelicaWithdrawListener;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask.DisplayHistoryListener;
import jp.co.lorrovia.activity.task.PushRegisterTask;
import jp.co.lorrovia.activity.task.PushRegisterTask.PushRegisterListener;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.view.CloseListener;

/**
 * ログアウト画面のFragmentクラス。
 */
public class LogoutFragment extends Fragment implements
        View.OnClickListener, FelicaWithdrawListener, CloseListener {

    /** ユーザデータ */
    private LwsManager userData;

    /** ポイントカードデータ */
    private UpdateDateStore updateDateStore;

    /** プログレスダイアログ */
    private ProgressDialog progressDialog;

    /** リダイレクトURL */
    private String redirectUrl = "";

    /**
     * インスタンスを獲得する。
     *
     * @param title タイトル
     * @return フラグメント
     */
    public static LogoutFragment newInstance(String title) {
        // The title travels in the arguments bundle under the key TITLE, so onCreateView reads it
        // back from getArguments and it is kept when the framework recreates the fragment.
        LogoutFragment fragment = new LogoutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * FeliCa連携解除を行う。
     *
     * @param cardType ポイントカード連携タイプ
     */
    private void withdraw(int cardType) {
        // Card type 1 puts the pointcard_name_ponta text into the progress message and every other
        // value the pointcard_name_dcard text.
        progressDialog = new ProgressDialog(getActivity());
        if (cardType == 1) {
            progressDialog.setMessage(getString(R.string.pointcard_withdraw_progress_dialog,
                    getString(R.string.pointcard_name_ponta)));
        } else {
            progressDialog.setMessage(getString(R.string.pointcard_withdraw_progress_dialog,
                    getString(R.string.pointcard_name_dcard)));
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        // setCancelable(false) keeps back from closing the dialog, so the back key is caught here
        // to close it and return to settings. Returning false lets the dialog's default key
        // handling continue, and the withdrawal request itself is not cancelled.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ((MainActivity) getActivity()).switchFragment(
                            SettingsFragment.getInstance(),
                            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
                return false;
            }
        });
        progressDialog.show();
        // Results come back through this fragment's FelicaWithdrawListener methods (onWithdrawn,
        // onAlreadyDone, onFailure), so the listener is set before withdraw starts the request.
        FelicaApi felicaApi = new FelicaApi();
        felicaApi.setWithdrawListener(this);
        // The ID comes from the manager singleton for the chosen card; onClick calls withdraw only
        // when that manager reports an ID, so these lookups have a value.
        if (cardType == 1) {
            felicaApi.withdraw(PontaManager.getInstance().getPontaId(),
                    1);
        } else if (cardType == 2) {
            felicaApi.withdraw(DocomoManager.getInstance().getDocomoId(),
                    2);
        }
    }

    /**
     * ログアウトを行う。
     */
    private void logout() {

        // プッシュ通知が有効の場合はデバイスIDの取り消しを行う
        if (userData.isPushSettingEnabled()) {
            ((MainTabActivity) getActivity()).showSyncDialog(true);
            // Member data is not cleared in this branch; resultListener clears it only on
            // RESULT_OK, so a failed request leaves the stored login in place.
            new PushRegisterTask<>(getActivity(), 3, resultListener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Without push the three stores are cleared at once, and redirectUrl, which only
            // onWithdrawn sets, is opened straight away when it is non-empty.
            PontaManager.getInstance().clearAll();
            LwsManager.getInstance(getActivity()).clearAll();
            DocomoManager.getInstance().clearAll();
            if (redirectUrl.length() > 0) {
                // リダイレクトURLをブラウザで開く
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
            }
        }

        // 未送信の表示ログがある場合は、送信しておく
        final MemberCardLogManager manager = MemberCardLogManager.getInstance(getActivity().getApplicationContext());
        // This runs in both branches, and deleteLogs is called from the callback for any result
        // code, so the local display logs are removed whether or not sending succeeded.
        manager.sendUnsentLogs(new DisplayHistoryListener() {
            @Override
            public void onResult(DisplayHistoryResultCode result) {
                AppLog.logDebug("非同期データをクリアする");
                manager.deleteLogs();    // ローカルDBの表示ログをすべてクリア
            }
        });

        // The bitmap cache is cleared in both branches, before any navigation.
        BitmapCache.getInstance().clear();

        // ホーム画面表示
        if (!userData.isLoggedIn()) {
            // Home is shown here only when userData no longer reports a login; with push enabled
            // resultListener also navigates home after success. isAdded keeps the cast activity
            // call from running on a detached fragment.
            if (isAdded()) {
                ((MainActivity) getActivity()).switchFragment(
                        HomeFragment.getSharedInstance(),
                        FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_logout, container, false);

        // ヘッダテキスト
        TextView headerTxt = (TextView) view.findViewById(R.id.header_title);
        headerTxt.setText(getArguments().getString("TITLE"));
        ImageView headerBackButton = (ImageView) view.findViewById(R.id.button_header_back);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(this);

        // ローソンID
        userData = LwsManager.getInstance(getActivity());

        // ポイントカード選択タイプ
        updateDateStore = UpdateDateStore.getInstance(getActivity());

        // The logout button is wired only after userData and updateDateStore are set, because
        // onClick, logout and resultListener all read those fields.
        view.findViewById(R.id.button_logout).setOnClickListener(this);

        // Google Analytics
        Tracker tracker = ((LawsonApplication) getActivity().getApplication()).getTracker();
        // The Analytics screen name is the same string that onClick sends as the category of the
        // logout tap event.
        tracker.setScreenName("lawsonid/regist");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return view;
    }

    /**
     * Push通知登録の結果を通知するリスナー。
     */
    private PushRegisterListener resultListener = new PushRegisterListener() {

        @Override
        public void onResult(PushRegisterResultCode result, String deviceId) {
            // The sync dialog that logout opened is dismissed for every result code, as long as
            // the fragment is still attached.
            if (isAdded()) {
                ((MainTabActivity) getActivity()).dismissDialog();
            }
            // Only RESULT_OK clears the stores. The deviceId returned by the task is saved after
            // clearAll so the clear does not wipe it, and updateDateStore then resets its API ID.
            // For the offline and server results an error screen is shown only while attached; any
            // other result does nothing more.
            if (result == PushRegisterResultCode.RESULT_OK) {
                PontaManager.getInstance().clearAll();
                LwsManager.getInstance(getActivity()).clearAll();
                DocomoManager.getInstance().clearAll();

                // プッシュIDの再設定を行う
                userData.setDeviceId(deviceId);

                updateDateStore.resetApiLawsonId();

                // ホーム画面表示
                if (isAdded()) {
                    ((MainActivity) getActivity()).switchFragment(
                            HomeFragment.getSharedInstance(),
                            FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                }
                // redirectUrl stays empty unless onWithdrawn set it, so the browser opens only
                // after a FeliCa logout-page redirect, and only while the screen is still shown.
                if (redirectUrl.length() > 0 && isAdded()) {
                    // リダイレクトURLをブラウザで開く
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)));
                }

            } else if (result == PushRegisterResultCode.RESULT_NG_OFFLINE && isAdded()) {
                ((MainTabActivity) getActivity()).showNetworkError();

            } else if (result == PushRegisterResultCode.RESULT_NG_SERVER && isAdded()) {
                ((MainTabActivity) getActivity()).showSystemError();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_header_back:
            ((MainActivity) getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            break;
        case R.id.button_logout:
            ((MainTabActivity) getActivity()).sendEvent("lawsonid/regist", "tap_button", "logout");
            // A withdrawal needs three things: the plugin check passes, the manager holds an ID,
            // and the selected card type matches. Type 1 is tested first. Every other case goes
            // straight to logout without touching FelicaApi.
            boolean isFelicaAvailable = DeviceUtils.isWebPluginInstalled(getActivity());
            if (isFelicaAvailable &&
                    PontaManager.getInstance().hasPontaId() &&
                    userData.getSelectPointCardType() == 1) {
                // Ponta FeliCa連携解除
                withdraw(1);
            } else if (isFelicaAvailable &&
                    DocomoManager.getInstance().hasDocomoId() &&
                    userData.getSelectPointCardType() == 2) {
                // dポイントカード FeliCa連携解除
                withdraw(2);
            } else {
                logout();
            }
            break;
        }
    }

    @Override
    public void onFailure(String errorMessage, int cardType) {
        // progressDialog is created in withdraw. These callbacks assume withdraw ran first and
        // would hit a null dialog otherwise. A result that arrives after back left the screen
        // is dropped.
        progressDialog.dismiss();
        if (!isAdded()) {
            return;
        }
        // Card type 1 gets the pointcard_name_ponta text in the error and any other value the
        // pointcard_name_dcard text, followed by the server message. No logout happens on failure,
        // so the user stays logged in.
        if (cardType == 1) {
            ((MainActivity) getActivity()).showErrorDialog(
                    null, getString(R.string.pointcard_withdraw_error,
                            getString(R.string.pointcard_name_ponta), errorMessage), null, false);
        } else {
            ((MainActivity) getActivity()).showErrorDialog(
                    null, getString(R.string.pointcard_withdraw_error,
                            getString(R.string.pointcard_name_dcard), errorMessage), null, false);
        }
    }

    @Override
    public void onAlreadyDone() {
        progressDialog.dismiss();
        // A withdrawal already done on the server side is treated like success, so logout goes
        // ahead while the screen is still shown.
        if (isAdded()) {
            // redirectUrl keeps whatever it held before, empty unless an earlier onWithdrawn set
            // it, so normally no browser opens on this path.
            logout();
        }
    }

    @Override
    public void onWithdrawn(String redirectUrl) {
        // The URL has to be stored before logout, because with push enabled resultListener opens
        // it only after the push task succeeds; without push logout opens it at once.
        this.redirectUrl = redirectUrl;
        // リダイレクトURLを保持してログアウトする
        progressDialog.dismiss();
        if (isAdded()) {
            logout();
        }
    }

    /**
     * This is the CloseListener callback; it returns to settings the same way the header back
     * button does.
     */
    @Override
    public void onClose() {
        ((MainActivity) getActivity()).switchFragment(
                SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    }

}
