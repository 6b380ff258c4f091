/*
 * Shows a member card barcode screen. It reads the card type, number and point balance from its
 * arguments, styles the view for card type 1 or 2, marks the window secure and starts a
 * BarcodeTask on the thread pool. When the task succeeds, the displayed record is sent through
 * MemberCardLogManager, and if that send succeeds, any unsent logs are sent as well. Both
 * callbacks return early when the fragment is detached or has no activity, because they can arrive
 * after the screen is gone. The host must be a MainTabActivity, whose showSyncDialog(false) and
 * dismissDialog are called around the task.
 */
package jp.co.lorrovia.activity.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import jp.co.lorrovia.activity.MainTabActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.task.BarcodeTask;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask.DisplayHistoryListener;
import jp.co.lorrovia.activity.task.DisplayHistoryUploadTask.DisplayHistoryListener.DisplayHistoryResultCode;
import jp.co.lorrovia.activity.ticket.model.TicketDetail;
import jp.co.lorrovia.activity.util.AppUtils;

public class MemberCardBarcodeFragment extends Fragment {

	/**
	 * Kept as a field because the whole inflated view is passed to BarcodeTask.
	 */
	private View rootView = null;

	/**
	 * The argument keys written here must match the keys read in onCreateView.
	 */
	public static MemberCardBarcodeFragment newInstance(int pointCardType, String cardNumber, String encryptedBarcodeId, String point) {
		MemberCardBarcodeFragment fragment = new MemberCardBarcodeFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("pointCardTypeId", pointCardType);
		bundle.putString("id", cardNumber);
		bundle.putString("encryptId", encryptedBarcodeId);
		bundle.putString("point", point);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_member_card_barcode, container, false);
		ImageView imageViewBarCode = (ImageView)rootView.findViewById(R.id.imageViewBarcode);
		ImageView gifImageLeft = (ImageView)rootView.findViewById(R.id.animationView);
		ImageView prImageRight = (ImageView)rootView.findViewById(R.id.prImageView);
		ImageView imageViewLogo = (ImageView)rootView.findViewById(R.id.imageViewLogo);
		TextView labelBarCode = (TextView)rootView.findViewById(R.id.labelBarCode);

		TextView labelPointTitle = (TextView)rootView.findViewById(R.id.labelPointTitle);
		TextView labelPoint = (TextView)rootView.findViewById(R.id.labelPoint);
		TextView labelPointLabel = (TextView)rootView.findViewById(R.id.labelPointLabel);


		//パラメータの取得
		Bundle args = getArguments();
		// A missing type defaults to 0, which matches no case below, so the layout keeps its
		// default styling.
		int pointCardTypeId = args.getInt("pointCardTypeId", 0);
		String id = args.getString("id");
		args.getString("encryptId");
		String point = args.getString("point");

		ConstraintLayout leftView = (ConstraintLayout)rootView.findViewById(R.id.leftView);
		// Numeric points get grouping separators, with a minimum width of 3 that trim then
		// removes. For example, 1234567 becomes "1,234,567" and 7 becomes "  7", then "7".
		// Non-numeric text is shown as it is.
		if (AppUtils.isNumeric(point)) {
			long pointNum = Long.parseLong(point);
			labelPoint.setText(String.format("%1$,3d", pointNum).trim());
		} else {
			labelPoint.setText(point);
		}
		
		boolean isDpoint = false;


		// The barcode area starts white with an empty label before BarcodeTask runs.
		imageViewBarCode.setBackgroundColor(Color.WHITE);
		labelBarCode.setText("");


		switch (pointCardTypeId) {
			case 1: {
				labelPointTitle.setText(getString(R.string.ponta_point_label));
				// The title text is set but hidden with INVISIBLE rather than GONE, so it still
				// takes up its space in the layout.
				labelPointTitle.setVisibility(View.INVISIBLE);
				leftView.setBackgroundColor(Color.rgb(248,157,42));
				//ponta ロゴ
				imageViewLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ponta_icon));
				// ponta_animation (gifImageLeft)
				GlideDrawableImageViewTarget gifViewTarget = new GlideDrawableImageViewTarget(gifImageLeft);
				// Glide loads the raw animation resource into the left image through a drawable
				// target, so it plays as an animation.
				Glide.with(this).load(R.raw.ponta_animation).into(gifViewTarget);

				prImageRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ponta_pr));
				labelPointLabel.setTextColor(Color.rgb(121,78,37));

				break;
			}
			case 2: {
				labelPointTitle.setText(getString(R.string.dpoint_point_label));
				labelPointTitle.setVisibility(View.INVISIBLE);
				// == 赤の背景
				leftView.setBackgroundColor(Color.rgb(204,0,51));
				// == d ロゴ
				imageViewLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.dpoint_icon));
				// == animation d
				GlideDrawableImageViewTarget gifViewTarget = new GlideDrawableImageViewTarget(gifImageLeft);
				Glide.with(this).load(R.raw.dpoint_animation).into(gifViewTarget);
				prImageRight.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gift_image_d));
				labelPointLabel.setTextColor(Color.rgb(255,255,255));
				// isDpoint is true only for type 2 and is passed to BarcodeTask.
				isDpoint = true;

				break;
			}
		}
		((MainTabActivity)getActivity()).showSyncDialog(false);
		// FLAG_SECURE keeps the window's content, including the barcode, out of screenshots and
		// non-secure displays.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// The thread pool executor lets this task run in parallel instead of waiting behind other
		// AsyncTasks on the default serial executor.
		new BarcodeTask<>(getActivity(), rootView, id, barcodeCallback, isDpoint).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return rootView;
	}


	/** Barcode task callback. */
	private BarcodeTask.Listener barcodeCallback = new BarcodeTask.Listener() {
		@Override
		public void onResult(BarcodeTask.Listener.Result result, TicketDetail detail) {
			// Results can arrive after the user has left the screen, so a detached fragment or
			// missing activity ends the callback here.
			if (isDetached() || getActivity() == null) {
				return;
			}
			((MainTabActivity)getActivity()).dismissDialog();
			if (result == BarcodeTask.Listener.Result.RESULT_OK) {
				// Only a successful barcode result is logged; the ticket detail is sent, and
				// pointCardCallback receives the outcome.
				MemberCardLogManager.getInstance(getActivity().getApplicationContext()).sendRecord(detail, pointCardCallback);
			}
		}
	};

	private DisplayHistoryListener pointCardCallback = new DisplayHistoryListener() {
		@Override
		public void onResult(DisplayHistoryResultCode result) {
			if (isDetached() || getActivity() == null) {
				return;
			}
			if (result == DisplayHistoryResultCode.RESULT_OK) {
				// After one record is sent successfully, any pending logs are sent as well, with
				// no listener attached.
				MemberCardLogManager.getInstance(getActivity().getApplicationContext()).sendUnsentLogs(null);
			}
		}
	};

}
