/*
 * Shows store details for a tapped map marker as an overlay, through one shared instance. Callers
 * call init() with the activity, container, store data and map, then call show(). show() closes
 * any popup already open and fills the logo, names, address, phone number and service icons from
 * the ShopDetailDto. It then disables all map gestures and adds the overlay. dismiss() re-enables
 * the gestures and clears popupView, which is the only thing isShowing() checks. Because the
 * instance is static, every later show() and dismiss() uses the values from the last init().
 */
package jp.co.lorrovia.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.data.dto.ShopDetailDto;

/**
 * 地図マーカーの店舗情報ポップアップ画面。
 * 
 */
public class MarkerInfoPopup {

	/**
	 * The instance is created eagerly when the class loads, and getInstance() always returns this
	 * same object.
	 */
	private static MarkerInfoPopup instance = new MarkerInfoPopup();
	
	private Activity activity;
	private RelativeLayout container;
	private ShopDetailDto store;
	private GoogleMap map;
	
	/**
	 * A null value means no popup is shown: show() sets it and dismiss() clears it.
	 */
	private View popupView = null;
	
	private MarkerInfoPopup() {}
	
	public static MarkerInfoPopup getInstance(){
		return instance;
	}
	
	/**
	 * 店舗サービスアイコンの追加を行う。
	 * <p>5個ごとに行を作り、必要なアイコンを並べる。最後の行の空きは非表示のアイコンで埋める。</p>
	 * 
	 * @param popupView ポップアップ
	 */
	private void addServiceIcons(View popupView) {
		LinearLayout layoutService = (LinearLayout) popupView.findViewById(R.id.layout_service);
		LinearLayout.LayoutParams params;
		
		LinearLayout serviceLayoutRow = createIconRow();
		ArrayList<Integer> resIds = collectServiceIcons();
		int iconCount = resIds.size();
		int itemCount = 0;

		// Icons go five to a row, each with weight 1, so every cell takes a fifth of the width.
		// With 7 icons, the first row is added after icon 5, and the second row holds 2 icons plus
		// 3 fillers, so its icons line up under the row above.
		for (int i = 0 ; i < iconCount ; i ++){
			ImageView serviceImage = new ImageView(activity);
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			serviceImage.setLayoutParams(params);
			serviceImage.setImageResource(resIds.get(i));
			serviceLayoutRow.addView(serviceImage);
			itemCount ++;
			// itemCount is reset on each full row, so this test is true only when it reaches 5.
			if(itemCount % 5 == 0) {
				layoutService.addView(serviceLayoutRow);
				serviceLayoutRow = createIconRow();
				itemCount = 0;
			}
		}
		// With no icons, or an exact multiple of 5, itemCount is 0 here and no padded row is
		// added.
		if(itemCount != 0) {
			for(int i = 0; i < (5 - itemCount); i++) {
				ImageView serviceImage = new ImageView(activity);
				// INVISIBLE, unlike GONE, keeps the filler's weight in the layout, so the visible
				// icons keep their width.
				serviceImage.setVisibility(View.INVISIBLE);
				params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				serviceImage.setLayoutParams(params);
				serviceLayoutRow.addView(serviceImage);
			}
			layoutService.addView(serviceLayoutRow);
		}
	}
	
	/**
	 * アイコンのウェイト配置用レイアウトを作成する。
	 * 
	 * @return アイコン1行分のレイアウト
	 */
	private LinearLayout createIconRow() {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		return layout;
	}
	
	/**
	 * 店舗ロゴ画像のリソースIDを取得する。
	 * <p>店舗種別が2ならnatural、4なら100、6ならmartのロゴを返し、それ以外は標準のロゴを返す。</p>
	 * 
	 * @return 店舗ロゴ画像のリソースID
	 */
	private int getLogoResId() {
		int resId = R.drawable.logo_lawson;
		// The store type comes from getStoreType() and must not be null, or equals() throws;
		// unknown values fall back to the standard logo.
		String type = store.getStoreType();
		// Types "1" and "3" set the same logo as the default, so every type other than "2", "4"
		// and "6" gets the default logo.
		if (type.equals("1") || type.equals("3")) {
			resId = R.drawable.logo_lawson;
		} else if (type.equals("2")) {
			resId = R.drawable.logo_natural;
		} else if (type.equals("4")) {
			resId = R.drawable.logo_100;
		} else if (type.equals("6")) {
			resId = R.drawable.logo_mart;
		}
		return resId;
	}
	
	/**
	 * 店舗名を取得する。
	 * <p>店舗種別が2ならnatural、4なら100、6ならmartの店舗名を返し、それ以外は標準の店舗名を返す。</p>
	 * 
	 * @return 店舖名
	 */
	private String getStoreName() {
		String storeName = activity.getString(R.string.store_lawson);
		String type = store.getStoreType();
		// This uses the same mapping as getLogoResId, so a null store type throws
		// NullPointerException here as well.
		if (type.equals("1") || type.equals("3")) {
			storeName = activity.getString(R.string.store_lawson);
		} else if (type.equals("2")) {
			storeName = activity.getString(R.string.store_natural);
		} else if (type.equals("4")) {
			storeName = activity.getString(R.string.store_100);
		} else if (type.equals("6")) {
			storeName = activity.getString(R.string.store_mart);
		}
		return storeName;
	}
	
