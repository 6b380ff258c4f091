/*
 * Shows a stamp explanation layout as a full-screen overlay on a given container. The close
 * button, or a touch outside the content, calls dismiss(). dismiss() removes the overlay and then
 * calls the DismissListener if one was given. Touches on the content itself are consumed, so they
 * do not close the popup.
 */
package jp.co.lorrovia.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.lorrovia.activity.R;

/**
 * スタンプに関しての説明を表示するポップアップ部分のクラス。
 * 
 */
public class StampInfoPopup {
	
	private Activity activity;
	private RelativeLayout container;
	private View popupView;
	/**
	 * Can be null; dismiss() checks for null before calling it.
	 */
	private DismissListener listener;
	
	public interface DismissListener {
		//ポップアップを閉じた際に呼び出される。
		void onDismiss();
	}

	/** StampInfoPopupクラス生成 
	 * @param activity Activity
	 * @param container ポップアップを重ねる親ビュー
	 * @param listener 閉じた際に呼び出すリスナー
	*/
	public StampInfoPopup(Activity activity, RelativeLayout container, DismissListener listener) {
		this.activity = activity;
		this.container = container;
		this.listener = listener;
	}

	/**
	 * 表示する。
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void show() {

		LayoutInflater layoutInflater = activity.getLayoutInflater();
		popupView = layoutInflater.inflate(R.layout.popup_stamp_info, null);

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
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});

		// ポップアップの上は押下しても閉じなくするための処置。
		popupView.findViewById(R.id.content).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// ポップアップは親ビューの上に重ねるように表示する。
		container.addView(popupView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * ポップアップを閉じる。
	 */
	public void dismiss() {
		// The listener fires on every dismiss() call, including a repeated one, because nothing
		// records whether the popup is still showing.
		container.removeView(popupView);
		if(listener != null){
			listener.onDismiss();
		}
	}
}
