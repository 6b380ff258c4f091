// Stand-in for Google Analytics (play-services-analytics) HitBuilders: builds the parameter map of a
// screen view or event hit, with custom dimensions.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * ヒットの作成.
 */
public class HitBuilders {

	/**
	 * ヒットの作成の基底クラス.
	 *
	 * @param <T> 作成クラス
	 */
	protected static class HitBuilder<T extends HitBuilder<T>> {

		/** ヒットの値 */
		private final Map<String, String> params = new HashMap<String, String>();

		/**
		 * 値を設定する.
		 *
		 * @param key キー
		 * @param value 値
		 * @return 自身
		 */
		@SuppressWarnings("unchecked")
		protected final T set(String key, String value) {
			params.put(key, value);
			return (T) this;
		}

		/**
		 * カスタムディメンションを設定する.
		 *
		 * @param index 番号
		 * @param dimension 値
		 * @return 自身
		 */
		public T setCustomDimension(int index, String dimension) {
			return set("&cd" + index, dimension);
		}

		/**
		 * ヒットの値を作成する.
		 *
		 * @return ヒットの値
		 */
		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	/**
	 * 画面表示のヒット.
	 */
	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

		/**
		 * コンストラクタ.
		 */
		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	/**
	 * イベントのヒット.
	 */
	public static class EventBuilder extends HitBuilder<EventBuilder> {

		/**
		 * コンストラクタ.
		 */
		public EventBuilder() {
			set("&t", "event");
		}

		/**
		 * カテゴリを設定する.
		 *
		 * @param category カテゴリ
		 * @return 自身
		 */
		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		/**
		 * アクションを設定する.
		 *
		 * @param action アクション
		 * @return 自身
		 */
		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		/**
		 * ラベルを設定する.
		 *
		 * @param label ラベル
		 * @return 自身
		 */
		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}
}
