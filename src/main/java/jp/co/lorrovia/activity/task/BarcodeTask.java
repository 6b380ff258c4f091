/*
 * Builds a Code 128 barcode bitmap of the member number on a worker thread, reusing the
 * BitmapCache entry for that card kind and number when one exists. On the UI thread, unless
 * cancellation was requested, it shows the image and number in rootView's barcode views. It then
 * tells the listener the outcome, creating a TicketDetail display record only on success. The
 * three-argument constructor passes no view or listener, so that form only fills the cache.
 */
package jp.co.lorrovia.activity.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crash.report.CrashReporter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Date;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.cache.BitmapCache;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.ticket.model.TicketDetail;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.AppUtils;
import jp.co.lorrovia.activity.util.DateUtils;

/**
 * 会員証バーコード作成タスク。
 * 会員番号のバーコード画像を作成してキャッシュに保持する。
 * 表示先の画面が指定されている場合は画像を表示し、会員証提示履歴を作成してリスナーに渡す。
 */
public class BarcodeTask<T extends Context> extends BaseAsyncTask<Void, Void, Bitmap> {

	/** バーコード作成結果リスナー。 */
	public interface Listener {
		/** 結果コード。 */
		public enum Result {
			/** 成功。 */
			RESULT_OK,
			/** 作成失敗。 */
			RESULT_NG
		}

		/**
		 * 結果コールバック。
		 *
		 * @param result 結果コード
		 * @param detail 会員証提示履歴（失敗時はnull）
		 */
		void onResult(Result result, TicketDetail detail);
	}

	/** コンテキスト。 */
	private T context;
	/** 表示先の画面。 */
	private View rootView;
	/** 会員番号。 */
	private String memberId;
	/** リスナー。 */
	private Listener listener;
	/** dポイントカードか。 */
	private boolean isDpoint;

	/**
	 * コンストラクタ。バーコード画像の作成のみ行う。
	 *
	 * @param context コンテキスト
	 * @param memberId 会員番号
	 * @param isDpoint dポイントカードの場合true
	 */
	public BarcodeTask(T context, String memberId, boolean isDpoint) {
		this(context, null, memberId, null, isDpoint);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param context コンテキスト
	 * @param rootView 表示先の画面
	 * @param memberId 会員番号
	 * @param listener リスナー
	 * @param isDpoint dポイントカードの場合true
	 */
	public BarcodeTask(T context, View rootView, String memberId, Listener listener, boolean isDpoint) {
		this.context = context;
		this.rootView = rootView;
		this.memberId = memberId;
		this.listener = listener;
		this.isDpoint = isDpoint;
	}

	/* キャッシュのキー。 */
	private String cacheKey() {
		// The prefix keeps the two card kinds apart: number 123 is cached as ponta_123 or
		// dpoint_123.
		return (isDpoint ? "dpoint_" : "ponta_") + memberId;
	}

	/* 会員証提示履歴を作成する。 */
	private TicketDetail createDisplayLog() {
		TicketDetail detail = new TicketDetail();
		// The timestamp pattern includes milliseconds, giving 17 digits.
		detail.setDisplayDatetime(DateUtils.formatDateWithPattern(new Date(), "yyyyMMddHHmmssSSS"));
		detail.setOsCategory("2");
		detail.setOsVersion(Build.VERSION.RELEASE);
		detail.setAppVersion(AppUtils.getVersionName(context));
		detail.setDeviceName(Build.MODEL);
		detail.setSendType("1");
		detail.setEncryptLidSys(LwsManager.getInstance(context).getEncryptedLidSys());
		detail.setKaiId(memberId);
		// "2" when isDpoint, otherwise "1".
		detail.setKaiKind(isDpoint ? "2" : "1");
		return detail;
	}

	/** 別スレッド。 */
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		// A task cancelled before it runs returns null without touching the cache.
		if (!isCancelRequested()) {
			bitmap = BitmapCache.getInstance().get(cacheKey());
			// Only a cache miss encodes; a hit returns the cached bitmap directly.
			if (bitmap == null) {
				try {
					int width = context.getResources().getDisplayMetrics().widthPixels;
					// Requests a barcode as wide as the screen and a quarter as tall, e.g. 1080 px
					// gives 1080 x 270; the actual size is read back from the matrix.
					BitMatrix matrix = new Code128Writer().encode(memberId, BarcodeFormat.CODE_128, width, width / 4);
					int w = matrix.getWidth();
					int h = matrix.getHeight();
					int[] pixels = new int[w * h];
					for (int y = 0; y < h; y++) {
						for (int x = 0; x < w; x++) {
							// Fills row by row, so pixel (x, y) sits at index y * w + x, black
							// where the matrix bit is set and white otherwise.
							pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
						}
					}
					bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
					BitmapCache.getInstance().put(cacheKey(), bitmap);
				} catch (Exception e) {
					CrashReporter.report(e);
					AppLog.logError("ERROR", e);
				}
			}
		}
		return bitmap;
	}

	/** UIスレッド。 */
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (!isCancelRequested()) {
			// rootView must contain imageViewBarcode and labelBarCode, because both lookups are
			// cast and used without a null check.
			if (rootView != null && bitmap != null) {
				((ImageView) rootView.findViewById(R.id.imageViewBarcode)).setImageBitmap(bitmap);
				((TextView) rootView.findViewById(R.id.labelBarCode)).setText(memberId);
			}
			if (listener != null) {
				if (bitmap != null) {
					// A new display record with the current time is created for each success.
					listener.onResult(Listener.Result.RESULT_OK, createDisplayLog());
				} else {
					listener.onResult(Listener.Result.RESULT_NG, null);
				}
			}
		}
	}

}
