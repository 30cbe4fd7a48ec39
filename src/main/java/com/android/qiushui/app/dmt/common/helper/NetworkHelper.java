package com.android.qiushui.app.dmt.common.helper;

import android.content.Context;
import android.os.Environment;

import com.android.qiushui.app.dmt.config.Config;
import com.android.qiushui.app.dmt.common.net.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class NetworkHelper {
	private static NetworkHelper instance = null;

	public static synchronized NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}
		return instance;
	}

	// 豆包下载的文件都在外部存储上
	public boolean isDouEnabled() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void setSource(Context context, String source) {
		context.getSharedPreferences(Config.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("download_source", source).commit();
	}

	public String resolveDir(String path) {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	// 文件不存在时视为空列表
	public String readFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "[]";
		}
		try {
			return new String(HttpRequest.readAll(new FileInputStream(file)), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	public void writeFileToDisk(String text, File file) {
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
		}
	}

	public void deleteFile(String path) {
		new File(path).delete();
	}
}
