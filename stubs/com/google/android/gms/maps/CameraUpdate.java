// Stand-in for Google Maps (play-services-maps) CameraUpdate: the camera position a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * カメラの移動.
 */
public final class CameraUpdate {

	/** 移動先 */
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
