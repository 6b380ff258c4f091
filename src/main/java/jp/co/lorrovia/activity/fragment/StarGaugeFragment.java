/*
 * Animates the star gauge after an instant-win draw. A ten-step pie chart fills from the count
 * shown before the draw by the stars just won, wrapping into a second lap when it passes ten,
 * while a text counter ticks up in step. The counts and the bonus flag come from the host
 * InstantwinActivity. When the final lap ends, showFooter reveals either the normal footer or the
 * double-chance footer, and the double-chance footer also moves on to the history fragment by
 * itself after a delay.
 */
package jp.co.lorrovia.activity.fragment;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import jp.co.lorrovia.activity.InstantwinActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;

/**
 * スターゲージ Fragment
 */
public class StarGaugeFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared by onCreateView, the lap callbacks and animatePieGraph. A second lap removes the
     * first lap's slices before adding its own.
     */
    private PieGraph pieGraph;
    private LinearLayout normalFooter;
    private LinearLayout doubleChanceFooter;

    public static StarGaugeFragment newInstance() {
        return new StarGaugeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_star_gauge, container, false);

        //スターゲージの絵柄設定
        int pointCardType = LwsManager.getInstance(getActivity()).getSelectPointCardType();
        if (pointCardType == 2) {
            setGaugeImages(v);
        }

        final TextView startPointText = ((TextView) v.findViewById(R.id.text_start_point));
        final TextView headerText = ((TextView) v.findViewById(R.id.text_header_message));
        normalFooter = (LinearLayout) v.findViewById(R.id.layout_footer_normal);
        doubleChanceFooter = (LinearLayout) v.findViewById(R.id.layout_footer_double_chance);

        v.findViewById(R.id.button_history).setOnClickListener(this);
        v.findViewById(R.id.button_double_chance_start).setOnClickListener(this);

        //スターカウント取得
        final int displayCount = ((InstantwinActivity) getActivity()).getDisplayCount();
        // displayCount is the gauge position before this draw and starCount is the number of stars
        // won; together they decide how many laps run.
        final int starCount = ((InstantwinActivity) getActivity()).getCurrentStarCount();
        final boolean hasBonus = ((InstantwinActivity) getActivity()).hasBonus();

        // コンプ済みの場合はコンプ表示
        if (hasBonus) {
            // With a bonus, the header shows the completion text and leaves the star count out.
            headerText.setText(getString(R.string.instantwin_result_header_message_complete));
        }
        // 通常はスター獲得メッセージ
        else {
            headerText.setText(String.format(getString(R.string.instantwin_result_header_message_star_format), starCount));
        }

        //スターゲージ設定
        pieGraph = (PieGraph) v.findViewById(R.id.graph);
        pieGraph.setInnerCircleRatio(180);

        // For example, displayCount 8 and starCount 5 sum to 13, which is over 10. The first lap
        // animates 2 stars from 8 to a full gauge, and the second lap animates the remaining 3
        // from 0. With 3 and 4 the sum is 7, so a single lap of 4 ends at 7.
        final int firstNum = starCount;
        final int firstStart = displayCount;
        int firstGoal;
        // １周を超える場合
        if ((firstNum + firstStart) > 10) {
            // １周目は最大数のアニメーションまで
            firstGoal = 10 - firstStart;
        } else {
            firstGoal = firstNum;
        }

        // The footer is shown only from the final lap's callback, so it appears after the gauge
        // stops moving.
        animatePieGraph(firstStart, firstGoal, new AnimationDoneCallback() {
            @Override
            public void onFinished() {
                // １周目で終わる場合は終了
                if ((firstNum + firstStart) <= 10) {
                    showFooter(hasBonus);
                } else {
                    // ２周目のアニメーションを継続
                    final int secondNum = (firstStart + firstNum) - 10;

                    // Clearing the full first-lap slices lets the second lap start from an empty
                    // gauge instead of adding slices next to them.
                    pieGraph.removeSlices();
                    animatePieGraph(0, secondNum, new AnimationDoneCallback() {
                        @Override
                        public void onFinished() {
                            showFooter(hasBonus);
                        }
                    });

                }
            }
        });

        // アニメーション前のスター獲得済み数を設定
        startPointText.setText(String.valueOf(displayCount));

        // Posts one Runnable per star at 150 ms steps on a Handler tied to the main thread. The
        // pie gets goal * 150 ms per lap, so for 8 and 5 the laps take 300 and 450 ms, and the
        // counter's five ticks end at the same 750 ms. The text ends at 13; it does not wrap like
        // the gauge.
        for (int i = 1; i <= starCount; i++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads back the number currently displayed instead of keeping a counter, so
                    // each tick needs the text to hold a plain integer.
                    int num = Integer.parseInt(startPointText.getText().toString());
                    startPointText.setText(String.valueOf(num + 1));
                }
            }, i * 150); // +1回数字が増えるアニメーションの時間
        }

        return v;
    }

    /**
     * フッターを表示する。
     *
     * @param hasBonus TRUEの場合、ダブルチャンスを表示する。
     */
    private void showFooter(final boolean hasBonus) {
        // Activityが閉じられている場合は何もしない
        if (getActivity() == null) {
            return;
        }
        // The bonus case locks the menu, animates the double-chance button and schedules the same
        // step that button performs. The normal case unlocks the menu and floats the other image.
        if (hasBonus) {
            doubleChanceFooter.setVisibility(View.VISIBLE);
            ((InstantwinActivity) getActivity()).setMenuState(false);
            // ダブルチャンスボタンアニメーション開始
            ImageView button = (ImageView) doubleChanceFooter.findViewById(R.id.button_double_chance_start);
            button.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.motion_stargauge_doublechance));

            // 一定時間後にダブルチャンスへ進む
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Activityが閉じられている場合は何もしない
                    if (getActivity() != null) {
                        //タップログ送信
                        ((MainTabActivity) getActivity()).sendEvent("instantwin", "tap_button",
                                "double_chance");

                        ((InstantwinActivity) getActivity()).showHistoryFragment();
                    }
                }
            }, getResources().getInteger(R.integer.star_gauge_start_double_chance_delay_millis));
        } else {
            normalFooter.setVisibility(View.VISIBLE);
            ((InstantwinActivity) getActivity()).setMenuState(true);
            // ポンタアニメーション開始
            ImageView button = (ImageView) normalFooter.findViewById(R.id.image_ponta_stargauge);
            button.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.motion_ponta_floating));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_double_chance_start:
                //タップログ送信
                ((MainTabActivity) getActivity()).sendEvent("instantwin", "tap_button", "double_chance");

                ((InstantwinActivity) getActivity()).showHistoryFragment();
                break;
            case R.id.button_history:
                ((InstantwinActivity) getActivity()).showPointHistory();
                break;
        }
    }

    /**
     * ポイントカード種別に応じた画像に切り替える。
     */
    private void setGaugeImages(final View view) {
        ImageView txtStargauge = (ImageView) view.findViewById(R.id.image_txt_stargauge);
        txtStargauge.setImageResource(R.drawable.txt_stargauge_d);

        ImageView ponta = (ImageView) view.findViewById(R.id.image_ponta_stargauge);
        ponta.setImageResource(R.drawable.txt_stargauge_d1);

        ImageView button = (ImageView) view.findViewById(R.id.button_history);
        button.setImageResource(R.drawable.stargauge_d_btn_stateful);

        ImageView txt = (ImageView) view.findViewById(R.id.image_txt2_stargauge);
        txt.setImageResource(R.drawable.txt2_stargauge_d);
    }

    /**
     * @param displayCount 現在のカウント(アニメーションで増えるゲージの初期値)
     * @param goal         結果のカウント（ゲージがアニメーションにより増える数値）
     * @param callback     終了時の処理
     */
    private void animatePieGraph(final int displayCount, final int goal, final AnimationDoneCallback callback) {
        // The two slices always sum to 10: the gold one grows from displayCount to displayCount +
        // goal while the grey one shrinks by the same amount. For displayCount 8 and goal 2, gold
        // goes from 8 to 10 and grey from 2 to 0.
        PieSlice slice = new PieSlice();
        slice.setColor(Color.parseColor("#e5be51"));
        slice.setValue(displayCount);
        slice.setGoalValue(displayCount + goal);
        pieGraph.addSlice(slice);

        slice = new PieSlice();
        slice.setColor(Color.parseColor("#dddddd"));
        slice.setValue(10 - displayCount);
        slice.setGoalValue((10 - displayCount) - goal);
        pieGraph.addSlice(slice);

        // 150 ms per star, the same step the text counter uses in onCreateView.
        pieGraph.setDuration(goal * 150);
        // The end event hands control to the caller's callback, which either chains the second lap
        // or shows the footer.
        pieGraph.setAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Callbackを実行する
                callback.onFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationStart(Animator animation) {}
        });

        pieGraph.animateToGoalValues();

    }

    /**
     * Lets the caller of each lap say what runs next: the second lap or the footer.
     */
    private interface AnimationDoneCallback {
        void onFinished();
    }
}
