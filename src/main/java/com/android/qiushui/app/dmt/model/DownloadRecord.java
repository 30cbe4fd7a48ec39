package com.android.qiushui.app.dmt.model;

/**
 * 一次应用下载
 */
public class DownloadRecord {
	public final int pushId;
	public final String packageName;
	public final String appIcon;
	public final String name;
	public final String apkUrl;
	public final int removable;
	public final boolean keep;

	public DownloadRecord(int pushId, String packageName, String appIcon, String name,
			String apkUrl, int removable, boolean keep) {
		this.pushId = pushId;
		this.packageName = packageName;
		this.appIcon = appIcon;
		this.name = name;
		this.apkUrl = apkUrl;
		this.removable = removable;
		this.keep = keep;
	}
}
