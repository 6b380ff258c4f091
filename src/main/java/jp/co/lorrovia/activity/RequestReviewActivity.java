/*
 * Shows the review request screen that MainActivity opens after an update. Each button sends an
 * analytics event labelled yes or no, then finishes. Accept also opens the app market through
 * AppUtils first.
 */
package jp.co.lorrovia.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.co.lorrovia.activity.util.AppUtils;

public class RequestReviewActivity extends MainTabActivity {
    @BindView(R.id.header_title)
    TextView mHeaderTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();

        setContentView(R.layout.activity_review_request);
        // Binding has to follow setContentView, because ButterKnife finds the annotated views in
        // the layout that is already set.
        ButterKnife.bind(this);
        mHeaderTitle.setText("アップデートありがとうございます");
    }

    @OnClick(R.id.button_review_accept)
    public void onClickAccept() {
        sendEvent(
                getString(R.string.ga_event_category_store_review),
                getString(R.string.ga_event_action_tap_button),
                getString(R.string.ga_event_label_review_yes)
        );
        // The market is opened before finish, so the user lands there and this screen is gone on
        // return.
        AppUtils.openMarket(this);
        finish();


    }

    @OnClick(R.id.button_review_negative)
    public void onClickNegative() {
        sendEvent(
                getString(R.string.ga_event_category_store_review),
                getString(R.string.ga_event_action_tap_button),
                getString(R.string.ga_event_label_review_no)
        );
        finish();
    }
}
