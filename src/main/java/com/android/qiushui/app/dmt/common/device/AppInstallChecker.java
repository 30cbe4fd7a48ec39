package com.android.qiushui.app.dmt.common.device;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.Set;

public final class AppInstallChecker {
	private static Set<String> installed = null;

	// 清除缓存, 下次查询时重新读取已安装的应用
	public static synchronized void init() {
		installed = null;
	}

	public static synchronized boolean isInstalled(Context context, String packageName) {
		if (installed == null) {
			installed = new HashSet<String>();
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				installed.add(info.packageName);
			}
		}
		return installed.contains(packageName);
	}
}
