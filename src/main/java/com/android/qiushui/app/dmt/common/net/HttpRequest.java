package com.android.qiushui.app.dmt.common.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向广告服务器 POST 一段 JSON, 由 RequestDispatcher 在后台执行
 */
public class HttpRequest {
	private String url;
	private String appKey;
	private String body;
	private FetchListener listener;

	public void setup(Context context, String url, String appKey, String body) {
		this.url = url;
		this.appKey = appKey;
		this.body = body;
	}

	public void setListener(FetchListener listener) {
		this.listener = listener;
	}

	// 返回应答内容, 失败时返回 null
	String fetch() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("appkey", appKey);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	void deliver(String data) {
		if (listener != null) {
			listener.onFetch(data != null, data);
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
