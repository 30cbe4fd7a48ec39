package com.android.qiushui.app.cover;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	CoverDialog dialog = null;
	private final Handler handler = new Handler(Looper.getMainLooper());

	RefreshTimerTask(CoverDialog dialog) {
		this.dialog = dialog;
	}

	// 在主线程刷新对话框
	@Override
	public final void run() {
		handler.post(new TaskRunner(this));
	}
}
