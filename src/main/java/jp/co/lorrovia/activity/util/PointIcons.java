/*
 * Chooses the recommendation drawable for the manager's selected point card type: types 1 and 2
 * have their own drawable, and any other value gets the default.
 */
package jp.co.lorrovia.activity.util;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.member.LwsManager;

public class PointIcons {
	
	public static int iconForPoint(LwsManager manager) {
		final int pointType = manager.getSelectPointCardType();
		switch (pointType) {
		case 1:
			return R.drawable.recommend_point_ponta;
		case 2:
			return R.drawable.recommend_point_docomo;
		default:
			return R.drawable.recommend_point_default;
		}
	}
	
}
