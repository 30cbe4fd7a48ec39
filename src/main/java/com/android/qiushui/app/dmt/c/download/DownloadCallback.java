package com.android.qiushui.app.dmt.c.download;

public interface DownloadCallback {
	void callBack(String obj);
}
