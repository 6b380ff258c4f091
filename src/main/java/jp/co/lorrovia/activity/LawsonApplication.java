/*
 * Sets up process-wide services. onCreate starts crash reporting first, then the startup helper,
 * logging, both member manager singletons, the analytics tracker and the image cache. The tracker
 * lives in a static field, and getTracker is synchronized and creates it on demand if it is still
 * null. attachBaseContext installs MultiDex before onCreate runs, and onLowMemory empties the
 * image cache.
 */
package jp.co.lorrovia.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.crash.report.CrashReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import jp.co.lorrovia.activity.member.DocomoManager;
import jp.co.lorrovia.activity.member.PontaManager;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.ImageCache;

/**
 * アプリケーションクラス.
 */
public class LawsonApplication extends Application {
	
	/** アプリが初期化されたかを格納する */
	public static boolean isInitialized = false;

	/** トラッカーの格納場所 */
	private static Tracker tracker;
	
	/**
	 * トラッカーを設定する.
	 */
	public void initTracker() {
		tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		// Turns on advertising id collection for this tracker's hits.
		tracker.enableAdvertisingIdCollection(true);
	}

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so classes in secondary dex files can load before onCreate and
        // the initializers it calls.
        android.support.multidex.MultiDex.install(this);
    }

	/**
	 * トラッカー情報をapplicationクラスに持ってくる.
	 * 
	 * @return トラッカー
	 */
	synchronized public Tracker getTracker() {
		// onCreate already creates the tracker; this check covers a null field, and synchronized
		// keeps concurrent callers from creating two trackers.
		if (tracker == null) {
            initTracker();
        }
		return tracker;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// クラッシュレポートの初期化
		// The crash reporter is set up before the other managers so failures during their startup
		// are reported.
		CrashReporter.init(false);
		StartupHelper.init(this);
		AppLog.initialize(getApplicationContext());
		// APIManagerのインスタンス作成
		PontaManager.getInstance(this);
		// The returned instances are discarded; the calls only create the manager singletons
		// early, with this Application as the context.
		DocomoManager.getInstance(this);
		
		// GoogleAnalytics用のログを送るための処理
		initTracker();
		
		ImageCache.initialize(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Depends on ImageCache.initialize having run in onCreate.
		ImageCache.getInstance().clear();
	}

}
