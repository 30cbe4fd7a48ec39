package com.android.qiushui.app.dmt.common.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台执行请求, 在主线程回调
 */
public final class RequestDispatcher {
	private static RequestDispatcher instance = null;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized RequestDispatcher getInstance() {
		if (instance == null) {
			instance = new RequestDispatcher();
		}
		return instance;
	}

	public void dispatch(final HttpRequest request) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String data = request.fetch();
				handler.post(new Runnable() {
					@Override
					public void run() {
						request.deliver(data);
					}
				});
			}
		});
	}
}
