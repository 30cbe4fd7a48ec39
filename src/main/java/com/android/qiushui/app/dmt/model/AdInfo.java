package com.android.qiushui.app.dmt.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告服务器给出的一条广告
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int adId;
	private int pushId;
	private String name;
	private String packageName;
	private String appIcon;
	private String wapUrl;
	private String wapUrlGprs;
	private int removable;
	private boolean notifiKeep;

	public static AdInfo parse(JSONObject json) throws JSONException {
		AdInfo ad = new AdInfo();
		ad.read(json);
		return ad;
	}

	protected final void read(JSONObject json) throws JSONException {
		adId = json.getInt("adid");
		pushId = json.optInt("pushid");
		name = json.optString("name", null);
		packageName = json.optString("packagename", null);
		appIcon = json.optString("appicon", null);
		wapUrl = json.optString("wapurl", null);
		wapUrlGprs = json.optString("wapurlgprs", null);
		removable = json.optInt("removable", 1);
		notifiKeep = json.optBoolean("notifikeep");
	}

	public int getAdId() {
		return adId;
	}

	public int getPushId() {
		return pushId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public String getWapUrlGprs() {
		return wapUrlGprs;
	}

	public int getRemovable() {
		return removable;
	}

	public boolean isNotifiKeep() {
		return notifiKeep;
	}
}
