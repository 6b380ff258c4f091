package jp.co.lorrovia.activity;

import android.app.ActionBar;
import android.os.Bundle;

import jp.co.lorrovia.activity.fragment.LoginFragment;

/**
 * ログイン画面.
 */
public class LoginActivity extends MainTabActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
	    final ActionBar actionBar = getActionBar();
	    // getActionBar returns null when the theme has no action bar, so this line depends on the
	    // theme providing one.
	    actionBar.hide();
	    // Adds the login fragment into the container on the first create, with null and true as its
	    // arguments; a recreated screen keeps the restored one.
	    if (savedInstanceState == null) {
	        getSupportFragmentManager().beginTransaction()
	        .add(R.id.container, LoginFragment.newInstance(null, true)).commit();
	    }
	}
}
