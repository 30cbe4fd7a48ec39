package com.android.qiushui.app.dmc.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插屏广告: 广告信息之外还有一张图片
 */
public class AdInfo extends com.android.qiushui.app.dmt.model.AdInfo {
	private static final long serialVersionUID = 1L;
	private String picUrl;

	public static AdInfo parse(JSONObject json) throws JSONException {
		AdInfo ad = new AdInfo();
		ad.read(json);
		ad.picUrl = json.optString("picurl", null);
		return ad;
	}

	public String getAppPackage() {
		return getPackageName();
	}

	public String getPicUrl() {
		return picUrl;
	}
}
