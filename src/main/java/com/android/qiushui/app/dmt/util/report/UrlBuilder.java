package com.android.qiushui.app.dmt.util.report;

public final class UrlBuilder {
	// 广告服务器地址, 由系统属性 qiushui.server 指定
	public static String getServer() {
		return System.getProperty("qiushui.server", "http://localhost:8080");
	}

	public static String getAdcpmUrl() {
		return getServer() + "/adcpm";
	}
}
