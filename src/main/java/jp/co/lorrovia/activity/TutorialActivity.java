/*
 * Shows the tutorial overlay and closes it on back, on a tap on the close button, or on any touch
 * on the root layout. Each of these first saves a finished flag in the default shared preferences,
 * which isTutorialFinished reads. The header and pickup areas can take their heights from intent
 * extras supplied by the starting activity.
 */
package jp.co.lorrovia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class TutorialActivity extends MainTabActivity {

	public static boolean isTutorialFinished(Context context) {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The key spelling has to stay as it is, since markTutorialFinished writes the same key.
		return preferences.getBoolean("tutorial_acticity_is_tutorial_finished", false);
	}

	private void markTutorialFinished(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("tutorial_acticity_is_tutorial_finished", true);
		// commit writes synchronously, so the flag is stored before the activity finishes.
		editor.commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero resources turn off the window transition when the tutorial closes.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		markTutorialFinished();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		((ImageView)findViewById(R.id.button_card)).setImageResource(getCardTabIcon());

		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				markTutorialFinished();
				finish();
			}
		});
		
		findViewById(R.id.layout_root).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				markTutorialFinished();
				finish();
				// Returning true consumes the touch, so a single touch anywhere closes the
				// tutorial.
				return true;
			}
		});
		
		{	// サイズを入れる
			Intent intent = getIntent();
			final int headerSize = intent.getIntExtra("HEADER_LAYOUT_HEIGHT", 0);
			// A missing extra reads as 0 and keeps the layout's own height; the pickup area below
			// follows the same rule.
			if (headerSize != 0) {
				ViewGroup.LayoutParams params = ((RelativeLayout)findViewById(R.id.header_layout)).getLayoutParams();
				params.height = headerSize;
			}
			final int bottomSize = intent.getIntExtra("PICKUP_LAYOUT_HEIGHT", 0);
			if (bottomSize != 0) {
				ViewGroup.LayoutParams params = ((LinearLayout)findViewById(R.id.pickup_layout)).getLayoutParams();
				params.height = bottomSize;
			}
		}
		
		// One screen view hit is sent each time the tutorial is created.
		Tracker tracker = ((LawsonApplication) getApplication()).getTracker();
		tracker.setScreenName("tutorial");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
