// Stand-in for HoloGraphLibrary's PieGraph (com.echo.holographlibrary), with the members the code
// calls: removeSlices(), addSlice(PieSlice) and animateToGoalValues(). A view that draws its slices
// as a ring, each arc by its share of the total value.
package com.echo.holographlibrary;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 円グラフ.
 */
public class PieGraph extends View {

	/** 一切れの一覧 */
	private final List<PieSlice> slices = new ArrayList<PieSlice>();

	/** 描画用 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 描画用 */
	private final Path path = new Path();

	/** 描画用 */
	private final RectF rect = new RectF();

	/** 内側の円の比率（半径の x/255） */
	private int innerCircleRatio = 0;

	/** アニメーションの時間（ミリ秒） */
	private int duration = 300;

	/** アニメーションのリスナー */
	private Animator.AnimatorListener animationListener;

	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト
	 * @param attrs 属性
	 */
	public PieGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 内側の円の比率を設定する.
	 *
	 * @param ratio 比率（半径の ratio/255）
	 */
	public void setInnerCircleRatio(int ratio) {
		innerCircleRatio = ratio;
		postInvalidate();
	}

	/**
	 * 一切れをすべて削除する.
	 */
	public void removeSlices() {
		slices.clear();
		postInvalidate();
	}

	/**
	 * 一切れを追加する.
	 *
	 * @param slice 一切れ
	 */
	public void addSlice(PieSlice slice) {
		slices.add(slice);
		postInvalidate();
	}

	/**
	 * アニメーションの時間を設定する.
	 *
	 * @param duration 時間（ミリ秒）
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * アニメーションのリスナーを設定する.
	 *
	 * @param listener リスナー
	 */
	public void setAnimationListener(Animator.AnimatorListener listener) {
		animationListener = listener;
	}

	/**
	 * 各切れをアニメーション後の値までアニメーションする.
	 */
	public void animateToGoalValues() {
		for (PieSlice slice : slices) {
			slice.oldValue = slice.value;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				for (PieSlice slice : slices) {
					slice.value = slice.oldValue + (slice.goalValue - slice.oldValue) * fraction;
				}
				postInvalidate();
			}
		});
		if (animationListener != null) {
			animator.addListener(animationListener);
		}
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = 0;
		for (PieSlice slice : slices) {
			total += slice.value;
		}
		if (total <= 0) {
			return;
		}
		float midX = getWidth() / 2f;
		float midY = getHeight() / 2f;
		float radius = Math.min(midX, midY);
		float innerRadius = radius * innerCircleRatio / 255f;
		// 12時の位置から時計回りに描く
		float angle = 270;
		for (PieSlice slice : slices) {
			float sweep = slice.value / total * 360;
			path.reset();
			rect.set(midX - radius, midY - radius, midX + radius, midY + radius);
			path.arcTo(rect, angle, sweep);
			rect.set(midX - innerRadius, midY - innerRadius, midX + innerRadius, midY + innerRadius);
			path.arcTo(rect, angle + sweep, -sweep);
			path.close();
			paint.setColor(slice.color);
			canvas.drawPath(path, paint);
			angle += sweep;
		}
	}
}
