/*
 * Builds the instant-win start screen. It swaps in alternate artwork when LwsManager reports point
 * card type 2, turns the host menu state on, starts a two-stage bounce on three star images and
 * logs a screen view. The start button sends a tap event and then asks the host InstantwinActivity
 * to start the lottery. The host is also cast to MainTabActivity to send that event, so it must be
 * both.
 */
package jp.co.lorrovia.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.InstantwinActivity;
import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;

/**
 * インスタントウィンスタート Fragment
 * インスタントウィンから遷移する。
 */
public class InstantwinStartFragment extends Fragment {
    public static InstantwinStartFragment newInstance() {
        return new InstantwinStartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_star_description, container, false);

        //スターの絵柄設定
        int pointCardType = LwsManager.getInstance(getActivity()).getSelectPointCardType();
        // Only type 2 changes the images; every other value keeps the layout's own artwork.
        if (pointCardType == 2) {
            showStartImages(v);
        }
        ((InstantwinActivity) getActivity()).setMenuState(true);

        //スタートボタン押下
        v.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //タップログ送信
                ((MainTabActivity) getActivity()).sendEvent("instantwin", "tap_button", "star");

                ((InstantwinActivity) getActivity()).startLottery();
            }
        });

        //スターアニメーション開始
        startStarAnimations(v);

        //画面の計測
        Tracker t = ((LawsonApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("instantwin/start");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return v;
    }

    /**
     * スターアニメーションを開始する。
     */
    private void startStarAnimations(final View view) {
        final ImageView blue = (ImageView) view.findViewById(R.id.image_star_blue);
        final ImageView silver = (ImageView) view.findViewById(R.id.image_star_silver);
        final ImageView gold = (ImageView) view.findViewById(R.id.image_star_gold);
        // createBounceAnimation is called once per star, so each end listener holds the one view
        // it restarts; a single shared Animation would restart only the captured star.
        blue.startAnimation(createBounceAnimation(blue));
        silver.startAnimation(createBounceAnimation(silver));
        gold.startAnimation(createBounceAnimation(gold));
    }

    /**
     * スターのバウンドアニメーションを取得する。
     */
    private Animation createBounceAnimation(final ImageView star) {
        // The first stage is loaded here, and its end listener starts the second stage on the same
        // star. The second stage gets no listener, so nothing is chained after it.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_star_bounce_1);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                star.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.motion_star_bounce_2));
            }
        });
        return anim;
    }

    /**
     * ポイントカード種別に応じた画像に切り替える。
     */
    private void showStartImages(final View view) {
        // The start button image is replaced together with the background so the two match.
        ImageView bg = (ImageView) view.findViewById(R.id.image_bg_starget_start);
        bg.setImageResource(R.drawable.bg_starget_start2);
        ImageView button = (ImageView) view.findViewById(R.id.button_start);
        button.setImageResource(R.drawable.star_get_start2_btn_stateful);
    }
}
