package com.android.qiushui.app.dmt.common.net;

public interface FetchListener {
	void onFetch(boolean isSuccess, String data);
}
