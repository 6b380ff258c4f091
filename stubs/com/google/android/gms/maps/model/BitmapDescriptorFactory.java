// Stand-in for Google Maps (play-services-maps) BitmapDescriptorFactory: makes marker images from
// drawable resources.
package com.google.android.gms.maps.model;

/**
 * マーカー画像の作成.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {}

	/**
	 * リソースからマーカー画像を作成する.
	 *
	 * @param resourceId 画像のリソースID
	 * @return マーカー画像
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		// Needs no initialized Maps SDK here; the real factory throws when Maps is not
		// initialized.
		return new BitmapDescriptor(resourceId);
	}
}
