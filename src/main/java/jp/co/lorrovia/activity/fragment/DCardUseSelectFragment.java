/*
 * Shows a screen that asks whether to use the mobile point card. The use button starts the
 * inherited registration with the activity's ID, and a successful registration opens a web page
 * and completes registration. Every button and the close event hand control to the hosting
 * StampRegistrationActivity, so the fragment works only inside that activity.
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

/**
 * スマホポイントカード利用確認画面
 */
public class DCardUseSelectFragment extends DCardRegistrationFragment implements View.OnClickListener, CloseListener {
	
	/**
	 * The flag is kept in the arguments Bundle, so it survives re-creation of the fragment;
	 * onCreateView reads it to decide whether the logo is shown.
	 */
	public static DCardUseSelectFragment newInstance(final boolean firstLogin) {
		final DCardUseSelectFragment fragment = new DCardUseSelectFragment();
		final Bundle bundle = new Bundle();
		bundle.putBoolean("FIRST_LOGIN", firstLogin);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Closing goes back to the point card selection screen, the same as the back button.
	 */
	@Override
	public void onClose() {
		((StampRegistrationActivity)getActivity()).showPointCardSelectFragment();
	}

	@Override
	public void onRegisterSuccess() {
		// A fixed page opens in whatever app handles the URL, and the activity is then told that
		// registration is done.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://data.example/app/mobile-card/select_dpoint.html")));
		((StampRegistrationActivity)getActivity()).completeRegistration();
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.button_mobile_pointcard_description:
				// スマホポイントカードについて
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://data.example/sp/spapp/index.html#mobilpointcard")));
				break;
			case R.id.button_use:
				// スマホポイントカードを利用するので連携する
				startRegistration(((StampRegistrationActivity)getActivity()).getDocomoId());
				break;
			case R.id.button_not_use:
				// 利用しない
				((StampRegistrationActivity)getActivity()).completeRegistration();
				break;
			case R.id.button_back:
				// 戻る
				((StampRegistrationActivity)getActivity()).showPointCardSelectFragment();
				break;
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_mobile_dcard_use_select, container, false);
		
		final Bundle args = getArguments();
		// The fragment must be created through newInstance, because getArguments is read here
		// without a null check.
		final boolean firstLogin = args.getBoolean("FIRST_LOGIN");
		
		// ============ View =======================================
		// ロゴ画像
		if (firstLogin) {
			// The logo becomes visible only on first login; otherwise it keeps the visibility set
			// in the layout.
			view.findViewById(R.id.imageView_logo).setVisibility(View.VISIBLE);
		}
		
		// スマホポイントカード。。。ボタン
		view.findViewById(R.id.button_mobile_pointcard_description).setOnClickListener(this);
		// 利用するボタン
		view.findViewById(R.id.button_use).setOnClickListener(this);
		// 利用しないボタン
		view.findViewById(R.id.button_not_use).setOnClickListener(this);
		// 戻すボタン
		view.findViewById(R.id.button_back).setOnClickListener(this);

		return view;
	}

}
