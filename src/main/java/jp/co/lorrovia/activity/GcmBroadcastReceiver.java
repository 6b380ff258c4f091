/*
 * Hands each received broadcast to GcmIntentService in this app's package through
 * WakefulBroadcastReceiver.startWakefulService, then sets RESULT_OK as the broadcast's result
 * code.
 */
package jp.co.lorrovia.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * GCM受信レシーバ.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// 受信したIntentをそのままGcmIntentServiceへ渡し、処理が終わるまでウェイクロックを保持する
		ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		// setComponent changes the received intent itself and returns it, so the service gets the
		// original action and extras.
		startWakefulService(context, intent.setComponent(comp));
		setResultCode(Activity.RESULT_OK);
	}

}
