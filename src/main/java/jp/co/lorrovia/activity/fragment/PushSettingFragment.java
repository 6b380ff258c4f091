/*
 * Edits three notification settings. Sound and vibrate are flipped and written to LwsManager in
 * the same click. The main toggle flips its field and icon at once, shows a sync dialog and runs
 * PushRegisterTask on the thread pool; resultListener later commits the new state with the
 * returned device id, or restores the stored state and shows an error. preferences and
 * updateDateStore are fetched in onCreateView, so clicks and results rely on the view having been
 * built.
 */
package jp.co.lorrovia.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.UpdateDateStore;
import jp.co.lorrovia.activity.task.PushRegisterTask;
import jp.co.lorrovia.activity.task.PushRegisterTask.PushRegisterListener;
import jp.co.lorrovia.activity.task.PushRegisterTask.PushRegisterListener.PushRegisterResultCode;
import jp.co.lorrovia.activity.view.CloseListener;

public class PushSettingFragment extends Fragment implements
		View.OnClickListener, CloseListener {

	/**
	 * Set in onCreateView and shared by the click handler and resultListener.
	 */
	private LwsManager preferences;
	/**
	 * After a successful register or unregister, its push API date is reset.
	 */
	private UpdateDateStore updateDateStore;
	/**
	 * Changed as soon as the button is tapped; the stored value is updated only on RESULT_OK, and
	 * after a failure the icon and field go back to the stored value.
	 */
	private boolean notificationEnabled;
	/**
	 * Unlike notificationEnabled, sound and vibrate are saved on the tap itself, with no server
	 * round trip.
	 */
	private boolean soundEnabled;
	private boolean vibrateEnabled;

	/** Receives the result of the push registration task. */
	private PushRegisterListener resultListener = new PushRegisterListener() {
		@Override
		public void onResult(PushRegisterResultCode resultCode, String deviceId) {
			((MainTabActivity)getActivity()).dismissDialog();
			// Example: stored true, user taps, so the field becomes false, the icon shows off and
			// the task runs with 2; on failure the field returns to true and the icon to on; on
			// RESULT_OK, false is saved along with the device id.
			if (resultCode != PushRegisterResultCode.RESULT_OK) {
				notificationEnabled = preferences.isPushSettingEnabled();
				((ImageView)getView().findViewById(R.id.button_push_setting)).setImageResource(toggleIconResource(notificationEnabled));
			}

			// Only RESULT_NG_OFFLINE and RESULT_NG_SERVER show an error dialog; any other non-OK
			// code only restores the toggle.
			if (resultCode == PushRegisterResultCode.RESULT_OK) {
				preferences.setDeviceId(deviceId);
				preferences.setPushSetting(notificationEnabled);
				updateDateStore.resetApiPushDate();
			} else if (resultCode == PushRegisterResultCode.RESULT_NG_OFFLINE) {
				((MainTabActivity)getActivity()).showNetworkError();
			} else if (resultCode == PushRegisterResultCode.RESULT_NG_SERVER) {
				((MainTabActivity)getActivity()).showSystemError();
			}
		}
	};

	/**
	 * Returns the toggle image for the given state.
	 *
	 * @param on_off true for on, false for off
	 * @return drawable resource id
	 */
	 private int toggleIconResource(boolean on_off) {
		 return on_off ? R.drawable.push_toggle_on : R.drawable.push_toggle_off;
	}

	public PushSettingFragment() {
    }

    /**
     * The title is kept in the arguments and read in onCreateView, so instances should come from
     * here.
     */
    public static PushSettingFragment newInstance(String title) {
		PushSettingFragment instance = new PushSettingFragment();
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onClose() {
		((MainActivity) getActivity()).switchFragment(
        		SettingsFragment.getInstance(),
        		FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_header_back:
			((MainActivity) getActivity()).switchFragment(
	        		SettingsFragment.getInstance(),
	        		FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            break;
        case R.id.button_push_setting_sound:
			// Flip, redraw and save happen together, so the stored value and the icon always match
			// for these two toggles.
			soundEnabled = (soundEnabled ? false : true);
    		((ImageView)v).setImageResource(toggleIconResource(soundEnabled));
			preferences.setPushSettingSound(soundEnabled);
        	break;
        case R.id.button_push_setting_vibrate:
			vibrateEnabled = (vibrateEnabled ? false : true);
    		((ImageView)v).setImageResource(toggleIconResource(vibrateEnabled));
			preferences.setPushSettingVibrate(vibrateEnabled);
        	break;
        case R.id.button_push_setting:
        	// The field is flipped first so the task mode, icon and analytics label all use the
        	// new state.
        	notificationEnabled = (notificationEnabled ? false : true);
    		((ImageView)v).setImageResource(toggleIconResource(notificationEnabled));
            ((MainTabActivity)getActivity()).showSyncDialog(true);
            // 1 registers for push notifications, 2 unregisters
			new PushRegisterTask<>(getActivity(),
			        (notificationEnabled ? 1 : 2),
			        resultListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ((MainTabActivity)getActivity()).sendEvent("push", "tap_button", (notificationEnabled ? "pushon" : "pushoff"));
        	break;
        }
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_push_setting, container, false);

        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(getArguments().getString("TITLE"));
        ImageView back = (ImageView) view.findViewById(R.id.button_header_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        preferences = LwsManager.getInstance(getActivity());
        updateDateStore = UpdateDateStore.getInstance(getActivity());

        // Read from storage each time the view is built, so a re-created view shows saved values,
        // not an unconfirmed tap.
        notificationEnabled = preferences.isPushSettingEnabled();
        soundEnabled = preferences.isPushSettingSoundEnabled();
        vibrateEnabled = preferences.isPushSettingVibrateEnabled();

		ImageView button = (ImageView) view.findViewById(R.id.button_push_setting);
		button.setImageResource(toggleIconResource(notificationEnabled));
		button.setOnClickListener(this);

		button = (ImageView) view.findViewById(R.id.button_push_setting_sound);
		button.setImageResource(toggleIconResource(soundEnabled));
		button.setOnClickListener(this);

		button = (ImageView) view.findViewById(R.id.button_push_setting_vibrate);
		button.setImageResource(toggleIconResource(vibrateEnabled));
		button.setOnClickListener(this);

        // The screen name is set before the screen view is sent, so the hit is recorded under it.
        Tracker mTracker = ((LawsonApplication)getActivity().getApplication()).getTracker();
        mTracker.setScreenName("push");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		return view;
    }
}
