package com.android.qiushui.app.dmc.common.net;

import android.content.Context;

import com.android.qiushui.app.dmt.common.net.NetworkType;

public final class NetworkUtil {
	public static boolean isNetworkConnected(Context context) {
		return NetworkType.getNetworkType(context) > NetworkType.NONE;
	}
}
