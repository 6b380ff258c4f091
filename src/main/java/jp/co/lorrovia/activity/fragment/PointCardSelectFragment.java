/*
 * First card-choice screen of stamp registration. onCreateView asks the host
 * StampRegistrationActivity which ids exist and inflates one of two layouts. With at least one id,
 * the selection layout enables a button per available id; with none, a layout offers only the
 * my-page link and a skip button. Choosing a card records its type, 1 or 2, as pending, then moves
 * to that card's mobile-use screen when the web plugin is installed, or finishes registration at
 * once otherwise.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.lorrovia.activity.LawsonIdMyPageActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.StampRegistrationActivity;
import jp.co.lorrovia.activity.crypto.DeviceUtils;
import jp.co.lorrovia.activity.view.CloseListener;

public class PointCardSelectFragment extends Fragment implements
		View.OnClickListener, CloseListener {

	/**
	 * Captured in onCreateView before either layout is built; createSelectView uses them to enable
	 * or disable the two card buttons.
	 */
	private boolean hasPonta;
	private boolean hasDcard;

	public PointCardSelectFragment() {
    }

    public static PointCardSelectFragment newInstance(boolean firstLogin) {
    	PointCardSelectFragment instance = new PointCardSelectFragment();
		Bundle args = new Bundle();
		args.putBoolean("FIRST_LOGIN", firstLogin);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onClose() {
		getActivity().finish();
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Plugin presence is checked at tap time here, unlike the change fragments, which read it
        // once while building the view.
        case R.id.button_select_ponta:
        	((StampRegistrationActivity) getActivity()).setPendingCardType(1);
			if (DeviceUtils.isWebPluginInstalled(getActivity())) {
				((StampRegistrationActivity) getActivity()).showMobilePontaUseSelectFragment();
			} else {
				((StampRegistrationActivity) getActivity()).completeRegistration();
			}
        	break;

        case R.id.button_select_dcard:
        	((StampRegistrationActivity) getActivity()).setPendingCardType(2);
			if (DeviceUtils.isWebPluginInstalled(getActivity())) {
        		((StampRegistrationActivity) getActivity()).showDCardUseSelectFragment();
			} else {
				((StampRegistrationActivity) getActivity()).completeRegistration();
			}
        	break;

        // Button exists only in the no-id layout; registration ends without a pending type being
        // set in this method.
        case R.id.button_select_unusable:
        	((StampRegistrationActivity) getActivity()).completeRegistration();
        	break;

        // Passing 0 for both enter and exit suppresses the transition animation of the my-page
        // activity.
        case R.id.text_link_mypage:
			getActivity().startActivity(new Intent(getActivity(), LawsonIdMyPageActivity.class));
			getActivity().overridePendingTransition(0, 0);
        	break;
        }
    }

	private View createSelectView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_point_card_select, container, false);
        if (getArguments().getBoolean("FIRST_LOGIN")) {
        	view.findViewById(R.id.imageView_logo).setVisibility(View.VISIBLE);
        }
        Button buttonPonta = (Button) view.findViewById(R.id.button_select_ponta);
        Button buttonDcard = (Button) view.findViewById(R.id.button_select_dcard);
        // A disabled button gets no listener, so onClick only ever sees a card whose id exists.
        if (hasPonta) {
        	buttonPonta.setOnClickListener(this);
        } else {
        	buttonPonta.setEnabled(false);
        }
        if (hasDcard) {
        	buttonDcard.setOnClickListener(this);
        } else {
        	buttonDcard.setEnabled(false);
        }
        return view;
	}

	private View createNotSelectedView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_point_card_not_select, container, false);
        if (getArguments().getBoolean("FIRST_LOGIN")) {
        	view.findViewById(R.id.imageView_logo).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.text_link_mypage).setOnClickListener(this);
        view.findViewById(R.id.button_select_unusable).setOnClickListener(this);
        return view;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		hasPonta = ((StampRegistrationActivity) getActivity()).hasPontaId();
		hasDcard = ((StampRegistrationActivity) getActivity()).hasDocomoId();
		// Example: hasPontaId true and hasDocomoId false gives the select layout with only the
		// first button enabled; both false gives the not-select layout.
		if (!hasPonta && !hasDcard) {
			return createNotSelectedView(inflater, container);
		} else {
			return createSelectView(inflater, container);
		}
    }
}
