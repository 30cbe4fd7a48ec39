package com.android.qiushui.app.dmt.c.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.qiushui.app.dmt.common.helper.NetworkHelper;
import com.android.qiushui.app.dmt.common.net.HttpRequest;
import com.android.qiushui.app.dmt.model.DownloadRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台下载 apk 到外部存储, 完成后交给安装器, 并回调文件路径
 */
public final class DownloadManager {
	private static DownloadManager instance = null;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void startDownload(final Context context, final DownloadRecord record,
			final DownloadCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String name = record.packageName != null ? record.packageName : "" + record.pushId;
				final File file = new File(NetworkHelper.getInstance().resolveDir("/dou/apk"),
						name + ".apk");
				try {
					byte[] data = HttpRequest.readAll(new URL(record.apkUrl).openStream());
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (IOException e) {
					file.delete();
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(install);
						callback.callBack(file.getAbsolutePath());
					}
				});
			}
		});
	}
}
