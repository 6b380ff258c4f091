/*
 * Lets the user switch the selected point card to type 2. Tapping the use button records type 2 as
 * pending on StampRegistrationActivity. When the web plugin is installed, the card held under the
 * PontaManager id is first withdrawn through FelicaApi, with this fragment as the withdraw
 * listener, so the flow continues in onFailure, onAlreadyDone or onWithdrawn. Both success
 * callbacks share onAlreadyDone, which reads the check box bound in onCreateView, so the view must
 * exist before a result arrives. Some paths cast the host to StampRegistrationActivity and others
 * to MainTabActivity, so each path needs a host of that type.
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
import jp.co.lorrovia.activity.member.FelicaApi;
import jp.co.lorrovia.activity.member.PontaManager;

public class DocomoChangeFragment extends MobileDpointBaseFragment implements
		View.OnClickListener, FelicaApi.FelicaWithdrawListener {

    /**
     * Created anew for each withdrawal and kept in a field so whichever callback runs can dismiss
     * it; it stays null until the first withdrawal, which is why the callbacks check it before
     * dismissing.
     */
    private ProgressDialog withdrawProgressDialog;

    /**
     * Read once in onCreateView and consulted again in onClick, so a tap follows the plugin state
     * seen when the view was built, not the state at tap time.
     */
    private boolean webPluginInstalled = false;

	/**
	 * Bound in onCreateView; onAlreadyDone reads it to choose between registering and finishing.
	 */
	private CheckBox checkBox;

    public DocomoChangeFragment() {
    }

    public static DocomoChangeFragment newInstance() {
        return new DocomoChangeFragment();
    }

    /**
     * Shows a progress dialog and withdraws the Ponta card.
     */
    private void withdrawPontaCard() {

        // The dialog cannot be cancelled, so the back key handler below is the only way out while
        // the withdrawal runs; it closes the dialog, switches to the settings screen and returns
        // false so the key is not consumed.
        withdrawProgressDialog = new ProgressDialog(getActivity());
        withdrawProgressDialog.setMessage(getString(R.string.pointcard_withdraw_progress_dialog, getString(R.string.pointcard_name_ponta)));
        withdrawProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        withdrawProgressDialog.setCancelable(false);
        withdrawProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Dismissed before the switch so the spinner does not stay over the settings
                    // screen; the withdrawal already started is not cancelled by this handler.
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

        // A fresh FelicaApi per withdrawal, with the listener set before withdraw is called so
        // that even an immediate result reaches this fragment; the PontaManager id goes with 1
        // here, while PontaChangeFragment sends the DocomoManager id with 2.
        FelicaApi felicaApi = new FelicaApi();
        felicaApi.setWithdrawListener(this);
        felicaApi.withdraw(PontaManager.getInstance().getPontaId(), 1);
    }

    @Override
    public void onFailure(String errMessage, int errorCode) {
        if (withdrawProgressDialog != null) {
            withdrawProgressDialog.dismiss();
        }

        // isAdded guards getActivity and getString, which need an attached fragment; when
        // detached, the dialog has already been dismissed and the error is dropped without a
        // message.
        if (isAdded()) {
	        ((MainTabActivity) getActivity()).showErrorDialog(
	                null,
	                getString(
	                        R.string.pointcard_regist_error,
	                        getString(R.string.pointcard_name_dcard),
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

        // Reached directly and through onWithdrawn, so both the already-withdrawn and
        // just-withdrawn results end here and behave the same.
        if (getActivity() != null) {
            // Checked: the base class registers with the docomo id held by the activity;
            // unchecked: registration finishes at once without that step.
            if (checkBox.isChecked()) {
                registerMobileDpoint(((StampRegistrationActivity) getActivity()).getDocomoId());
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
     * Override of the base class hook: opens the guide page with ACTION_VIEW, then finishes
     * registration only while an activity is still attached, so the user leaves for the page and
     * this flow ends right away.
     */
    @Override
    public void showMobileDpointGuide() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://mldata.store.example/app/mobile-card/select_dpoint.html"));
		startActivity(intent);

		if (getActivity() != null) {
			((StampRegistrationActivity) getActivity()).completeRegistration();
		}
	}

    @Override
    public void onClick(View v) {
        // The pending type is set before branching, so it is recorded whether or not a withdrawal
        // follows.
        switch (v.getId()) {
            case R.id.button_use_docomo:
                ((StampRegistrationActivity) getActivity()).setPendingCardType(2);
                if (webPluginInstalled) {
                    // The withdrawal starts asynchronously, and registration or finishing follows
                    // its result in the listener callbacks.
                    this.withdrawPontaCard();
                } else {
                    ((StampRegistrationActivity) getActivity()).completeRegistration();
                }
                break;
            // This button gets its listener only in the plugin case of onCreateView, so this
            // branch is reached only when the plugin was installed.
            case R.id.button_mobile_dpoint_link:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://mldata.store.example/sp/spapp/index.html#mobilpointcard"));
                startActivity(intent);
                break;
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_point_card_change_docomo, container,
				false);

		view.findViewById(R.id.button_use_docomo).setOnClickListener(this);
		checkBox = ((CheckBox) view.findViewById(R.id.check_mobile_docomo_use));

        // With the plugin, the notice and its link become active; without it, the notice is hidden
        // and the box cleared, so the view never offers a checked box for a feature it cannot use.
        webPluginInstalled = DeviceUtils.isWebPluginInstalled(getActivity());
		if (webPluginInstalled) {
			view.findViewById(R.id.notice_mobile_pointcard).setVisibility(View.VISIBLE);
	        view.findViewById(R.id.button_mobile_dpoint_link).setOnClickListener(this);
		} else {
			view.findViewById(R.id.notice_mobile_pointcard).setVisibility(View.GONE);
			checkBox.setChecked(false);
		}
		return view;
	}
}
