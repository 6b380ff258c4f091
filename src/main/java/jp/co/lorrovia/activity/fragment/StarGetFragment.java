/*
 * Plays the star-won sequence for an instant-win draw as a chain of animations, each started from
 * the previous one's end. First comes a frame animation behind a growing star, then the won star
 * image from the host, then its count, and after a delay the result message and the button that
 * leads to the lose fragment. The host menu is turned off for the whole sequence. The views are
 * kept in fields because the later steps run from animation and Handler callbacks.
 */
package jp.co.lorrovia.activity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.lorrovia.activity.InstantwinActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;

/**
 * スター獲得Fragment
 *
 */
public class StarGetFragment extends Fragment {

    private ImageView starBackground;
    private ImageView starImage;
    private ImageView resultMessageView;
    private ImageView showGaugeButton;
    private TextView starCountText;

    public static StarGetFragment newInstance() {
        return new StarGetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_star_get, container, false);

        //スターの絵柄設定
        int pointCardType = LwsManager.getInstance(getActivity()).getSelectPointCardType();
        // Point card type 2 swaps the result message and button images; other types keep the
        // layout's images.
        if (pointCardType == 2) {
            setResultImages(v);
        }

        ((InstantwinActivity) getActivity()).setMenuState(false);

        starBackground = (ImageView) v.findViewById(R.id.image_star_bg);
        starImage = (ImageView) v.findViewById(R.id.image_star);
        resultMessageView = (ImageView) v.findViewById(R.id.image_result_message);
        showGaugeButton = (ImageView) v.findViewById(R.id.button_show_gauge);
        starCountText = (TextView) v.findViewById(R.id.text_star);

        showGaugeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InstantwinActivity) getActivity()).showLoseFragment();
            }
        });

        // Started as soon as the view exists; every later step runs from the previous animation's
        // end listener.
        playStarIntro();

        return v;
    }

    /**
     * スターの背景アニメーションを再生する。
     *
     */
    private void playStarIntro() {
        starImage.setImageResource(R.drawable.star_7color_starget_start);

        starBackground.setBackgroundResource(R.drawable.instantwin_star_background);
        // The cast holds only while instantwin_star_background is an animation-list drawable; any
        // other drawable kind throws ClassCastException here.
        AnimationDrawable anim = (AnimationDrawable) starBackground.getBackground();
        anim.start();

        Animation growAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_star_staging);
        growAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The frame background is hidden once the grow animation ends, and the won star
                // then replaces the intro image.
                starBackground.setVisibility(View.INVISIBLE);
                showStarResult();
            }
        });
        starImage.startAnimation(growAnimation);
    }

    /**
     * 獲得したスターを表示する。
     *
     */
    private void showStarResult() {
        // The host supplies the drawable for the star won in this draw.
        starImage.setImageResource(((InstantwinActivity) getActivity()).getCurrentStarImage());

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_star_get);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                showStarCount();
            }
        });
        starImage.startAnimation(anim);
    }

    /**
     * スターの獲得数を表示する。
     *
     */
    private void showStarCount() {
        // スター画像を表示状態にする
        starImage.setVisibility(View.VISIBLE);

        // The count is read from the host again here, after the animations, rather than stored
        // when the view was created.
        starCountText.setText(String.format(getString(R.string.instantwin_get_star_num_message),
                ((InstantwinActivity) getActivity()).getCurrentStarCount()));
        starCountText.setVisibility(View.VISIBLE);

        //一定時間後に結果メッセージとボタンを表示
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay comes from an integer resource. The getActivity check skips the reveal
                // if the fragment was detached before the delay ran out.
                if (getActivity() != null) {
                    resultMessageView.setVisibility(View.VISIBLE);
                    showGaugeButton.setVisibility(View.VISIBLE);

                    starImage.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.motion_starget_star_scale));
                }
            }
        }, getResources().getInteger(R.integer.instantwin_star_get_result_delay_millis));
    }

    /**
     * ポイントカード種別に応じた画像に切り替える。
     */
    private void setResultImages(final View view) {
        ImageView resultMessage = (ImageView) view.findViewById(R.id.image_result_message);
        resultMessage.setImageResource(R.drawable.instantwin_txt_starget_d);

        ImageView button = (ImageView) view.findViewById(R.id.button_show_gauge);
        button.setImageResource(R.drawable.show_gague_d_btn_stateful);
    }

    /**
     * Only calls the superclass; the delayed reveal is guarded by its own getActivity check
     * instead.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
