/*
 * Shows one coupon's details, taken from the serialized item and the optional thumbnail bitmap in
 * the launching intent, and grows the thumbnail, detail panel and point label out of screen
 * rectangles recorded in that item. Each view's pre-draw listener measures where the view actually
 * lands, stores the offset and scale from that origin in the fields, and starts the view's entry
 * animation. animateOut later reuses the same fields to shrink the views back, and finishes the
 * activity when the thumbnail animation ends. Tab buttons and forwarded child results close the
 * screen with RESULT_OK, putting the tapped tab's id under VIEW_ID when a tab was used.
 */
package jp.co.lorrovia.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.ticket.view.TicketItemLayout;
import jp.co.lorrovia.activity.image.BitmapLoader;
import jp.co.lorrovia.activity.member.PointFacade;
import jp.co.lorrovia.activity.util.DateUtils;
import jp.co.lorrovia.activity.util.PointIcons;
import jp.co.lorrovia.activity.view.TicketAboutPopup;

public class TicketDetailActivity extends MainTabActivity implements View.OnClickListener {

	/**
	 * One shared decelerating interpolator is used by every entry and exit animation, so all three
	 * views ease the same way.
	 */
	private final static Interpolator interpolator = new DecelerateInterpolator();

	private TicketItemLayout ticketInfo;

	/**
	 * Thumbnail start state: the screen offset from its laid-out position to the origin rectangle,
	 * and the origin size divided by the laid-out size. These are written once in its pre-draw
	 * listener and read by animateThumbnailIn and animateOut.
	 */
	private int thumbOffsetX;
	private int thumbOffsetY;
	private float thumbScaleX;
	private float thumbScaleY;

	/**
	 * The same start-state values for the detail panel, used by animateDetailIn and animateOut.
	 */
	private int detailOffsetX;
	private int detailOffsetY;
	private float detailScaleX;
	private float detailScaleY;

	/**
	 * The same start-state values for the point label, used by animatePointIn and animateOut.
	 */
	private int pointOffsetX;
	private int pointOffsetY;
	private float pointScaleX;
	private float pointScaleY;


	/**
	 * Non-null only while the about popup is open; onBackPressed uses it to dismiss the popup
	 * instead of leaving the screen.
	 */
	private TicketAboutPopup aboutPopup;

	private ImageView thumbnailView;
	private TextView pointView;
	private LinearLayout detailArea;
	private LinearLayout contentArea;
	private LinearLayout footerArea;
	private ImageView closeButton;

