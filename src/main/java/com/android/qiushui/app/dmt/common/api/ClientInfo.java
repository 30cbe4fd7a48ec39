package com.android.qiushui.app.dmt.common.api;

import android.content.Context;

import com.android.qiushui.app.dmt.config.Config;
import com.android.qiushui.app.dmt.common.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告展示上报的内容
 */
public final class ClientInfo {
	public static JSONObject build(Context context, String adId) {
		JSONObject json = new JSONObject();
		try {
			json.put("adid", adId);
			json.put("devid", DeviceInfo.getDeviceId(context));
			json.put("adsdkversion", Config.ADSDK_VERSION);
		} catch (JSONException e) {
		}
		return json;
	}
}
