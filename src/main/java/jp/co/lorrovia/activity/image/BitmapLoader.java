/*
 * Downloads one image off the main thread per load call and stores it in ImageCache. It then
 * passes the result to onBitmapLoaded, which does nothing here, on the main thread.
 */
package jp.co.lorrovia.activity.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

import com.crash.report.CrashReporter;
import jp.co.lorrovia.activity.util.HttpClient;
import jp.co.lorrovia.activity.util.ImageCache;

public class BitmapLoader {

	private String url;

	public void load(Context context, String url) {
		// Each task fetches the url it was started with, even if load() is called again meanwhile.
		this.url = url;
		(new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadBitmap(params);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				deliverBitmap(bitmap);
			}

			// An IOException or NullPointerException from the fetch or from the cache put yields
			// null, so the hook receives null on failure.
			protected Bitmap loadBitmap(Void... params) {
				Bitmap bitmap = null;
				try {
					bitmap = HttpClient.fetchBitmap(url);
					ImageCache.putBitmap(url,bitmap);
				} catch (IOException e) {
					bitmap = null;
				} catch (NullPointerException ne) {
					bitmap = null;
				}
				return bitmap;
			}

			// Exceptions thrown by the hook are reported and printed, not rethrown.
			protected void deliverBitmap(Bitmap bitmap) {
				try {
					onBitmapLoaded(bitmap);
				} catch (Exception e) {
					CrashReporter.report(e);
					e.printStackTrace();
				}
			}
		}).execute();
	}

	public void onBitmapLoaded(Bitmap bitmap) {

	}

}
