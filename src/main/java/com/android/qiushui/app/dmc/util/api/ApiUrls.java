package com.android.qiushui.app.dmc.util.api;

import com.android.qiushui.app.dmt.util.report.UrlBuilder;

public final class ApiUrls {
	public static String getCoverScreenAdListUrl() {
		return UrlBuilder.getServer() + "/cover/list";
	}
}
