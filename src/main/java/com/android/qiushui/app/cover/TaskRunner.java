package com.android.qiushui.app.cover;

final class TaskRunner implements Runnable {
	private RefreshTimerTask owner = null;

	TaskRunner(RefreshTimerTask task) {
		this.owner = task;
	}

	@Override
	public final void run() {
		// Refreshes the owning task's dialog whenever this runnable executes.
		this.owner.dialog.refresh();
	}
}
