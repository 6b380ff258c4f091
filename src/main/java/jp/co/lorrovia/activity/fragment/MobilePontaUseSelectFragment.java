/*
 * Asks whether to use the mobile form of card type 1 after that card was chosen on the selection
 * screen. Use hands the activity's Ponta id to the base class for registration, not-use finishes
 * registration, and back or close return to the card selection screen. The FIRST_LOGIN argument
 * only decides whether the logo is shown.
 */
package jp.co.lorrovia.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.StampRegistrationActivity;
import jp.co.lorrovia.activity.view.CloseListener;

public class MobilePontaUseSelectFragment extends MobilePontaBaseFragment
		implements View.OnClickListener, CloseListener {

    public MobilePontaUseSelectFragment() {
    }

    /**
     * The flag travels in the arguments so it survives re-creation by the framework; onCreateView
     * reads it through getArguments, which is null on an instance built with the bare constructor,
     * so create instances through this method.
     */
    public static MobilePontaUseSelectFragment newInstance(boolean firstLogin) {
    	MobilePontaUseSelectFragment instance = new MobilePontaUseSelectFragment();
		Bundle args = new Bundle();
		args.putBoolean("FIRST_LOGIN", firstLogin);
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Same target as button_back in onClick, so both ways out return to the card selection screen.
	 */
	@Override
	public void onClose() {
		((StampRegistrationActivity) getActivity()).showPointCardSelectFragment();
	}

	/**
	 * Override of the base class hook: opens the guide page with ACTION_VIEW and completes
	 * registration immediately, without waiting for the user to come back from the page.
	 */
	@Override
	public void showMobilePontaGuide() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://mldata.store.example/app/mobile-card/select_ponta.html"));
		startActivity(intent);
		((StampRegistrationActivity) getActivity()).completeRegistration();
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_back:
        	((StampRegistrationActivity) getActivity()).showPointCardSelectFragment();
        	break;
        case R.id.button_mobile_ponta_description:
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse("https://mldata.store.example/sp/spapp/index.html#mobilpointcard"));
    		startActivity(intent);
        	break;
        case R.id.button_use:
    		// Registration itself is done by the base class; nothing here waits for its result.
    		registerMobilePonta(((StampRegistrationActivity) getActivity()).getPontaId());
        	break;
        case R.id.button_not_use:
        	((StampRegistrationActivity) getActivity()).completeRegistration();
        	break;
        default:
        	break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_ponta_use_select, container, false);

        // The logo stays at its layout default unless FIRST_LOGIN is true.
        if (getArguments().getBoolean("FIRST_LOGIN")) {
        	view.findViewById(R.id.imageView_logo).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.button_mobile_ponta_description).setOnClickListener(this);
        view.findViewById(R.id.button_use).setOnClickListener(this);
        view.findViewById(R.id.button_not_use).setOnClickListener(this);
        view.findViewById(R.id.button_back).setOnClickListener(this);
        return view;
    }
}
