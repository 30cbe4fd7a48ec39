package com.android.qiushui.app.drawable;

import android.content.Context;

public final class PrefsHelper {
	public static void putBoolean(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value)
				.commit();
	}

	public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
}
