/*
 * Lets the user switch the selected point card to type 1, mirroring DocomoChangeFragment with the
 * roles swapped. Tapping the use button records type 1 as pending. When the web plugin is
 * installed, the card held under the DocomoManager id is first withdrawn through FelicaApi, which
 * reports back to this fragment. onFailure shows an error, and both success callbacks run
 * onAlreadyDone, which registers mobile use or finishes depending on the check box bound in
 * onCreateView.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.StampRegistrationActivity;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.FelicaApi;

public class PontaChangeFragment extends MobilePontaBaseFragment
		implements View.OnClickListener, FelicaApi.FelicaWithdrawListener {

    /**
     * Field so any callback can dismiss it; null until withdrawDCard first runs, hence the null
     * checks in the callbacks.
     */
    private ProgressDialog withdrawProgressDialog;

    /**
     * Set in onCreateView and reused by onClick, so a tap follows the state seen when the view was
     * built.
     */
    private boolean webPluginInstalled = false;

	/**
	 * Bound in onCreateView and read by onAlreadyDone; it is forced unchecked when no plugin is
	 * installed.
	 */
	private CheckBox checkBox;


	public PontaChangeFragment() {
    }

    public static PontaChangeFragment newInstance() {
        return new PontaChangeFragment();
    }

    /**
     * Shows a progress dialog and withdraws the d card.
     */
    private void withdrawDCard() {

        // Not cancellable; the back key closes it and goes to the settings screen, and is not
        // consumed, as onKey returns false.
        withdrawProgressDialog = new ProgressDialog(getActivity());
        withdrawProgressDialog.setMessage(getString(R.string.pointcard_withdraw_progress_dialog, getString(R.string.pointcard_name_dcard)));
        withdrawProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        withdrawProgressDialog.setCancelable(false);
        withdrawProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Dismissed before leaving for settings so the spinner does not remain; the
                    // withdrawal request already sent is left running.
                    arg0.dismiss();
        			((MainTabActivity) getActivity()).switchFragment(
        	        		SettingsFragment.getInstance(),
        	        		FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                	break;
                }
    			return false;
    		}
        });
        withdrawProgressDialog.show();

        // Listener set before withdraw so even an immediate result is delivered here; the
        // DocomoManager id goes with 2, the counterpart of the 1 sent with the PontaManager id in
        // DocomoChangeFragment.
        FelicaApi felicaApi = new FelicaApi();
        felicaApi.setWithdrawListener(this);
        felicaApi.withdraw(DocomoManager.getInstance().getDocomoId(), 2);
    }

    @Override
    public void onFailure(String errMessage, int errorCode) {
        if (withdrawProgressDialog != null) {
            withdrawProgressDialog.dismiss();
        }

        // getActivity and getString need an attached fragment, so a result arriving after detach
        // only dismisses the dialog and shows nothing.
        if (isAdded()) {
	        ((MainTabActivity) getActivity()).showErrorDialog(
	                null,
	                getString(
	                        R.string.pointcard_regist_error,
	                        getString(R.string.pointcard_name_ponta),
	                        errMessage
	                ),
	                null,
	                false
	        );
        }
    }

    @Override
    public void onAlreadyDone() {
        if (withdrawProgressDialog != null) {
        	withdrawProgressDialog.dismiss();
        }

        // getActivity() may be null when the callback arrives after detach, so registering or
        // finishing is skipped in that case.
        if (getActivity() != null) {
            // Checked: the base class registers mobile use with the Ponta id from the activity;
            // unchecked: registration finishes directly.
            if (checkBox.isChecked()) {
                registerMobilePonta(((StampRegistrationActivity) getActivity()).getPontaId());
            } else {
                ((StampRegistrationActivity) getActivity()).completeRegistration();
            }
        }
    }

    @Override
    public void onWithdrawn(String url) {
        // 抜き処理完了: 解除済みと同じく登録または完了へ進む
        onAlreadyDone();
    }

    /**
     * Override of the base class hook: opens the guide page with ACTION_VIEW, then completes
     * registration if an activity is still attached, ending the flow without waiting for the user
     * to return.
     */
    @Override
    public void showMobilePontaGuide() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://mldata.store.example/app/mobile-card/select_ponta.html"));
		startActivity(intent);

		if (getActivity() != null) {
			((StampRegistrationActivity) getActivity()).completeRegistration();
		}
	}

    @Override
    public void onClick(View v) {
        // The pending type is recorded before the plugin branch, so it is set on both paths.
        switch (v.getId()) {
            case R.id.button_use_ponta:
                ((StampRegistrationActivity) getActivity()).setPendingCardType(1);
                if (webPluginInstalled) {
                    // Registration or finishing follows the withdrawal, in the listener callbacks.
                    this.withdrawDCard();
                } else {
                    ((StampRegistrationActivity) getActivity()).completeRegistration();
                }
                break;
            // Reachable only when the plugin was installed, because onCreateView wires this link
            // only in that case.
            case R.id.button_mobile_ponta_link:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://mldata.store.example/sp/spapp/index.html#mobilpointcard"));
                startActivity(intent);
                break;
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_point_card_change_ponta, container,
				false);

		view.findViewById(R.id.button_use_ponta).setOnClickListener(this);
		checkBox = ((CheckBox) view.findViewById(R.id.check_mobile_ponta_use));

        // With the plugin, the mobile section and its link are active; without it, the section is
        // hidden and the box cleared, so the view never shows a checked box for an unavailable
        // feature.
        webPluginInstalled = DeviceUtils.isWebPluginInstalled(getActivity());
		if (webPluginInstalled) {
			view.findViewById(R.id.layout_mobile_ponta).setVisibility(View.VISIBLE);
	        view.findViewById(R.id.button_mobile_ponta_link).setOnClickListener(this);
		} else {
			view.findViewById(R.id.layout_mobile_ponta).setVisibility(View.GONE);
			checkBox.setChecked(false);
		}
		return view;
	}
}
