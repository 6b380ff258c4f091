// Stand-in for Google Maps (play-services-maps) GoogleMap: draws no map; keeps the markers added, the
// camera position, the settings and the listeners the code sets. A camera move calls back the
// camera change listener on the main thread. getMarkers() and getOnMarkerClickListener() let a test
// reach the kept markers and tap one.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地図.
 */
public class GoogleMap {

	/**
	 * マーカーのクリックのリスナー.
	 */
	public interface OnMarkerClickListener {

		/**
		 * マーカーがクリックされた.
		 *
		 * @param marker マーカー
		 * @return 既定の動作をしない場合true
		 */
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * カメラの移動のリスナー.
	 */
	public interface OnCameraChangeListener {

		/**
		 * カメラが移動した.
		 *
		 * @param position カメラの位置
		 */
		void onCameraChange(CameraPosition position);
	}

	/** 地図のビュー */
	private final MapView mapView;

	/** UI設定 */
	private final UiSettings uiSettings = new UiSettings();

	/** 追加されたマーカー */
	private final List<Marker> markers = new ArrayList<Marker>();

	/** 作ったマーカーの数（IDに使う） */
	private int markerCount = 0;

	/** カメラの位置 */
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

	/** 現在地を表示するか */
	private boolean myLocationEnabled = false;

	/** マーカーのクリックのリスナー */
	private OnMarkerClickListener onMarkerClickListener;

	/** カメラの移動のリスナー */
	private OnCameraChangeListener onCameraChangeListener;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * UI設定を取得する.
	 *
	 * @return UI設定
	 */
	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * 現在地を表示するか設定する.
	 *
	 * @param enabled 表示する場合true
	 */
	public void setMyLocationEnabled(boolean enabled) {
		// No permission check here; the real map throws SecurityException without location
		// permission.
		myLocationEnabled = enabled;
	}

	/**
	 * マーカーのクリックのリスナーを設定する.
	 *
	 * @param listener リスナー
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * マーカーのクリックのリスナーを取得する.
	 *
	 * @return リスナー
	 */
	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	/**
	 * カメラの移動のリスナーを設定する.
	 *
	 * @param listener リスナー
	 */
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	/**
	 * カメラの位置を取得する.
	 *
	 * @return カメラの位置
	 */
	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	/**
	 * カメラを移動する. 移動後、メインスレッドでカメラの移動のリスナーを呼ぶ.
	 *
	 * @param update カメラの移動
	 */
	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(cameraPosition);
				}
			}
		});
	}

	/**
	 * 地図の投影を取得する.
	 *
	 * @return 投影
	 */
	public Projection getProjection() {
		DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
		return new Projection(cameraPosition,
				mapView.getWidth() / metrics.density, mapView.getHeight() / metrics.density);
	}

	/**
	 * マーカーを追加する.
	 *
	 * @param options マーカーの設定
	 * @return マーカー
	 */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markerCount++, options);
		markers.add(marker);
		return marker;
	}

	/**
	 * 追加されたマーカーを取得する.
	 *
	 * @return マーカーの一覧
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/**
	 * マーカーをすべて削除する.
	 */
	public void clear() {
		markers.clear();
	}
}
