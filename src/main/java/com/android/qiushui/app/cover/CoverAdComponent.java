package com.android.qiushui.app.cover;

import android.content.Context;
import android.content.Intent;

import com.android.qiushui.app.dmc.model.AdInfo;
import com.android.qiushui.app.dmc.util.api.ApiUrls;
import com.android.qiushui.app.dmc.common.api.RequestParams;
import com.android.qiushui.app.dmt.util.StringUtils;
import com.android.qiushui.app.dmt.common.net.HttpRequest;
import com.android.qiushui.app.dmt.common.net.RequestDispatcher;
import com.android.qiushui.app.dmc.common.net.NetworkUtil;
import com.android.qiushui.app.dmc.config.AppConfig;
import com.android.qiushui.app.drawable.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CoverAdComponent extends AdComponent {
	private static CoverAdComponent instance = null;
	Date expireTime = null;
	List ads = null;
	int index = 0;
	private long lastShowTime = 0l;
	private boolean pendingShow = false;

	private CoverAdComponent(Context context, String appKey) {
		super(context, appKey);
	}

	/**
	 * Returns 0 after showing, 2 when the show is deferred until ads arrive, and 4 when showAdAt
	 * fails.
	 */
	private int showInternal(Context context) {
		int ret = 0;
		// --检查网络
		if (context == null || !NetworkUtil.isNetworkConnected(context)) {
			ret = 2;
			lastShowTime = new Date().getTime();
			// Marks a deferred show; checkPendingShow retries it only within 10 seconds of
			// lastShowTime.
			pendingShow = true;
			return ret;
		}
		// ---有网络--
		if (ads == null || ads.size() == 0) { // 到服务器去加载
			ret = 2;
			lastShowTime = new Date().getTime();
			pendingShow = true;
			requestLoad(true);
			return ret;
		}
		// ---广告存在---
		if (index >= ads.size()) {
			index = 0;
		}
		if (!showAdAt(ads, index)) {
			return 4;
		}

		// Refreshes the list after a show; load() skips the request while cached ads are still
		// unexpired.
		requestLoad(true);
		return ret;
	}

	/**
	 * Keeps only ads with a positive id. Returns null for a null array or any parse error, never a
	 * partial list.
	 */
	static List parseAds(JSONArray adsArray) {
		if (adsArray != null) {
			List ads = new ArrayList();
			try {
				for (int i = 0; i < adsArray.length(); i++) {
					AdInfo ad = AdInfo.parse(adsArray.getJSONObject(i));
					if (ad != null && ad.getAdId() > 0) {
						ads.add(ad);
					}
				}
				return ads;
			} catch (Exception ex) {
			}
		}
		return null;
	}

	public static void close(Context context) {
		context.sendBroadcast(new Intent(AppConfig.closeAction));
	}

	/**
	 * 关闭广告并销毁资源
	 */
	public static void destory(Context context) {
		if (instance == null || context == null)
			return;

		close(context);
		instance.release();
	}

	public static CoverAdComponent getInstance() {
		return instance;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments.
	 * The trimmed key needs at least 8 characters.
	 */
	public static CoverAdComponent init(Context context, String appKey) {
		if (instance != null) {
			return instance;
		}
		if (context == null) {
			throw new IllegalArgumentException(
					"context is null_com.android.qiushui.app.dmc.1.9".replace(
							"_com.android.qiushui.app.dmc.1.9", ""));
		}
		if (appKey == null || appKey.trim().length() < 8) {
			throw new IllegalArgumentException(
					"appkey is error_com.android.qiushui.app.dmc.1.9".replace(
							"_com.android.qiushui.app.dmc.1.9", ""));
		} else {
			instance = new CoverAdComponent(context, appKey);
			return instance;
		}
	}

	public static void setShowAtScreenOn(boolean show) {
		if (instance != null) {
			showAtScreenOn = show;
			PrefsHelper.putBoolean(instance.getContext(), AppConfig.dpCoverKey,
					AppConfig.showOnUserKey, show);
		}
	}

	/**
	 * Returns 1 before init has run, and 4 if showing throws.
	 */
	public static int showAd(Context context) {
		if (instance == null) {
			return 1;
		}
		try {
			return instance.showInternal(context);
		} catch (Exception ex) {
			return 4;
		}
	}

	@Override
	protected final void release() {
		super.release();
		// Clearing the singleton lets a later init create a fresh component.
		instance = null;
		this.ads = null;
	}

	protected final void setIndex(int index) {
		this.index = index;
	}

	protected final void removeAd(String packageName) {
		if (StringUtils.isEmpty(packageName) || ads == null) {
			return;
		}

		Iterator iter = ads.iterator();
		while (iter.hasNext()) {
			AdInfo item = (AdInfo) iter.next();
			if (packageName.equals(item.getAppPackage())) {
				iter.remove();
			}
		}
	}

	@Override
	protected final void load() {
		// A load already in flight covers this request.
		if (loading) { // 正在加载
			return;
		}

		// Skips the network while cached ads exist and expireTime is still ahead.
		if (expireTime != null) {
			if (expireTime.getTime() > new Date().getTime() && ads != null
					&& ads.size() > 0) {
				return;
			}
		}

		loading = true;
		final JSONObject postParameters = RequestParams
				.build(getContext(), AppConfig.coverAdType);
		HttpRequest request = new HttpRequest();
		request.setup(getContext(), ApiUrls.getCoverScreenAdListUrl(),
				getAppKey(), postParameters.toString());
		request.setListener(new AdListCallback(this));

		RequestDispatcher.getInstance().dispatch(request);
	}

	@Override
	protected final void checkPendingShow() {
		super.checkPendingShow();
		// Cleared first, so a retry that defers again sets it anew.
		if (pendingShow) {
			pendingShow = false;
			long now = new Date().getTime();
			// 等待展示未超过10秒时重新尝试展示
			if (now - lastShowTime <= 10000l) {
				this.showInternal(getContext());
			}
		}
	}
}
