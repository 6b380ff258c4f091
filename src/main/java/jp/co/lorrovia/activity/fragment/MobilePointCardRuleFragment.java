/*
 * Shows a fixed help page in a WebView under a title taken from the arguments, and sends a screen
 * view to the analytics tracker each time the view is created. The back button and onClose both
 * switch the host back to the settings fragment. The activity is cast to both MainActivity and
 * MainTabActivity, so it has to be an instance of each.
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
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.view.CloseListener;
import jp.co.lorrovia.activity.web.LoadingWebViewClient;

public class MobilePointCardRuleFragment extends Fragment implements CloseListener {

	/**
	 * The title is kept in the arguments Bundle and read back in onCreateView.
	 */
	public static MobilePointCardRuleFragment newInstance(final String title) {
		final MobilePointCardRuleFragment fragment = new MobilePointCardRuleFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("TITLE", title);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onClose() {
		((MainActivity)getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	/**
	 * The lint warning is suppressed because JavaScript is enabled for the page below.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_appli_rule, container, false);
		final Bundle args = getArguments();
		// getArguments is read without a null check, so the fragment must come from newInstance.
		final String title = args.getString("TITLE");
		((TextView)root.findViewById(R.id.header_title)).setText(title);
		
		final ImageView back = (ImageView)root.findViewById(R.id.button_header_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				((MainActivity)getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			}
		});

		final WebView w = (WebView)root.findViewById(R.id.content);
		// Page loads go through LoadingWebViewClient, which receives the host activity cast to
		// MainTabActivity.
		w.setWebViewClient(new LoadingWebViewClient((MainTabActivity) getActivity()));
		w.getSettings().setJavaScriptEnabled(true);
		// JavaScript is enabled before loadUrl, so it is already on when the page first renders.
		w.loadUrl("https://data.example/sp/spapp/index.html#mobilpointcard");
		
		// The application object supplies the tracker; the screen name is set first so the screen
		// view hit carries it.
		final Tracker t = ((LawsonApplication)getActivity().getApplication()).getTracker();
		t.setScreenName("mobileponta_rule");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return root;
	}
}
