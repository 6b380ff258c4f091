/*
 * Shows the privacy policy page in a WebView, under a header whose title comes from the TITLE
 * argument. It reports a screen view to the analytics tracker each time the view is created. The
 * header back button and the close hook both switch the host back to the settings screen with a
 * closing transition.
 */
package jp.co.lorrovia.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.view.CloseListener;
import jp.co.lorrovia.activity.web.LoadingWebViewClient;

public class PrivacyPolicyFragment extends Fragment implements
		CloseListener {

	public PrivacyPolicyFragment() {
    }

    /**
     * The title travels in the arguments so it survives re-creation; onCreateView reads it back,
     * so instances should come from this method.
     */
    public static PrivacyPolicyFragment newInstance(String title) {
		PrivacyPolicyFragment instance = new PrivacyPolicyFragment();
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onClose() {
		((MainActivity) getActivity()).switchFragment(
        		SettingsFragment.getInstance(),
        		FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	/**
	 * The lint warning is suppressed because JavaScript is enabled on the WebView below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(this.getArguments().getString("TITLE"));

        ImageView back = (ImageView) view.findViewById(R.id.button_header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((MainActivity) getActivity()).switchFragment(
		        		SettingsFragment.getInstance(),
		        		FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			}
		});

        WebView webView = (WebView) view.findViewById(R.id.content);
        // LoadingWebViewClient receives the host cast to MainTabActivity, while the back actions
        // cast the same host to MainActivity.
        webView.setWebViewClient(new LoadingWebViewClient((MainTabActivity)getActivity()));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.store.example/app/lid/privacy/");

        // The screen name is set on the shared tracker before the hit is built, so this view is
        // counted under it.
        Tracker mTracker = ((LawsonApplication)getActivity().getApplication()).getTracker();
        mTracker.setScreenName("storeid_rule");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        return view;
    }
}
