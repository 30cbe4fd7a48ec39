package com.android.qiushui.app.dmt;

import android.webkit.JavascriptInterface;

import com.android.qiushui.app.dmt.config.Config;
import com.android.qiushui.app.dmt.common.helper.NetworkHelper;
import com.android.qiushui.app.dmt.common.device.AppInstallChecker;
import com.android.qiushui.app.dmt.common.device.DeviceInfo;

public class WA$LocalMethod {

	private WA activity = null;

	public WA$LocalMethod(WA activity) {
		this.activity = activity;
		NetworkHelper.getInstance();
	}

	@JavascriptInterface
	public String getDeviceId() {
		return DeviceInfo.getDeviceId(activity.context);
	}

	@JavascriptInterface
	public String getAppkey() {
		return activity.appKey;
	}

	@JavascriptInterface
	public void debug(String msg) {
		System.out.println(msg);
	}

	@JavascriptInterface
	public void downloadApk(int pushId, String appIcon, String name,
			String apkUrl) {
		activity.download(pushId, appIcon, name, apkUrl, null);
	}

	@JavascriptInterface
	public void downloadApk(int pushId, String appIcon, String name,
			String apkUrl, String pkg) {
		activity.download(pushId, appIcon, name, apkUrl, pkg);
	}

	@JavascriptInterface
	public void downloadApkByDou(int pushId, String appIcon, String name,
			String apkUrl, String pkg, String dousiteurl) {
		activity.downloadByDou(pushId, appIcon, name, apkUrl, pkg, dousiteurl);
	}

	@JavascriptInterface
	public boolean isInstall(String pkg) {
		AppInstallChecker.init();
		boolean isInstall = AppInstallChecker.isInstalled(activity.context, pkg);
		return isInstall;
	}

	@JavascriptInterface
	public String getAdSdkVersion() {
		return Config.ADSDK_VERSION;
	}

	@JavascriptInterface
	public void closeWindow() {
		activity.finish();
	}

}
