package com.android.qiushui.app.dmt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的推送设置; 嵌套的键为 key.subKey
 */
final class PushSettings {
	static final String BOOLEAN_FIELD = "boolean_field";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static long getNestedLong(Context context, String name, String key, String subKey,
			long defValue) {
		return prefs(context, name).getLong(key + "." + subKey, defValue);
	}

	static void setNestedLong(Context context, String name, String key, String subKey,
			long value) {
		prefs(context, name).edit().putLong(key + "." + subKey, value).commit();
	}

	static void setNestedInt(Context context, String name, String key, int value) {
		prefs(context, name).edit().putInt(key, value).commit();
	}

	static void setBooleanField(Context context, String name, boolean value) {
		prefs(context, name).edit().putBoolean(BOOLEAN_FIELD, value).commit();
	}
}
