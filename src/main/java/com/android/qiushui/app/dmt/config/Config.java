package com.android.qiushui.app.dmt.config;

public final class Config {
	// SDK 类型: 通知栏广告或推送广告
	public static final String SDK_TYPE_NOTIFY = "4.6";
	public static final String SDK_TYPE_PUSH = "4.6p";
	public static final String ADSDK_VERSION = SDK_TYPE_NOTIFY;

	public static final String PREFS_NAME = "dmt_prefs";
	public static final String KEY_DOWNLOAD_TIME = "download_time";
	public static final String KEY_LAST_SHOW_TIME = "last_show_time";
	public static final String DOWNLOAD_SOURCE = "doubao";
}
