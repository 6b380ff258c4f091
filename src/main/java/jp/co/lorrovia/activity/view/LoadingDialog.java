/*
 * A dialog that cannot be cancelled, built in code on the TransparentProgressDialog style. It
 * shows a background image with an animated progress image centred over it. show() turns off
 * background dimming when dimBackground is false, then starts the progress animation once the
 * dialog is visible.
 */
package jp.co.lorrovia.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.lorrovia.activity.R;

/**
 * WebView Loading表示用ダイアログ。
 * 
 */
public class LoadingDialog extends Dialog {

	private boolean dimBackground;
	private ImageView progressImage;

	public LoadingDialog(Context context, boolean dimBackground) {
		super(context, R.style.TransparentProgressDialog);

		this.dimBackground = dimBackground;

		WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		wlmp.gravity = Gravity.CENTER_HORIZONTAL;
		getWindow().setAttributes(wlmp);
		setTitle(null);
		// Because of setCancelable(false), the back key does not close the dialog; only a
		// dismiss() from code does.
		setCancelable(false);
		setOnCancelListener(null);
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ImageView bg = new ImageView(context);
		bg.setImageResource(R.drawable.loading_bg);
		layout.addView(bg, rlp);
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		progressImage = new ImageView(context);
		progressImage.setBackgroundResource(R.drawable.loading_progress);
		layout.addView(progressImage, rlp);
		// The last LayoutParams object, wrap content and centred, is reused as the content view's
		// params.
		addContentView(layout, rlp);
	}

	@Override
	public void show() {
		if (!dimBackground) {
			// setFlags with 0 and the FLAG_DIM_BEHIND mask clears only the dim flag and leaves the
			// other window flags unchanged.
			getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		super.show();
		((AnimationDrawable) progressImage.getBackground()).start();
	}
}
