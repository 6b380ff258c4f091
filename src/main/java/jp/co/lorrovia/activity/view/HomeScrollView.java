/*
 * A horizontal scroll view that remembers its last non-zero scroll offsets and can scroll to a
 * position on a later pass of the UI thread.
 */
package jp.co.lorrovia.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * ホーム画面の横スクロールのビュー。
 * 
 */
public class HomeScrollView extends HorizontalScrollView {

	private int scrollX = 0;
	private int scrollY = 0;
	
	public HomeScrollView(Context context) {
		super(context);
	}	
	
	public HomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void scrollToPosition(final int x, final int y){
		// Posting runs scrollTo on a later pass of the UI thread's message queue instead of
		// immediately.
		post(new Runnable() {
			public void run() {
				scrollTo(x, y);
			}
		});	
	}

	public int getCurrentScrollX() {
		return scrollX;
	}

	public int getCurrentScrollY() {
		return scrollY;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 0の場合は直前のスクロール位置を保持する。
		if(l!=0){ scrollX = l; }
		if(t!=0){ scrollY = t; }
	}
}
