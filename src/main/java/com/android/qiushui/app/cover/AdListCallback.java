package com.android.qiushui.app.cover;

import com.android.qiushui.app.dmt.common.net.FetchListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表的应答: {"ads": [...], "expire": 有效秒数, "index": 当前位置}
 */
final class AdListCallback implements FetchListener {
	private CoverAdComponent component = null;

	AdListCallback(CoverAdComponent component) {
		this.component = component;
	}

	@Override
	public final void onFetch(boolean isSuccess, String data) {
		component.loading = false;
		if (!isSuccess) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			component.ads = CoverAdComponent.parseAds(json.optJSONArray("ads"));
			component.expireTime = new Date(new Date().getTime() + json.optLong("expire") * 1000);
			component.index = json.optInt("index");
		} catch (JSONException e) {
			return;
		}
		component.checkPendingShow();
	}
}
