/*
 * Opens the point-card selection fragment using the inherited firstLogin and registrationResult
 * fields, filled from the launching intent. With "FIRST_LOGIN" set, the header menu is hidden;
 * otherwise the header shows the account settings title.
 */
package jp.co.lorrovia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.lorrovia.activity.request.result.StoreInfo;

public class PointCardSelectActivity extends StampRegistrationActivity {

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_card_select);
        getActionBar().hide();

        firstLogin = getIntent().getBooleanExtra("FIRST_LOGIN", false);
        if (firstLogin) {
            findViewById(R.id.header_menu).setVisibility(View.GONE);
        } else {
            TextView headerTitle = (TextView) findViewById(R.id.header_title);
            headerTitle.setText(getString(R.string.title_setting_lawson_id));
        }
        // Filled before showPointCardSelectFragment runs, so the selection starts from the login
        // result passed in by the caller.
        registrationResult = (StoreInfo) getIntent().getSerializableExtra("LOGIN_TASK_DTO");

        showPointCardSelectFragment();
    }
}
