package com.android.qiushui.app.dmt.common.device;

import android.content.Context;
import android.provider.Settings;

public final class DeviceInfo {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