	/**
	 * 提供されているサービスリストのアイコンIDを収集する。
	 * <p>保持しているShopDetailDtoが持っている条件に応じてリストを生成する。</p>
	 * 
	 * @return サービスリスト
	 */
	private ArrayList<Integer> collectServiceIcons() {
		// One icon is added per true flag, always in this fixed order, so the list holds between 0
		// and 17 entries.
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (store.isAtm()) {
			list.add(R.drawable.icon01);
		}
		if (store.isCopier()) {
			list.add(R.drawable.icon02);
		}
		if (store.isParking()) {
			list.add(R.drawable.icon03);
		}
		if (store.isWifi()) {
			list.add(R.drawable.icon04);
		}
		if (store.isDelivery()) {
			list.add(R.drawable.icon05);
		}
		if (store.isPostOffice()) {
			list.add(R.drawable.icon06);
		}
		if (store.isCardPayment()) {
			list.add(R.drawable.icon07);
		}
		if (store.isFranchise()) {
			list.add(R.drawable.icon08);
		}
		if (store.isSmoking()) {
			list.add(R.drawable.icon09);
		}
		if (store.isEvent()) {
			list.add(R.drawable.icon10);
		}
		if (store.isInsurance()) {
			list.add(R.drawable.icon11);
		}
		if (store.isRecycling()) {
			list.add(R.drawable.icon12);
		}
		if (store.isRefill()) {
			list.add(R.drawable.icon13);
		}
		if (store.isTicket()) {
			list.add(R.drawable.icon14);
		}
		if (store.isPhotoPrint()) {
			list.add(R.drawable.icon15);
		}
		if (store.isPoint()) {
			list.add(R.drawable.icon16);
		}
		if (store.isElectronicMoney()) {
			list.add(R.drawable.icon17);
		}
		return list;
	}
	
	/**
	 * ShopDetailDtoと地図を、次回表示するポップアップ向けにセットする。
	 * 
	 * @param activity 表示元のActivity
	 * @param container ポップアップを重ねる親ビュー
	 * @param store 表示する店舗情報
	 * @param map 表示中の地図
	 */
	public void init(Activity activity, RelativeLayout container, ShopDetailDto store, GoogleMap map){
		// init() only stores references; nothing appears until show() is called, and show() needs
		// init() to have run first.
		this.activity = activity;
		this.container = container;
		this.store = store;
		this.map = map;
	}
	
	/**
	 * 表示する。
	 */
	public void show() {
		// Reopening first removes the previous view, so the container holds at most one marker
		// popup added by this instance.
		if(isShowing()){ dismiss(); }
		
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		popupView = layoutInflater.inflate(R.layout.popup_marker_info, null);
		
		// レイアウト上の変数を簡単に使い回す為に取得。
		TextView shopNameText = (TextView) popupView.findViewById(R.id.shop_name);
		TextView nameText = (TextView) popupView.findViewById(R.id.name);
		TextView addressText = (TextView) popupView.findViewById(R.id.address);
		TextView telText = (TextView) popupView.findViewById(R.id.tel);
		
		ImageView logoImage = (ImageView) popupView.findViewById(R.id.logo_image);
		logoImage.setImageResource(getLogoResId());
		
		shopNameText.setText(getStoreName());
		nameText.setText(store.getName());
		addressText.setText(store.getAddress());
		telText.setText(store.getPhoneNumber());
		addServiceIcons(popupView);
		
		telText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The stored phone number is put into a tel: URI and opened with ACTION_DIAL,
				// which opens the dialer with the number filled in but does not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", store.getPhoneNumber())));
				activity.startActivity(intent);
			}
		});

		// 閉じるボタンが押下されたら、このポップアップを閉じる。
		final View closeButton = popupView.findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		// 画面のどこかを押下しても、このポップアップを閉じる。
		popupView.findViewById(R.id.popup_main_content).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		// ポップアップの上は押下しても閉じなくするための処置。
		popupView.findViewById(R.id.shop_content).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Map gestures stay off while the overlay is up, so touches do not pan or zoom the map
		// underneath; dismiss() turns them back on.
		map.getUiSettings().setAllGesturesEnabled(false);

		// ポップアップは親ビューの上に重ねるように表示する。
		container.addView(popupView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
	}
	
	/**
	 * ポップアップを閉じる。
	 */
	public void dismiss() {
		// Gestures are re-enabled even when no popup is showing. map must already be set by
		// init(), or this throws NullPointerException.
		map.getUiSettings().setAllGesturesEnabled(true);
		if(popupView != null){
			// ポップアップを閉じる。
			container.removeView(popupView);
			popupView = null;
		}
	}
	
	/**
	 * このポップアップが表示されているかを返す。
	 * @return 表示中の場合true
	 */
	public boolean isShowing(){
		return popupView != null;
	}
}
