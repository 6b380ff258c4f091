/*
 * Shows the FAQ as a web page under a header whose title comes from the arguments, with a back
 * button to SettingsFragment. newInstance stores the title, and onCreateView builds the header,
 * loads the page with JavaScript enabled and logs an analytics screen view.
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

public class FaqFragment extends Fragment implements CloseListener {

    public static FaqFragment newInstance(String title) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system close action and the header back button go to the same place with the same
     * transition.
     */
    @Override
    public void onClose() {
        ((MainActivity) getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.header_title);
        // The title is read only from the TITLE argument, so the fragment must be built through
        // newInstance or getArguments returns null here.
        title.setText(getArguments().getString("TITLE"));
        ImageView buttonBack = (ImageView) rootView.findViewById(R.id.button_header_back);
        // The back icon is switched to visible in code here rather than left to the layout's own
        // visibility.
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
        });

        WebView webView = (WebView) rootView.findViewById(R.id.content);
        // The host is cast to MainTabActivity here and to MainActivity in the back handlers, so
        // the activity must be both types at once.
        webView.setWebViewClient(new LoadingWebViewClient((MainTabActivity) getActivity()));

        // JavaScriptを有効化
        webView.getSettings().setJavaScriptEnabled(true);
        // The page is loaded again each time the view is created; this fragment keeps no WebView
        // state across view recreation.
        webView.loadUrl("https://data.example/app/faq/faq.html");

        // GoogleAnalyticsのトラッキング開始
        Tracker tracker = ((LawsonApplication) getActivity().getApplication()).getTracker();
        // A screen view hit is sent every time onCreateView runs, so each return to this fragment
        // is counted again.
        tracker.setScreenName("faq");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        return rootView;
    }

}
