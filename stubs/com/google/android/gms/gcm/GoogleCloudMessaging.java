// Stand-in for Google Cloud Messaging (play-services-gcm) GoogleCloudMessaging: register gives a
// token made for this install (kept in SharedPreferences); getMessageType reads a received intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * GCM.
 */
public class GoogleCloudMessaging {

	/** メッセージ */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	/** サーバーで削除されたメッセージ */
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

	/** 送信エラー */
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	/** インスタンス */
	private static GoogleCloudMessaging instance;

	/** コンテキスト */
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * インスタンスを取得する.
	 *
	 * @param context コンテキスト
	 * @return インスタンス
	 */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 登録して登録IDを取得する. 登録IDはこのインストールで一度だけ作り、保存する.
	 *
	 * @param senderIds 送信者ID
	 * @return 登録ID
	 * @throws IOException 登録できない場合
	 */
	public synchronized String register(String... senderIds) throws IOException {
		// Makes a random token on the device and never throws; the real call asks the GCM server.
		SharedPreferences preferences = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).apply();
		}
		return token;
	}

	/**
	 * 受信したインテントのメッセージ種別を取得する.
	 *
	 * @param intent 受信したインテント
	 * @return メッセージ種別（受信のインテントでない場合null）
	 */
	public String getMessageType(Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}
}