	/**
	 *  キャリアによるレイアウトのスタイリング 
	 */
	private void applyCarrierTheme() {

		// キャリアによるレイアウトのスタイリング
		LinearLayout bg01 = (LinearLayout) findViewById(R.id.layout_ticket_detail_bg_01);
		RelativeLayout bg02 = (RelativeLayout) findViewById(R.id.layout_ticket_detail_bg_02);
		TextView ponta_point = (TextView) findViewById(R.id.ponta_point);
		TextView label_point = (TextView) findViewById(R.id.label_point);
		int txtColor = ContextCompat.getColor(this,R.color.home_text_point_default);
		// Card types 1 and 2 each pick their own backgrounds and point text color; any other value
		// keeps the layout's backgrounds and the default color set above.
		switch (userSettings.getSelectPointCardType()) {
		case 1:
			bg01.setBackgroundResource(R.drawable.ticket_detail_bg_01);
			bg02.setBackgroundResource(R.drawable.ticket_detail_bg_02);
			txtColor = ContextCompat.getColor(this,R.color.home_text_point_ponta);
			break;
		case 2:
			bg01.setBackgroundResource(R.drawable.ticket_detail_bg_01_d);
			bg02.setBackgroundResource(R.drawable.ticket_detail_bg_02_d);
			txtColor = ContextCompat.getColor(this,R.color.home_text_point_docomo);
			break;
		default:
			break;
			}
		
		ponta_point.setTextColor(txtColor);
		label_point.setTextColor(txtColor);
		
	}
	
	
	//クーポン詳細情報のデータバインディング
	private void bindTicketData() {
		TextView maker = (TextView) findViewById(R.id.maker);
		TextView name = (TextView) findViewById(R.id.name);
		TextView cap = (TextView) findViewById(R.id.cap);
		TextView price = (TextView) findViewById(R.id.price);
		TextView start = (TextView) findViewById(R.id.start);
		TextView body = (TextView) findViewById(R.id.body);
		TextView note = (TextView) findViewById(R.id.note);
		TextView point = (TextView) findViewById(R.id.point);
		TextView okinawa_price = (TextView) findViewById(R.id.okinawa_price);
		ImageView tag_limit = (ImageView) findViewById(R.id.tag_limit);
		ImageView tab_reserve=(ImageView) findViewById(R.id.web_reservation);
		
		maker.setText(ticketInfo.maker);
		name.setText(ticketInfo.name);
		cap.setText(ticketInfo.cap);
		// The format string receives price tag, price and second price in that order; the Okinawa
		// line below uses the same format and the same tag.
		price.setText(
				String.format(
						getString(R.string.ticket_price_format),
						ticketInfo.priceTag, 
						ticketInfo.price,
						ticketInfo.price2));
		// An empty Okinawa price hides its whole row rather than only the text; body and note
		// below are hidden the same way when empty.
		if (ticketInfo.okinawaPrice.length() > 0) {
			okinawa_price.setText(String.format(getString(R.string.ticket_price_format),
					ticketInfo.priceTag,
					ticketInfo.okinawaPrice,
					ticketInfo.okinawaPrice2));
		} else {
			LinearLayout okinawa_layout = (LinearLayout) findViewById(R.id.layout_okinawa_price);
			okinawa_layout.setVisibility(View.GONE);
		}
		start.setText(DateUtils.formatJapaneseMonthDay(ticketInfo.start));
		if (ticketInfo.body.length() > 0) {
			body.setText(ticketInfo.body);
		} else {
			body.setVisibility(View.GONE);
		}
		if (ticketInfo.note.length() > 0) {
			note.setText(ticketInfo.note);
		} else {
			note.setVisibility(View.GONE);
		}
		point.setText(ticketInfo.point);
		point.setBackgroundResource(PointIcons.iconForPoint(userSettings));
		// Limits 1 and 2 show different tag images; for other values the tag keeps the visibility
		// the layout gives it.
		switch (ticketInfo.limit) {
		case 1:
			tag_limit.setImageResource(R.drawable.ticket_tag_lawsonid);
			tag_limit.setVisibility(View.VISIBLE);
			break;
		case 2:
			tag_limit.setImageResource(R.drawable.ticket_tag01);
			tag_limit.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// Only a reserved ticket changes the web reservation icon; otherwise its layout visibility
		// stays as it is.
		if(ticketInfo.reserved){
			tab_reserve.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void finish() {
		super.finish();
		// Zero resources turn off the window transition, so only this screen's own scale
		// animations are seen when it closes.
		overridePendingTransition(0, 0);
	}

	public void animateThumbnailIn(){
		// With the pivot at the top-left corner, the translation equals the distance between the
		// two top-left corners, so at the start the view covers the origin rectangle. For example,
		// origin x 20, laid-out x 50 and widths 100 versus 400 give a translation of -30 and a
		// scale of 0.25.
		thumbnailView.setPivotX(0);
		thumbnailView.setPivotY(0);
		thumbnailView.setScaleX(thumbScaleX);
		thumbnailView.setScaleY(thumbScaleY);
		thumbnailView.setTranslationX(thumbOffsetX);
		thumbnailView.setTranslationY(thumbOffsetY);
		thumbnailView.animate().setDuration(300)
		.scaleX(1.0f).scaleY(1.0f)
		.translationX(0).translationY(0)
		.setInterpolator(interpolator);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from any activity started for result here is passed up unchanged to this
		// screen's caller, and this screen closes; other results are ignored.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open about popup; only when none is open does it play the exit
		// animation, which then finishes the activity.
		if(aboutPopup != null){
			aboutPopup.dismiss();
			aboutPopup = null;
		}else{
			animateOut();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			animateOut();
			break;
		case R.id.button_home:
		case R.id.button_stamp:
		case R.id.button_shop_search:
		case R.id.button_setting:
		{
			// The caller receives the tapped tab's view id under VIEW_ID and is left to switch to
			// that tab.
			Intent intent = new Intent();
			intent.putExtra("VIEW_ID", v.getId());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}

		case R.id.button_card:
			openCardActivity();
			break;

			case R.id.button_ticket_about:
			// These views are hidden while the popup shows and restored by its dismiss listener,
			// which also clears aboutPopup so the next back press leaves the screen.
			closeButton.setVisibility(View.INVISIBLE);
			thumbnailView.setVisibility(View.INVISIBLE);
			pointView.setVisibility(View.INVISIBLE);
			aboutPopup = new TicketAboutPopup(this, ((RelativeLayout)findViewById(R.id.main_layout)), new TicketAboutPopup.TicketDismissListener() {

				@Override
				public void onDismiss() {
					closeButton.setVisibility(View.VISIBLE);
					thumbnailView.setVisibility(View.VISIBLE);
					pointView.setVisibility(View.VISIBLE);
					aboutPopup = null;

				}
			});
			aboutPopup.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_detail);

		thumbnailView = (ImageView) findViewById(R.id.image_thumbnail);
		pointView = (TextView) findViewById(R.id.point);
		detailArea = (LinearLayout) findViewById(R.id.ticket_detail_area);
		contentArea = (LinearLayout) findViewById(R.id.ticket_detail_content_area);
		footerArea = (LinearLayout) findViewById(R.id.ticket_detail_footer);

		findViewById(R.id.button_home).setOnClickListener(this);
		findViewById(R.id.button_stamp).setOnClickListener(this);
		findViewById(R.id.button_shop_search).setOnClickListener(this);
		findViewById(R.id.button_setting).setOnClickListener(this);
		((ImageView)findViewById(R.id.button_card)).setImageResource(getCardTabIcon());
		findViewById(R.id.button_card).setOnClickListener(this);
		applyCarrierTheme();
		findViewById(R.id.button_ticket_about).setOnClickListener(this);

		// クーポン詳細の取得
		Bundle extras = getIntent().getExtras();
		ticketInfo = (TicketItemLayout) extras.getSerializable("DTO");
		Bitmap img = (Bitmap) extras.getParcelable("THUBNAIL_IMAGE");
		// Without a passed bitmap the thumbnail is loaded from its URL, and the image view
		// keeps its current content if loading returns null.
		if (img == null) {
			new BitmapLoader() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					super.onBitmapLoaded(bitmap);
					if (bitmap != null) {
						thumbnailView.setImageBitmap(bitmap);
					}
				}
			}.load(this, ticketInfo.thumbnail);
		} else {
			thumbnailView.setImageBitmap(img);
		}
		// This runs after ticketInfo is assigned, since every field it binds comes from that item.
		bindTicketData();

		PointFacade pointFacade = new PointFacade(this);		
		TextView pontaPoint = (TextView) findViewById(R.id.ponta_point);
		pontaPoint.setText(pointFacade.getPoints());

		closeButton = (ImageView) findViewById(R.id.button_back);
		closeButton.setOnClickListener(this);
		
		// 再生成(回転など)のときも元の位置から広げて表示する
		thumbnailView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener removes itself first, so measuring and the entry animation happen
				// once per activity instance; returning true lets the frame draw.
				thumbnailView.getViewTreeObserver().removeOnPreDrawListener(this);

				// サムネイル画像を表示
				int[] location = new int[2];
				thumbnailView.getLocationOnScreen(location);
				// Position and size are known only after layout, so they are measured in the
				// pre-draw pass. The item's values are subtracted from getLocationOnScreen
				// results, so they are screen coordinates.
				thumbOffsetX = ticketInfo.imageX - location[0];
				thumbOffsetY = ticketInfo.imageY - location[1];
				thumbScaleX = (float)ticketInfo.imageWidth / (float)thumbnailView.getWidth();
				thumbScaleY = (float)ticketInfo.imageHeight / (float)thumbnailView.getHeight();
				animateThumbnailIn();
				return true;
			}
		});
		detailArea.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				detailArea.getViewTreeObserver().removeOnPreDrawListener(this);

				int[] location = new int[2];
				detailArea.getLocationOnScreen(location);
				// The same calculation as for the thumbnail, using the item's view rectangle for
				// the detail panel.
				detailOffsetX = ticketInfo.viewX - location[0];
				detailOffsetY = ticketInfo.viewY - location[1];
				detailScaleX = (float)ticketInfo.viewWidth / (float)detailArea.getWidth();
				detailScaleY = (float)ticketInfo.viewHeight / (float)detailArea.getHeight();

				// アニメーションさせる
				animateDetailIn();

				return true;
			}
		});
		pointView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				pointView.getViewTreeObserver().removeOnPreDrawListener(this);

				int[] location = new int[2];
				pointView.getLocationOnScreen(location);
				// The same calculation again, using the item's text rectangle for the point label.
				pointOffsetX = ticketInfo.textX - location[0];
				pointOffsetY = ticketInfo.textY - location[1];
				pointScaleX = (float)ticketInfo.textWidth / (float)pointView.getWidth();
				pointScaleY = (float)ticketInfo.textHeight / (float)pointView.getHeight();

				// アニメーションさせる
				animatePointIn();

				return true;
			}
		});

		// Each creation, including a recreation, sends one screen view hit for this screen.
		Tracker tracker = ((LawsonApplication) getApplication()).getTracker();
		tracker.setScreenName("otameshi_coupon/detail");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Starts the detail panel at its origin rectangle and grows it to full size. Its end listener
	 * reveals the close button and the content and slides the footer in, so these stay hidden
	 * until the panel has finished growing.
	 */
	public void animateDetailIn() {
		detailArea.setPivotX(0);
		detailArea.setPivotY(0);
		detailArea.setScaleX(detailScaleX);
		detailArea.setScaleY(detailScaleY);
		detailArea.setTranslationX(detailOffsetX);
		detailArea.setTranslationY(detailOffsetY);
		detailArea.animate().setDuration(300)
		.scaleX(1.0f).scaleY(1.0f)
		.translationX(0).translationY(0)
		.setInterpolator(interpolator)
		.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				closeButton.setVisibility(View.VISIBLE);
				contentArea.setVisibility(View.VISIBLE);
				footerArea.startAnimation(AnimationUtils.loadAnimation(
						TicketDetailActivity.this, R.anim.ticket_detail_footer_in_animation));
				footerArea.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	/**
	 * The same entry animation as the thumbnail, applied to the point label; it sets no listener.
	 */
	public void animatePointIn() {
		pointView.setPivotX(0);
		pointView.setPivotY(0);
		pointView.setScaleX(pointScaleX);
		pointView.setScaleY(pointScaleY);
		pointView.setTranslationX(pointOffsetX);
		pointView.setTranslationY(pointOffsetY);
		pointView.animate().setDuration(300)
		.scaleX(1.0f).scaleY(1.0f)
		.translationX(0).translationY(0)
		.setInterpolator(interpolator);
	}
	public void animateOut() {
		// アニメーションさせる
		footerArea.startAnimation(AnimationUtils.loadAnimation(
				this, R.anim.ticket_detail_footer_out_animation));

		detailArea.animate().setDuration(300)
		.scaleX(detailScaleX).scaleY(detailScaleY)
		.translationX(detailOffsetX).translationY(detailOffsetY)
		.setInterpolator(interpolator)
		.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The close button and the content are hidden as soon as shrinking begins, so they
				// are not drawn squeezed into the origin rectangle.
				closeButton.setVisibility(View.INVISIBLE);
				contentArea.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		pointView.animate().setDuration(300)
		.scaleX(pointScaleX).scaleY(pointScaleY)
		.translationX(pointOffsetX).translationY(pointOffsetY)
		.setInterpolator(interpolator);
		thumbnailView.animate().setDuration(300)
		.scaleX(thumbScaleX).scaleY(thumbScaleY)
		.translationX(thumbOffsetX).translationY(thumbOffsetY)
		.setInterpolator(interpolator)
		.setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// Finishing is tied to the thumbnail animation only; the other two animations have
				// the same duration.
				TicketDetailActivity.this.finish();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
}
