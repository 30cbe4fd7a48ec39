package com.android.qiushui.app.dmc.config;

public final class AppConfig {
	public static final String closeAction = "com.android.qiushui.app.cover.CLOSE";
	public static final String dpCoverKey = "dp_cover";
	public static final String showOnUserKey = "show_on_user";
	public static final int coverAdType = 1;
}
