/*
 * Shows an ad's landing page in a WebView and sends the page's app downloads either to an external
 * downloader service or to the in-app DownloadManager. handleIntent reads the AdInfo and app key
 * from the intent, builds a new WebView and loads the Wi-Fi or mobile URL. It then posts a
 * notification chosen by Config.ADSDK_VERSION and reports the first display of each ad id. Pages
 * on the ad's own hosts get a JavaScript object named "android" (LocalMethod), which calls back
 * into download, downloadByDou and finish. adEntity, appKey, webView and progressDialog are shared
 * state that each handleIntent replaces; onCreate calls it only when a network is present, and
 * onNewIntent calls it for every later intent.
 */
package com.android.qiushui.app.dmt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.qiushui.app.dmt.config.Config;
import com.android.qiushui.app.dmt.model.AdInfo;
import com.android.qiushui.app.dmt.model.DownloadRecord;
import com.android.qiushui.app.dmt.util.StringUtils;
import com.android.qiushui.app.dmt.common.api.ClientInfo;
import com.android.qiushui.app.dmt.util.report.UrlBuilder;
import com.android.qiushui.app.dmt.common.helper.NetworkHelper;
import com.android.qiushui.app.dmt.c.download.DownloadCallback;
import com.android.qiushui.app.dmt.c.download.DownloadManager;
import com.android.qiushui.app.dmt.common.notify.NotificationHelper;
import com.android.qiushui.app.dmt.common.device.AppInstallChecker;
import com.android.qiushui.app.dmt.common.device.DeviceInfo;
import com.android.qiushui.app.dmt.common.net.FetchListener;
import com.android.qiushui.app.dmt.common.net.HttpRequest;
import com.android.qiushui.app.dmt.common.net.NetworkType;
import com.android.qiushui.app.dmt.common.net.RequestDispatcher;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WA extends Activity {

	/**
	 * Rebuilt on each handleIntent; the previous instance is removed from container and destroyed
	 * first, and onDestroy sets it to null.
	 */
	WebView webView;
	Context context = this;
	/**
	 * Stays null until handleIntent reads the "adentity" extra; the download listener, bindBridge,
	 * download and downloadByDou all read it, so they assume handleIntent has already run.
	 */
	AdInfo adEntity = null;
	String appKey;
	private RelativeLayout container;
	/**
	 * Shown while a page loads and dismissed by onPageFinished, onReceivedError, the next
	 * handleIntent or onDestroy.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Builds the report sent with the first download of a push id. For adid 7 and url u the keys,
	 * once replace strips their suffix, give
	 * {"downCount":[{"adid":7,"packageurl":"u"}],"appkey":…,"adsdkversion":…,"devid":…}. A
	 * JSONException stops the puts, and whatever was added so far is returned, at worst "{}".
	 */
	final String buildAdJson(int adid, String packageurl) {
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			JSONObject adJson = new JSONObject();
			adJson.put("adid_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
					adid);
			adJson.put("packageurl_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
					packageurl);
			array.put(adJson);

			json.put(
					"downCount_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
					array);
			json.put("appkey_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
					appKey);
			json.put(
					"adsdkversion_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
					Config.ADSDK_VERSION);
			json.put("devid_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
					DeviceInfo.getDeviceId(context));
		} catch (JSONException e) {
		}
		return json.toString();
	}

	private void handleIntent(Intent intent) {

		"\nsetWebview************************************_com.android.qiushui.app.dmt.4.6".replace(
				"_com.android.qiushui.app.dmt.4.6", "");
		// Dismisses a dialog left by an earlier intent so that a second call through onNewIntent
		// does not stack two dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog = ProgressDialog.show(this, "提示", "正在加载数据...");

		// The old WebView must leave the container before the new one is added, or both would stay
		// in the layout.
		if (webView != null) {
			container.removeView(webView);
			webView.destroy();
		}
		try {
			webView = new WebView(this);
		} catch (Exception e) {
			webView = new WebView(this);
		}

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		// Images stay blocked until onPageFinished lifts the block, so the page's text arrives
		// first.
		webSettings.setBlockNetworkImage(true);// 将图片下载阻塞

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// Attached before the first load; from then on bindBridge keeps or removes it for each URL
		// the view starts.
		webView.addJavascriptInterface(new LocalMethod(this), "android");

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// Read after the clients below are created but before any load; those clients read
		// adEntity only when they fire, so they see this value.
		adEntity = (AdInfo) intent.getSerializableExtra("adentity");
		appKey = intent.getStringExtra("appkey");

		webView.setWebChromeClient(new WebChromeClient());

		// Handles every download link the page triggers, using the ad's push id, icon, name and
		// package together with the link's URL.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				new StringBuilder().append("\nonDownloadStart > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(url);

				AppInstallChecker.init();
				// Hands the download to the external package's service when that package is
				// installed and isDouEnabled holds. Otherwise it uses download(). The activity
				// finishes on both paths.
				if (AppInstallChecker
						.isInstalled(
								context,
								"com.doubao_com.android.qiushui.app.dmt.4.6"
										.replace("_com.android.qiushui.app.dmt.4.6",
												""))
						&& NetworkHelper.getInstance().isDouEnabled()) {
					int id = adEntity.getPushId();
					String packageName = adEntity.getPackageName();
					// The default 0 means no download time has been stored yet for this push id.
					long downloadTime = PushSettings.getNestedLong(
							WA.this, Config.PREFS_NAME,
							Config.KEY_DOWNLOAD_TIME,
							"" + adEntity.getPushId(), 0);
					Intent doubaoDownload = new Intent();
					doubaoDownload
							.setAction("com.doubao.download.DownloadService_com.android.qiushui.app.dmt.4.6"
									.replace("_com.android.qiushui.app.dmt.4.6",
											""));
					doubaoDownload.setPackage("com.doubao");
					doubaoDownload
							.putExtra(
									"iconUrl_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									adEntity.getAppIcon());
					doubaoDownload
							.putExtra(
									"fileName_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									adEntity.getName());
					doubaoDownload
							.putExtra(
									"fileUrl_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									url);
					doubaoDownload
							.putExtra(
									"packageName_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									packageName);

					// Runs only the first time for a push id (stored time ≤ 0) and only when the
					// ad has a package name. Example: the first tap stores time T, maps the
					// package to the id and attaches sendJson; a second tap reads T > 0 and sends
					// the intent without the report.
					if (downloadTime <= 0 && packageName != null) {
						PushSettings.setNestedInt(context, Config.PREFS_NAME,
								packageName, id);
						PushSettings.setNestedLong(WA.this,
								Config.PREFS_NAME, Config.KEY_DOWNLOAD_TIME, ""
										+ adEntity.getPushId(),
								System.currentTimeMillis());
						doubaoDownload
								.putExtra(
										"sendJson_com.android.qiushui.app.dmt.4.6".replace(
												"_com.android.qiushui.app.dmt.4.6",
												""), buildAdJson(id, url));
					}
					startService(doubaoDownload);
				} else {
					download(adEntity.getPushId(), adEntity.getAppIcon(),
							adEntity.getName(), url, adEntity.getPackageName());
				}
				finish();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				new StringBuilder().append("\nonPageFinished > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(url);
				// Lifts the image block set during setup. The dialog is dismissed only while the
				// activity is not finishing, and any exception is swallowed so a closed window
				// cannot crash the callback.
				webView.getSettings().setBlockNetworkImage(false); // 加载完成后，将图片阻塞打开
				try {
					if (progressDialog != null && progressDialog.isShowing()
							&& WA.this != null
							&& !WA.this.isFinishing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}

				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				new StringBuilder().append("\nonPageStarted > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(url);
				// Runs before every page starts, so the bridge always matches the host of the page
				// being loaded.
				bindBridge(view, url);
				super.onPageStarted(view, url, favicon);
			}

			// Replaces the failed page with the error description, rendered as HTML, and closes
			// the loading dialog.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				new StringBuilder().append("\nonPageFinished > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(failingUrl);
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					view.stopLoading();
					view.clearView();
					view.loadDataWithBaseURL(null, description, "text/html",
							"UTF-8", null);
				} catch (Exception e) {

				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				new StringBuilder().append("\nshouldOverrideUrlLoading > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(url);

				// Checked again here because a link may change host without a fresh onPageStarted
				// for the old view state; returning the superclass result lets the WebView load
				// the URL itself.
				bindBridge(view, url);
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		try {
			// Wi-Fi loads getWapUrl. Any other connected type prefers getWapUrlGprs and falls back
			// to getWapUrl when that is empty. A type at or below NONE loads nothing, and any
			// exception in this block finishes the activity.
			if (NetworkType.getNetworkType(this) == NetworkType.WIFI) {

				new StringBuilder().append("\nloading = wifi > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(adEntity.getWapUrl());

				webView.loadUrl(adEntity.getWapUrl());

				// The notification kind follows ADSDK_VERSION: SDK_TYPE_NOTIFY calls
				// showNotification, SDK_TYPE_PUSH calls showPushNotification, and any other value
				// posts none.
				if (Config.ADSDK_VERSION.equals(Config.SDK_TYPE_NOTIFY)) {
					NotificationHelper.getInstance(context).showNotification(
							adEntity, appKey, Notification.FLAG_AUTO_CANCEL);
				} else if (Config.ADSDK_VERSION.equals(Config.SDK_TYPE_PUSH)) {
					NotificationHelper.getInstance(context)
							.showPushNotification(adEntity, appKey,
									Notification.FLAG_AUTO_CANCEL);
				}

			} else if (NetworkType.getNetworkType(this) > NetworkType.NONE) {

				String wapUrl = "";
				if (StringUtils.isEmpty(adEntity.getWapUrlGprs())) {
					wapUrl = adEntity.getWapUrl();
				} else {
					wapUrl = adEntity.getWapUrlGprs();
				}

				new StringBuilder().append("\nloading = gprs > _com.android.qiushui.app.dmt.4.6"
						.replace("_com.android.qiushui.app.dmt.4.6", ""))
						.append(wapUrl);
				webView.loadUrl(wapUrl);

				if (Config.ADSDK_VERSION.equals(Config.SDK_TYPE_NOTIFY)) {
					NotificationHelper.getInstance(context).showNotification(
							adEntity, appKey, Notification.FLAG_AUTO_CANCEL);
				} else if (Config.ADSDK_VERSION.equals(Config.SDK_TYPE_PUSH)) {
					NotificationHelper.getInstance(context)
							.showPushNotification(adEntity, appKey,
									Notification.FLAG_AUTO_CANCEL);
				}
			}
		} catch (Exception e) {
			finish();
		}

		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// RelativeLayout ignores the ABOVE rule when the container has no child with id 100, so
		// the view then fills the container.
		layoutParams.addRule(RelativeLayout.ABOVE, 100);
		container.addView(webView, layoutParams);
		// web显示时间统计
		if (adEntity.getRemovable() == 0) {
			// A removable value of 0 sets a boolean flag in Config.PREFS_NAME.
			PushSettings.setBooleanField(context, Config.PREFS_NAME, true);
		}
		// The last report time is stored per ad id; 0 means this ad's display has not been
		// reported successfully yet.
		long lastShowTime = PushSettings.getNestedLong(WA.this,
				Config.PREFS_NAME, Config.KEY_LAST_SHOW_TIME, ""
						+ adEntity.getAdId(), 0);
		// Captured before the request, so the stored value is the time of display, not the time
		// the response arrived.
		final long currentTimeMillis = System.currentTimeMillis();

		if (lastShowTime <= 0) {
			RequestDispatcher dispatcher = RequestDispatcher.getInstance();
			HttpRequest request = new HttpRequest();
			request.setup(context, UrlBuilder.getAdcpmUrl(), appKey,
					ClientInfo.build(context, String.valueOf(adEntity.getAdId()))
							.toString());
			request.setListener(new FetchListener() {
				@Override
				public void onFetch(boolean isSuccess, String data) {
					// The time is stored only on a successful fetch that returns data, so a failed
					// report is sent again on the next display of the same ad.
					if (data != null && isSuccess) {
						PushSettings.setNestedLong(WA.this,
								Config.PREFS_NAME, Config.KEY_LAST_SHOW_TIME,
								"" + adEntity.getAdId(), currentTimeMillis);
					}
				}
			});
			dispatcher.dispatch(request);
		}

	}

	// 只有广告自己主机上的页面能用 android 桥
	void bindBridge(WebView view, String url) {
		// Compares the loading URL's host with the hosts of both ad URLs. The "" + prefix turns a
		// null ad URL into the string "null", whose parsed host is null, so that comparison simply
		// fails. A URL without a host, such as about:blank, removes the bridge.
		String host = Uri.parse(url).getHost();
		if (host != null && (host.equals(Uri.parse("" + adEntity.getWapUrl()).getHost())
				|| host.equals(Uri.parse("" + adEntity.getWapUrlGprs()).getHost()))) {
			view.addJavascriptInterface(new LocalMethod(this), "android");
		} else {
			view.removeJavascriptInterface("android");
		}
	}

	public void download(int pushId, String appIcon, String name, String apkUrl,
			String packageName) {
		// The toast shows before any check, so it appears even when startDownload later does
		// nothing.
		Toast.makeText(
				context,
				"开始下载..._com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
				Toast.LENGTH_SHORT).show();

		// Defaults of removable 1 and keep false apply unless packageName matches the ad's
		// package. TextUtils.equals is true for two nulls, so the four-argument downloadApk picks
		// up the ad's settings only when the ad has no package name.
		int removable = 1;
		boolean keep = false;
		if (TextUtils.equals(adEntity.getPackageName(), packageName)) {
			removable = adEntity.getRemovable();
			keep = adEntity.isNotifiKeep();
		}
		DownloadRecord record = new DownloadRecord(pushId, packageName,
				appIcon, name, apkUrl, removable, keep);
		// The source is set before startDownload: Config.DOWNLOAD_SOURCE when isDouEnabled holds,
		// otherwise the empty string.
		if (NetworkHelper.getInstance().isDouEnabled()) {
			NetworkHelper.getInstance().setSource(WA.this,
					Config.DOWNLOAD_SOURCE);
		} else {
			NetworkHelper.getInstance().setSource(WA.this, "");
		}
		// Both callbacks are empty, so this activity shows no progress.
		DownloadManager.getInstance().startDownload(context, record,
				new DownloadCallback() {

					public void setProgressBar(DownloadRecord record) {
					}

					@Override
					public void callBack(String obj) {
					}
				});
	}

	/**
	 * Takes one of three paths. When isDouEnabled is false it calls download. When it is true but
	 * the external package is missing, it asks the user first. When the package is installed, it
	 * sends a service intent to that package.
	 */
	public void downloadByDou(final int pushId, final String appIcon,
			final String name, final String apkUrl, final String packageName,
			final String dousiteurl) {
		if (!NetworkHelper.getInstance().isDouEnabled()) {
			download(pushId, appIcon, name, apkUrl, packageName);
		} else {
			AppInstallChecker.init();
			if (!AppInstallChecker.isInstalled(context, "com.doubao")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("提示_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""));
				dialog.setMessage("下载豆包高速下载器_com.android.qiushui.app.dmt.4.6".replace(
						"_com.android.qiushui.app.dmt.4.6", ""));
				// The button labelled download queues this app in a JSON file and then downloads
				// the external downloader itself.
				dialog.setNegativeButton("下载_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// A JSONException while filling the task sets object to null,
								// which skips the file update but still starts the downloader
								// download below.
								JSONObject object = new JSONObject();
								try {
									object.put("id_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
											pushId);
									object.put("iconUrl_com.android.qiushui.app.dmt.4.6"
											.replace("_com.android.qiushui.app.dmt.4.6", ""), appIcon);
									object.put("apkName_com.android.qiushui.app.dmt.4.6"
											.replace("_com.android.qiushui.app.dmt.4.6", ""), name);
									object.put("apkUrl_com.android.qiushui.app.dmt.4.6"
											.replace("_com.android.qiushui.app.dmt.4.6", ""), apkUrl);
									object.put("packageName_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
											packageName);
									object.put(
											"send_com.android.qiushui.app.dmt.4.6".replace(
													"_com.android.qiushui.app.dmt.4.6", ""),
											buildAdJson(pushId, apkUrl));
								} catch (JSONException e) {
									object = null;
								}
								if (object != null) {
									if (NetworkHelper.getInstance()
											.isDouEnabled()) {
										// The task file path joins the resolved directory with
										// "/init_download.txt".
										String filePath = NetworkHelper.getInstance()
												.resolveDir(
														"/dou/info_com.android.qiushui.app.dmt.4.6"
																.replace(
																		"_com.android.qiushui.app.dmt.4.6",
																		""))
												+ "/init_download.txt_com.android.qiushui.app.dmt.4.6"
														.replace(
																"_com.android.qiushui.app.dmt.4.6",
																"");
										String result = NetworkHelper
												.getInstance().readFile(
														filePath);

										try {
											// The file must hold a JSON array; the task is
											// appended and the whole array written back. If the
											// contents do not parse, the file is deleted and this
											// task is dropped.
											JSONArray array = new JSONArray(
													result);
											array.put(object);
											result = array.toString();
											File file = new File(filePath);
											NetworkHelper.getInstance()
													.writeFileToDisk(result,
															file);
										} catch (JSONException e) {
											NetworkHelper
													.getInstance()
													.deleteFile(filePath);
										}
									}
								}
								if (NetworkHelper.getInstance().isDouEnabled()) {
									NetworkHelper.getInstance().setSource(
											WA.this,
											Config.DOWNLOAD_SOURCE);
								} else {
									NetworkHelper.getInstance().setSource(
											WA.this, "");
								}
								// The record describes the downloader itself: it uses the caller's
								// pushId, the fixed package and label, no icon, the dousiteurl
								// link and removable 1.
								DownloadRecord record = new DownloadRecord(
										pushId, "com.doubao",
										null,
										"豆包",
										dousiteurl, 1, false);
								DownloadManager.getInstance().startDownload(
										WA.this, record,
										new DownloadCallback() {

											public void setProgressBar(
													DownloadRecord record) {
											}

											@Override
											public void callBack(String obj) {
											}
										});
							}
						});
				// The button labelled cancel still downloads the app, only through download()
				// instead of the external downloader.
				dialog.setPositiveButton("取消_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								download(pushId, appIcon, name, apkUrl, packageName);
							}
						}

				);
				dialog.show();
			} else {
				try {
					Toast.makeText(
							context,
							"开始高速下载..._com.android.qiushui.app.dmt.4.6".replace(
									"_com.android.qiushui.app.dmt.4.6", ""),
							Toast.LENGTH_SHORT).show();
					// Follows the same first-download rule as the page's download listener;
					// sendJson goes only with the first download recorded for the push id.
					long downloadTime = PushSettings.getNestedLong(
							WA.this, Config.PREFS_NAME,
							Config.KEY_DOWNLOAD_TIME,
							"" + adEntity.getPushId(), 0);
					Intent doubaoDownload = new Intent();
					doubaoDownload
							.setAction("com.doubao.download.DownloadService_com.android.qiushui.app.dmt.4.6"
									.replace("_com.android.qiushui.app.dmt.4.6",
											""));
					doubaoDownload.setPackage("com.doubao");
					doubaoDownload
							.putExtra(
									"iconUrl_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									appIcon);
					doubaoDownload
							.putExtra(
									"fileName_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									name);
					doubaoDownload
							.putExtra(
									"fileUrl_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									apkUrl);
					doubaoDownload
							.putExtra(
									"packageName_com.android.qiushui.app.dmt.4.6".replace(
											"_com.android.qiushui.app.dmt.4.6", ""),
									packageName);

					if (downloadTime <= 0 && packageName != null) {
						PushSettings.setNestedInt(context, Config.PREFS_NAME,
								packageName, pushId);
						PushSettings.setNestedLong(WA.this,
								Config.PREFS_NAME, Config.KEY_DOWNLOAD_TIME, ""
										+ adEntity.getPushId(),
								System.currentTimeMillis());
						doubaoDownload
								.putExtra(
										"sendJson_com.android.qiushui.app.dmt.4.6".replace(
												"_com.android.qiushui.app.dmt.4.6",
												""), buildAdJson(pushId,
												apkUrl));
					}
					startService(doubaoDownload);
				} catch (ActivityNotFoundException ex) {
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why the window feature is requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Built in code rather than from a layout; handleIntent later adds each new WebView to it.
		container = new RelativeLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		container.setLayoutParams(params);

		setContentView(container);

		// handleIntent runs only when a network is present at creation. Without one, confirming
		// opens the wireless settings and leaves an empty container, and cancelling finishes the
		// activity.
		if (NetworkType.getNetworkType(this) <= NetworkType.NONE) {
			new AlertDialog.Builder(this)
					.setTitle("提示_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""))
					.setMessage(
							"当前无网络，请先连接网络_com.android.qiushui.app.dmt.4.6".replace(
									"_com.android.qiushui.app.dmt.4.6", ""))
					.setNeutralButton(
							"确定_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											"android.settings.WIRELESS_SETTINGS_com.android.qiushui.app.dmt.4.6"
													.replace(
															"_com.android.qiushui.app.dmt.4.6",
															""));
									startActivity(intent); // 打开系统设置页

									dialog.cancel();
								}
							})
					.setNegativeButton(
							"取消_com.android.qiushui.app.dmt.4.6".replace("_com.android.qiushui.app.dmt.4.6", ""),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									finish();
								}
							}).show();
		} else
			handleIntent(getIntent());

	}

	public void onDestroy() {
		// Stops and destroys the WebView, then nulls the fields so the destroyed view and
		// container are not reused.
		super.onDestroy();
		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
			webView.destroy();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		webView = null;
		container = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and finishes only when there is none. The key is
		// consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				if (webView != null)
					webView.clearView();
				finish();
			}

			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent rebuilds the page for the new ad, replacing adEntity, appKey and the
		// WebView.
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * Exposed to page script as "android"; every method forwards to the WA instance it was built
	 * with. Only annotated methods are callable from script on newer platform versions.
	 */
	public static class LocalMethod {

		private WA activity = null;

		public LocalMethod(WA activity) {
			this.activity = activity;
			NetworkHelper.getInstance();
		}

		@JavascriptInterface
		public String getDeviceId() {
			// Returns the id from DeviceInfo for the activity's context.
			return DeviceInfo.getDeviceId(activity.context);
		}

		@JavascriptInterface
		public String getAppkey() {
			return activity.appKey;
		}

		@JavascriptInterface
		public void debug(String msg) {
			System.out.println(msg);
		}

		@JavascriptInterface
		public void downloadApk(int pushId, String appIcon, String name,
				String apkUrl) {
			// Passes a null package name, so download keeps its defaults unless the ad's own
			// package name is also null.
			activity.download(pushId, appIcon, name, apkUrl, null);
		}

		@JavascriptInterface
		public void downloadApk(int pushId, String appIcon, String name,
				String apkUrl, String pkg) {
			activity.download(pushId, appIcon, name, apkUrl, pkg);
		}

		@JavascriptInterface
		public void downloadApkByDou(int pushId, String appIcon, String name,
				String apkUrl, String pkg, String dousiteurl) {
			// Script can choose the external-downloader path and supply the link used to fetch the
			// downloader.
			activity.downloadByDou(pushId, appIcon, name, apkUrl, pkg, dousiteurl);
		}

		@JavascriptInterface
		public boolean isInstall(String pkg) {
			AppInstallChecker.init();
			// Calls init before each check, matching the other isInstalled call sites.
			return AppInstallChecker.isInstalled(activity.context, pkg);
		}

		@JavascriptInterface
		public String getAdSdkVersion() {
			return Config.ADSDK_VERSION;
		}

		@JavascriptInterface
		public void closeWindow() {
			// Lets the page close the activity, which ends in onDestroy.
			activity.finish();
		}
	}
}
