// Stand-in for Google Maps (play-services-maps) Marker: a marker kept by the map, with its id and
// position.
package com.google.android.gms.maps.model;

/**
 * マーカー.
 */
public final class Marker {

	/** ID */
	private final String id;

	/** 位置 */
	private final LatLng position;

	/**
	 * コンストラクタ.
	 *
	 * @param id ID
	 * @param options マーカーの設定
	 */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.getPosition();
	}

	/**
	 * IDを取得する.
	 *
	 * @return ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * 位置を取得する.
	 *
	 * @return 位置
	 */
	public LatLng getPosition() {
		return position;
	}
}
