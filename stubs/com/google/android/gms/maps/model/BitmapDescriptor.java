// Stand-in for Google Maps (play-services-maps) BitmapDescriptor: names the image of a marker (a
// drawable resource id).
package com.google.android.gms.maps.model;

/**
 * マーカー画像.
 */
public final class BitmapDescriptor {

	/** 画像のリソースID */
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
