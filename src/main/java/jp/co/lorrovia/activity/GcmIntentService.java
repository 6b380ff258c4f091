/*
 * Receives push messages from Google Cloud Messaging on a background worker thread and turns each
 * data message into a single system notification. onHandleIntent sorts the message by type:
 * send-error and deleted types are only logged, and a regular message goes to showNotification
 * only when the user's push setting is on. showNotification reads the text, URL and kind from the
 * "m", "u" and "s" extras, builds a tap intent to MainActivity, and applies the sound and
 * vibration settings from LwsManager. After that, unsent member card logs are sent and the
 * receiver's wakeful intent is completed.
 */
package jp.co.lorrovia.activity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.member.MemberCardLogManager;
import jp.co.lorrovia.activity.util.AppLog;
import jp.co.lorrovia.activity.util.DebugLog;

/**
 * GCM受信サービス.
 */
public class GcmIntentService extends IntentService {
	
	/** 通知マネージャ */
	private NotificationManager notificationManager;

	/**
	 * コンストラクタ.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	/**
	 * 通知を表示する.
	 * 
	 * @param extras Intentに同梱されているExtras
	 */
	private void showNotification(Bundle extras) {
		AppLog.logDebug("GCMIntentService extras = " + extras.toString());
		String message = extras.getString("m");
		String openUrl = extras.getString("u");
		String notificationType = extras.getString("s");
		// When the "s" key is missing, the message is only logged and no notification appears,
		// even if "m" holds text.
		if(notificationType == null){
			DebugLog.debug("GcmIntentService","notificationType == null");
		} else {
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			Intent mainIntent = new Intent(this, MainActivity.class);
			// "00" はURLを開く通知
			if (notificationType.equals("00")) {
				mainIntent.putExtra("OPEN_URL", openUrl);
			}
			// Request code 0 and FLAG_UPDATE_CURRENT make every push reuse one PendingIntent and
			// overwrite its extras, so tapping an older notification opens with the newest
			// OPEN_URL.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			int smallIcon = R.drawable.ic_launcher;
			// On API 21 and above, a separate small icon and an accent color are used; older
			// versions keep the launcher icon and no color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				smallIcon = R.drawable.push_alpha_channel_launcher;
				builder.setColor(ContextCompat.getColor(this, R.color.default_lawblue));
			}
			builder.setSmallIcon(smallIcon)
			.setContentTitle(getString(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
			.setContentText(message)
			.setShowWhen(true)
			.setAutoCancel(true);
			LwsManager lwsManager = LwsManager.getInstance(this);

			// The overall push switch is checked in onHandleIntent, and sound and vibration are
			// separate settings checked here.
			if (lwsManager.isPushSettingSoundEnabled()) {
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			}
			if (lwsManager.isPushSettingVibrateEnabled()) {
				// The vibrate pattern is {delay, on} in milliseconds, so it waits 0 ms and then
				// vibrates 500 ms. When vibration is off, an explicit {0, 0} pattern is set
				// instead of leaving the default.
				builder.setVibrate(new long[] { 0, 500 });
			} else {
				builder.setVibrate(new long[] { 0, 0 });
			}
			builder.setContentIntent(pendingIntent);
			// The fixed id 1 makes each new push replace the one already shown rather than
			// stacking.
			notificationManager.notify(1, builder.build());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm= GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// パースして通知
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				AppLog.logDebug("GCM Error");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				AppLog.logDebug("GCM Delete");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				if (LwsManager.getInstance(this).isPushSettingEnabled()) {
					showNotification(extras);
				}
			}
		}

		// 未送信のログを送信
		MemberCardLogManager.getInstance(getApplicationContext()).sendUnsentLogs(null);

		// Must stay last: it releases the wake lock taken by GcmBroadcastReceiver, so the work
		// above must finish before the device may sleep.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

}
