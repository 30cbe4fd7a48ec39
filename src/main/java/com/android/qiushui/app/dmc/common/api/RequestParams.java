package com.android.qiushui.app.dmc.common.api;

import android.content.Context;

import com.android.qiushui.app.dmt.common.api.ClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表请求的内容: 设备信息和广告类型
 */
public final class RequestParams {
	public static JSONObject build(Context context, int type) {
		JSONObject json = ClientInfo.build(context, null);
		try {
			json.put("type", type);
		} catch (JSONException e) {
		}
		return json;
	}
}
