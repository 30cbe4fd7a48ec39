package com.android.qiushui.app.cover;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	private WA owner = null;

	ProgressChromeClient(WA owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// Scales WebView progress, 0 to 100, by 100, so 50 becomes 5000.
		this.owner.setProgress(newProgress * 100);
		this.owner.updateTitle("已加载 >> _com.android.qiushui.app.dmc.1.9"
				.replace("_com.android.qiushui.app.dmc.1.9", "") + newProgress
				+ "%");

		// Clears the title once loading completes.
		if (newProgress >= 100) {
			this.owner.updateTitle(null);
		}
	}
}
