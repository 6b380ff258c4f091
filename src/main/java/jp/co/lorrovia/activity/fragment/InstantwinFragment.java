/*
 * Runs the instant-win draw screen as a chain of view animations. onCreateView reads the draw
 * result from the hosting InstantwinActivity and the selected point card type, then starts the
 * challenge motion. When that motion ends, its listener branches to one of two prize sequences or
 * to the lose sequence. The prize sequences play a frame animation and, after a computed delay,
 * spell the point value out in per-digit images, reveal the history button and footer, and
 * re-enable the host menu. rootView, prefs, drawResult, historyButton and footerMessage are set in
 * onCreateView before the first animation starts, and every callback reads them.
 */
package jp.co.lorrovia.activity.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.lorrovia.activity.InstantwinActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.ReviewRequestStore;
import jp.co.lorrovia.activity.request.result.SearchOptions;

public class InstantwinFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LwsManager prefs;
    /**
     * Copy of the host's draw result, taken once in onCreateView. The host's setDrawResult(null)
     * in onClick does not change this field.
     */
    private SearchOptions drawResult;
    private ImageView historyButton;
    private TextView footerMessage;

    public static InstantwinFragment newInstance() {
        return new InstantwinFragment();
    }

    public InstantwinFragment() {
    }

    /**
     * Plays the challenge motion and chooses the next sequence when it ends. A prize kind of 2
     * means a prize, and any other value leads to the lose result. Card type 2 picks the d-branded
     * prize artwork, and every other type gets the default artwork.
     */
    private void startChallengeAnimation() {
        // The listener below only chooses the next sequence. The challenge motion itself runs on
        // image_instantwin, while every later sequence works on other views.
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_instantwin);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_instantwin_challenge);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // drawResult is read from the host in onCreateView and is never null-checked,
                // so a missing draw result fails here when the animation ends.
                if (drawResult.getPrizeKind() == 2) {
                    if (prefs.getSelectPointCardType() == 2) {
                        startDPrizeAnimation();
                    } else {
                        startPrizeAnimation();
                    }
                } else {
                    showLoseResult();
                }
            }
        });
        imageView.startAnimation(animation);
    }

    /**
     * Hides the result image, starts the frame animation, then shows the point value once the wait
     * has passed. The prize value of the draw result is the point value here.
     */
    private void startPrizeAnimation(){
        // Declared final because the end listener hides this same result view once the prize
        // motion finishes.
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_instantwin_result);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_instantwin_prize);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
                // The wait is two lengths of instantwin_prize_02_duration plus the show-point
                // wait. For example, values of 400 and 200 give 400 * 2 + 200 = 1000 ms before the
                // point value appears.
                int animationDuration = getResources().getInteger(R.integer.instantwin_prize_02_duration) * 2
                        + getResources().getInteger(R.integer.instantwin_prize_show_point_wait_time);
                // This local shadows the outer final imageView. From here on, imageView means the
                // prize view, and the result view has already been hidden.
                ImageView imageView = (ImageView) rootView.findViewById(R.id.image_prize);
                imageView.setBackgroundResource(R.drawable.instantwin_prize_02);
                // The cast holds only while the background set on the line above is a
                // frame-animation drawable. start() must come after that background is set.
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                animationDrawable.start();
                // This Handler is tied to the thread that runs onAnimationEnd. The posted runnable
                // is never removed, so it returns at once when the fragment has left its activity.
                new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            // The point value read here is used both as the header's format
                            // argument and as the text split into digit images.
                            int pointValue = drawResult.getPrizeValue();
                            TextView header_message = (TextView) rootView.findViewById(R.id.text_header_message);
                            header_message.setText(String.format(getString(R.string.instantwin_result_header_message_prize), pointValue));
                            LinearLayout prizePointLayout = (LinearLayout) rootView.findViewById(R.id.prize_point_layout);
                            // Builds one image per decimal digit. For 150, valueSize is 3, and i =
                            // 1..3 takes substrings "1", "5" and "0", which resolve the drawables
                            // point_1_instantwinprize, point_5_instantwinprize and
                            // point_0_instantwinprize by name.
                            int valueSize = String.valueOf(pointValue).length();
                            for (int i=1; valueSize >= i; i++) {
                                ImageView imageView = new ImageView(getActivity());
                                imageView.setImageResource(getResources().getIdentifier(String.format("point_%s_instantwinprize", String.valueOf(pointValue).substring(i-1, i)), "drawable", getActivity().getPackageName()));
                                prizePointLayout.addView(imageView);
                            }
                            // After the digits, the "p" unit image is appended, so the row reads,
                            // for example, 1 5 0 p.
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setImageResource(R.drawable.point_p_instantwinprize);
                            prizePointLayout.addView(imageView);
                            // The floating motion runs on the whole layout, so the digits and unit
                            // image move together.
                            prizePointLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.motion_ponta_floating));
                            historyButton.setVisibility(View.VISIBLE);
                            footerMessage.setText(getString(R.string.instantwin_result_footer_message_ponta));
                            footerMessage.setVisibility(View.VISIBLE);
                            ((InstantwinActivity) getActivity()).setMenuState(true);
                            // Each prize result sets the review request store to shown and not
                            // updated. The lose path leaves both flags untouched.
                            ReviewRequestStore reviewRequestStore = ReviewRequestStore.getInstance(getContext());
                            reviewRequestStore.setReviewShown(true);
                            reviewRequestStore.setReviewUpdated(false);
                        }
                    }, animationDuration
                );
            }
        });
        // The result view gets its first artwork before the motion starts, so that artwork is what
        // the prize motion moves. The end listener then hides it.
        imageView.setBackgroundResource(R.drawable.ponta01_instantwinprize);
        imageView.startAnimation(animation);
    }

    /**
     * Runs the same steps as startPrizeAnimation in the same order. Only the drawables (names
     * ending in _d, including the digit images point_N_instantwinprize_d), the header string and
     * the footer string differ, so a change to one sequence has a twin here.
     */
    private void startDPrizeAnimation(){
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.image_instantwin_result);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_instantwin_prize);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.GONE);
                int animationDuration = getResources().getInteger(R.integer.instantwin_prize_02_duration) * 2
                        + getResources().getInteger(R.integer.instantwin_prize_show_point_wait_time);
                ImageView imageView = (ImageView) rootView.findViewById(R.id.image_prize);
                imageView.setBackgroundResource(R.drawable.instantwin_prize_02_d);
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
                animationDrawable.start();
                new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            int pointValue = drawResult.getPrizeValue();
                            TextView header_message = (TextView) rootView.findViewById(R.id.text_header_message);
                            header_message.setText(String.format(getString(R.string.instantwin_result_header_message_prize_d), pointValue));
                            LinearLayout prizePointLayout = (LinearLayout) rootView.findViewById(R.id.prize_point_layout);
                            int valueSize = String.valueOf(pointValue).length();
                            for (int i=1; valueSize >= i; i++) {
                                ImageView imageView = new ImageView(getActivity());
                                // Uses the same digit lookup as the other prize sequence, with a
                                // _d suffix on each digit drawable name. For 150, the names are
                                // point_1_instantwinprize_d, point_5_instantwinprize_d and
                                // point_0_instantwinprize_d.
                                imageView.setImageResource(getResources().getIdentifier(String.format("point_%s_instantwinprize_d", String.valueOf(pointValue).substring(i-1, i)), "drawable", getActivity().getPackageName()));
                                prizePointLayout.addView(imageView);
                            }
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setImageResource(R.drawable.point_p_instantwinprize_d);
                            prizePointLayout.addView(imageView);
                            prizePointLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.motion_ponta_floating));
                            historyButton.setVisibility(View.VISIBLE);
                            footerMessage.setText(getString(R.string.instantwin_result_footer_message_d));
                            footerMessage.setVisibility(View.VISIBLE);
                            ((InstantwinActivity) getActivity()).setMenuState(true);
                            ReviewRequestStore reviewRequestStore = ReviewRequestStore.getInstance(getContext());
                            reviewRequestStore.setReviewShown(true);
                            reviewRequestStore.setReviewUpdated(false);
                        }
                    }, animationDuration
                );
            }
        });
        // Starting artwork for this sequence, shown on the result view while the prize motion
        // plays.
        imageView.setBackgroundResource(R.drawable.logo_instantwinprize_d);
        imageView.startAnimation(animation);
    }

    /**
     * Shows the lose image, which the host picks from the prize value. When the motion ends, it
     * fills the header with that value and enables the gauge button.
     */
    private void showLoseResult() {
        // Both views are final so the end listener can reach them.
        final TextView header_message = (TextView) rootView.findViewById(R.id.text_header_message);
        final ImageView gauge_button = (ImageView) rootView.findViewById(R.id.button_show_star_gauge);
        // The click listener is attached at once, but the button only becomes visible when the
        // lose motion ends.
        gauge_button.setOnClickListener(this);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.motion_instantwin_lose);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On the lose path the prize value fills the header's format argument, whereas on
                // the prize paths it is the point value.
                header_message.setText(String.format(getString(R.string.instantwin_result_header_message_lose), drawResult.getPrizeValue()));
                historyButton.setVisibility(View.VISIBLE);
                // The lose path hides the footer, while both prize paths show it with their own
                // message.
                footerMessage.setVisibility(View.GONE);
                gauge_button.setVisibility(View.VISIBLE);
                ((InstantwinActivity) getActivity()).setMenuState(true);
            }
        });
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image_instantwin_result);
        // The host maps the prize value to a drawable resource. It is set before startAnimation so
        // the lose motion shows the chosen image from its first frame.
        imageView.setImageResource(((InstantwinActivity) getActivity()).getStarLoseImage(drawResult.getPrizeValue()));
        imageView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // Both cases hand control to the host. The gauge case clears the host's draw result before
        // switching to the lose fragment, and ids not listed fall through with no action.
        switch (v.getId()) {
            case R.id.button_history:
                ((InstantwinActivity) getActivity()).showPointHistory();
                break;
            case R.id.button_show_star_gauge:
                ((InstantwinActivity) getActivity()).setDrawResult(null);
                ((InstantwinActivity) getActivity()).showLoseFragment();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_instantwin, container, false);
        prefs = LwsManager.getInstance(getActivity());
        // The host must already hold the draw result when this view is created, because
        // startChallengeAnimation runs at the end of this method.
        drawResult = ((InstantwinActivity) getActivity()).getDrawResult();

        historyButton = (ImageView) rootView.findViewById(R.id.button_history);
        footerMessage = (TextView) rootView.findViewById(R.id.footer_message);

        // Returning true consumes every touch, so the user cannot scroll this scroll view while
        // the animations run.
        rootView.findViewById(R.id.scroll_instantwin_challenge).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        historyButton.setOnClickListener(this);

        // Card type 2 swaps in the d-branded history button, the one the star gauge screen uses.
        if (prefs.getSelectPointCardType() == 2 ) {
            historyButton.setImageResource(R.drawable.stargauge_d_btn_stateful);
        }

        // Started last, after every field the animation callbacks read has been set.
        startChallengeAnimation();

        return rootView;
    }

}
