/*
 * A process-wide bitmap cache with a memory map and disk copies in the app's cache directory, both
 * keyed by string. initialize must run first; until then the static get returns null and put does
 * nothing. putBitmap stores each bitmap in memory and, when external storage is mounted writable,
 * also writes it as a PNG file named by the key's hashCode. getBitmap looks in memory first and
 * then decodes the file.
 */
package jp.co.lorrovia.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.crash.report.CrashReporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {

	/**
	 * Set once by initialize and never replaced; its memory map keeps growing until clear is
	 * called.
	 */
	private static ImageCache instance = null;
	private Context context = null;

	// メモリ上のイメージキャッシュ
	private Map<String, Bitmap> memoryCache =
	  new HashMap<String, Bitmap>();

	// 生成できないようコンストラクタをprivateに
	private ImageCache(Context context) {
		this.context = context;
	}

	/**
	 * The static methods synchronize on the class, and clear() takes the same lock for the map.
	 */
	public static synchronized Bitmap getBitmap(String key) {
		if (instance != null) {
			return instance.loadBitmap(key);
		}
		return null;
	}
	public static ImageCache getInstance() {
		return instance;
	}
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new ImageCache(context);
			// Runs once, when the instance is created, so files from an earlier run are deleted
			// and the disk only holds bitmaps put after this point.
			instance.cleanDiskCache();
		}
	}
	public static synchronized void putBitmap(String key, Bitmap bitmap) {
		if (instance == null) {
			return;
		}

		// メモリキャッシュに保存
		instance.memoryCache.put(key, bitmap);

		// SDカードが有効な場合のみディスクキャッシュに保存
		if (instance.isExternalStorageAvailable() && instance.context != null) {
			String fullPath = instance.getFilePath(key);

			ByteArrayOutputStream o = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality value; the whole image is compressed in
			// memory before the file is written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);

			try (FileOutputStream stream = new FileOutputStream(fullPath)) {
				stream.write(o.toByteArray());
			} catch (Exception e) {
				// A failed write is reported, but the memory entry stays, so the bitmap is still
				// served from memory.
				CrashReporter.report(e);
			}

			try {
				o.close();
			} catch (IOException e) {
				AppLog.logDebug(e.toString());
			}
		}
	}

	/**
	 * ファイルを削除します.
	 * @param file ファイル
	 * @return 削除できた場合は true
	 */
	private boolean deleteFile(File file) {
		boolean result = false;
		if (file.isDirectory()) {
			// ディレクトリの場合は何もせずに終了
		} else {
			// Directories are never removed, so the result stays false for them.
			result = file.delete();
		}
		return result;
	}

	/**
	 * バージョンに応じたキャッシュディレクトリを返します.
	 * @param context コンテキスト
	 * @return キャッシュディレクトリ
	 */
	private static File getCacheDirectory(Context context) {
	        	File cacheDir;
	        	// From API 8 the external cache directory is used, which can be null when external
	        	// storage is unavailable; cleanDiskCache checks for that null.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	        		// Android 2.2以降は外部キャッシュディレクトリを使う
	        		cacheDir = context.getExternalCacheDir();
	        	} else {
	        		// それ以外のAndroidでは内部キャッシュディレクトリを使う
	                cacheDir = context.getCacheDir();
	        	}
	        	return cacheDir;
	}

	// メモリキャッシュになければディスクキャッシュから読み込む
	private Bitmap loadBitmap(String key) {
		Bitmap bitmap = null;

		// Uses containsKey rather than a null check, so a key put with a null bitmap returns null
		// without touching the disk.
		if (memoryCache.containsKey(key)) {
			bitmap = memoryCache.get(key);
		} else if (isExternalStorageAvailable()) {
			String filePath = getFilePath(key);

			// A null or empty key skips the disk; for a null key getFilePath has already returned
			// null.
			if (!TextUtils.isEmpty(key)) {
				File file = new File(filePath);

				if (file.exists()) {
					// A disk hit is decoded but not put back into memory, so each later call for
					// that key decodes the file again.
					bitmap = BitmapFactory.decodeFile(filePath);
				} else {
					// On a miss the cache directory is created so that a later putBitmap can write
					// into it.
					file.getParentFile().mkdirs();
				}
			}
		}
		return bitmap;
	}

	public String getFilePath(String key) {
		// Keys with the same hashCode share one file, and a negative hash gives a name such as
		// "-123".
		if (key != null) {
    		// ディスクキャッシュのパス
			return getCacheDirectory(context).getPath() + "/" + key.hashCode();
		}
		return null;
	}

	public synchronized void clear() {
		if (instance != null) {

			// Takes the class lock held by the static getBitmap and putBitmap, so the map is not
			// cleared in the middle of one of those calls.
			synchronized (ImageCache.class) { instance.memoryCache.clear(); }
			AppLog.logDebug("@@@@@@@@@@@@@@@@@@@@ clear @@@@@@@@@@@@@@@@@@@@@@@@@");
		}
	}

    /**
     * 外部ストレージが利用可能かどうかを返します.
     * @return 外部ストレージが利用可能な場合は true
     */
    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only a mounted, writable state counts; read-only media gives false.
        if (Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 実行時に古いキャッシュを削除
     */
    public void cleanDiskCache() {
    	File cacheDir = getCacheDirectory(context);

        if (cacheDir != null) {
        	File fList[] = cacheDir.listFiles();
        	for (int i = 0; i < fList.length; i++)
        	{
        	    // Only plain files are deleted; subdirectories and their contents are left in
        	    // place.
        	    if (fList[i].isFile())
        	    {
        	    	deleteFile(fList[i]);
        	    }
        	}
        }
    }
}
