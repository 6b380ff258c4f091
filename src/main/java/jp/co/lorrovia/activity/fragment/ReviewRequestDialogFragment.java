/*
 * Builds a non-cancellable alert dialog with a custom coloured title and two buttons whose labels
 * are written as escaped literals. Each button sends an analytics event in the store-review
 * category, with a yes or no label. The positive button then opens the market listing through
 * AppUtils.openMarket, and the negative one dismisses the fragment.
 */
package jp.co.lorrovia.activity.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.LawsonApplication;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.util.AppUtils;

public class ReviewRequestDialogFragment extends DialogFragment {

	public static ReviewRequestDialogFragment newInstance() {
		return new ReviewRequestDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Set on the DialogFragment so back and outside taps leave it open; only the two buttons
		// close it.
		setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View content = inflater.inflate(R.layout.fragment_requestreview_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(content);
		// No dismiss call here; a standard AlertDialog button closes the dialog on click.
		builder.setPositiveButton("\u5fdc\u63f4\u3059\u308b", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Tracker mTracker = ((LawsonApplication)getActivity().getApplication()).getTracker();
				mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_event_category_store_review))
					.setAction(getString(R.string.ga_event_action_tap_button))
					.setLabel(getString(R.string.ga_event_label_review_yes)).build());

				AppUtils.openMarket(getActivity());
			}
		});
		// The event is sent before dismiss, while getActivity is still available for the tracker
		// lookup.
		builder.setNegativeButton("\u3042\u3068\u306b\u3059\u308b", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Tracker mTracker = ((LawsonApplication)getActivity().getApplication()).getTracker();
				mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(getString(R.string.ga_event_category_store_review))
					.setAction(getString(R.string.ga_event_action_tap_button))
					.setLabel(getString(R.string.ga_event_label_review_no)).build());

				dismiss();
			}
		});
		// Margins and padding are raw pixel values, so their size varies with screen density; the
		// text size below is in dip.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.WRAP_CONTENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT);
	    lp.setMargins(0,20,0,20);

	    TextView titleTv = new TextView(getActivity());
	    titleTv.setPadding(0, 20, 0, 20);
	    titleTv.setLayoutParams(lp);
	    titleTv.setText ("\u3044\u3064\u3082\u3042\u308a\u304c\u3068\u3046\u3054\u3056\u3044\u307e\u3059\uff01");
	    titleTv.setBackgroundColor(Color.parseColor("#0070b4"));
	    titleTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
	    titleTv.setTextColor(Color.WHITE);
	    titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

	    builder.setCustomTitle(titleTv);

	    // show is used instead of create because getButton only returns the buttons once the
	    // dialog is shown; the shown dialog is the one returned to the DialogFragment.
	    AlertDialog dlg = builder.show();
	    // Paint the title divider white, where the platform's dialog layout has one
	    int dividerId = dlg.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
	    // getIdentifier returns 0 when the name is unknown, findViewById then yields null, and the
	    // colouring is skipped.
	    View divider = dlg.findViewById(dividerId);
	    if (divider != null) {
	        divider.setBackgroundColor(Color.WHITE);
	    }

	    // The positive button text is recoloured after showing, since the button does not exist
	    // before that.
	    Button btn = dlg.getButton(Dialog.BUTTON_POSITIVE);
	    btn.setTextColor(Color.parseColor("#006cb7"));

		return dlg;
	}

}
