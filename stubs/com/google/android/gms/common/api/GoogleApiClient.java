// Stand-in for Google Play services (play-services-base) GoogleApiClient: connecting always
// succeeds (the location stand-in needs no service) and calls back onConnected on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Google API クライアント.
 */
public class GoogleApiClient {

	/**
	 * 接続状態のコールバック.
	 */
	public interface ConnectionCallbacks {

		/**
		 * 接続された.
		 *
		 * @param connectionHint 付加情報
		 */
		void onConnected(Bundle connectionHint);

		/**
		 * 接続が中断された.
		 *
		 * @param cause 原因
		 */
		void onConnectionSuspended(int cause);
	}

	/**
	 * 接続失敗のリスナー.
	 */
	public interface OnConnectionFailedListener {

		/**
		 * 接続に失敗した.
		 *
		 * @param result 接続結果
		 */
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * クライアントの作成.
	 */
	public static final class Builder {

		/** コンテキスト */
		private final Context context;

		/** 接続状態のコールバック */
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

		/**
		 * コンストラクタ.
		 *
		 * @param context コンテキスト
		 */
		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * 使うAPIを追加する（代替のAPIは接続先がないため何もしない）.
		 *
		 * @param api API
		 * @return 自身
		 */
		public Builder addApi(Api api) {
			return this;
		}

		/**
		 * 接続状態のコールバックを追加する.
		 *
		 * @param listener コールバック
		 * @return 自身
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/**
		 * 接続失敗のリスナーを追加する（代替の接続は失敗しないため呼ばれない）.
		 *
		 * @param listener リスナー
		 * @return 自身
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			// The listener is dropped here; the real client calls it when connecting fails.
			return this;
		}

		/**
		 * クライアントを作成する.
		 *
		 * @return クライアント
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	/** コンテキスト */
	private final Context context;

	/** 接続状態のコールバック */
	private final List<ConnectionCallbacks> callbacks;

	/** 接続済みか */
	private boolean connected;

	/** 接続中か */
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
	}

	/**
	 * コンテキストを取得する.
	 *
	 * @return コンテキスト
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * 接続済みか判定する.
	 *
	 * @return 接続済みならtrue
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * 接続する. 接続するとメインスレッドで{@link ConnectionCallbacks#onConnected}を呼ぶ.
	 */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		// Always succeeds here; the real client can fail or be suspended.
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connecting) {
					connecting = false;
					connected = true;
					for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks)) {
						callback.onConnected(null);
					}
				}
			}
		});
	}

	/**
	 * 切断する.
	 */
	public void disconnect() {
		connecting = false;
		connected = false;
	}
}
