/*
 * Shows the app terms screen: a header titled from the fragment arguments, a visible back button,
 * and a WebView that loads a fixed terms page with JavaScript enabled, followed by a Google
 * Analytics screen view. Both ways out, the header back button and onClose, swap the host back to
 * the shared settings fragment with a close transition. The host activity is cast to both
 * MainActivity and MainTabActivity, so it must be both.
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

/**
 * アプリ利用規約 Fragment
 * 設定メニューから遷移する。
 *
 */
public class AppRuleFragment extends Fragment implements CloseListener {
    /**
     * The title travels in the arguments bundle under "TITLE", which onCreateView reads back, so
     * it is still there when the framework recreates the fragment.
     */
    public static AppRuleFragment newInstance(String title) {
        AppRuleFragment f = new AppRuleFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClose() {

        //提示された設定メニュー画面へ遷移
        MainActivity parentActivity = ((MainActivity) getActivity());
        // The back button handler uses the same transition so
        // both exits behave alike.
        parentActivity.switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_appli_rule, container, false);
        ((TextView) v.findViewById(R.id.header_title)).setText(getArguments().getString("TITLE"));
        //戻るボタンを表示
        ImageView backButton = (ImageView) v.findViewById(R.id.button_header_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提示された設定メニュー画面へ遷移
                MainActivity parentActivity = ((MainActivity) getActivity());
                parentActivity.switchFragment(SettingsFragment.getInstance(), FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
        });

        WebView content = (WebView) v.findViewById(R.id.content);
        // The client is given the host cast to MainTabActivity; a host of any other type fails
        // here with a ClassCastException.
        content.setWebViewClient(new LoadingWebViewClient((MainTabActivity) getActivity()));
        content.getSettings().setJavaScriptEnabled(true);
        content.loadUrl("https://www.store-app.example/app/app-rule/");

        //画面の計測
        Tracker t = ((LawsonApplication) getActivity().getApplication()).getTracker();
        // Runs on every view creation, so each return to this screen is counted as a new screen
        // view.
        t.setScreenName("apli_rule");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return v;
    }

}
