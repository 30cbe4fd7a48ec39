package com.android.qiushui.app.dmt.common.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.qiushui.app.dmt.WA;
import com.android.qiushui.app.dmt.model.AdInfo;

/**
 * 广告通知, 点击后用 WA 再次打开广告
 */
public final class NotificationHelper {
	private static NotificationHelper instance = null;
	private Context context;

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void showNotification(AdInfo ad, String appKey, int flags) {
		show(ad, appKey, flags, ad.getAdId());
	}

	public void showPushNotification(AdInfo ad, String appKey, int flags) {
		show(ad, appKey, flags, ad.getPushId());
	}

	private void show(AdInfo ad, String appKey, int flags, int id) {
		Intent intent = new Intent(context, WA.class);
		intent.putExtra("adentity", ad);
		intent.putExtra("appkey", appKey);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(ad.getName()).setContentIntent(pending).build();
		notification.flags |= flags;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(id, notification);
	}
}
