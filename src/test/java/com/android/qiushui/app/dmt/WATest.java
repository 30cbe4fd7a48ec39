/*
 * Checks WA under Robolectric by starting it with an intent that carries a serialized AdInfo under
 * "adentity" and the key under "appkey". The StubServer serves /game.apk and /doubao.apk with
 * distinct bodies and records every request. Each test first sets the network through
 * Host.network. It then reads the WebView shadow (loaded URL, download listener, the JavaScript
 * interface "android", its clients), along with notifications, started activities and services,
 * and files under the external dou/ folder. File and /adcpm results arrive after start returns, so
 * those checks go through Host.until.
 */
package com.android.qiushui.app.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.android.qiushui.app.Host;
import com.android.qiushui.app.dmt.config.Config;
import com.android.qiushui.app.dmt.model.AdInfo;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WATest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer stub;
	/**
	 * The Robolectric application whose shadow holds notifications, installed packages, settings
	 * and started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		stub = new StubServer(folder.getRoot(), 0);
		System.setProperty("qiushui.server", stub.url(""));
		Host.network(ConnectivityManager.TYPE_WIFI, 0);
		// The bodies "apk" and "doubao" tell which download landed in a file.
		stub.serve("/game.apk", "apk".getBytes());
		stub.serve("/doubao.apk", "doubao".getBytes());
	}

	@After
	public void tearDown() {
		stub.stop();
	}

	/**
	 * Ad 7 with push id 70, package com.game and a wapurl; a non-null path also sets wapurlgprs,
	 * and null leaves it out, which the mobile test needs for its fallback case.
	 */
	private AdInfo ad(String gprs) throws Exception {
		JSONObject json = new JSONObject().put("adid", 7).put("pushid", 70).put("name", "游戏")
				.put("packagename", "com.game").put("wapurl", stub.url("/page.html"));
		return AdInfo.parse(gprs == null ? json : json.put("wapurlgprs", stub.url(gprs)));
	}

	private WA start(AdInfo ad) {
		// Each call builds and sets up a new WA instance.
		Intent intent = new Intent(app, WA.class).putExtra("adentity", ad).putExtra("appkey", "appkey-12345");
		return Robolectric.buildActivity(WA.class, intent).setup().get();
	}

	private int requests(String path) {
		int count = 0;
		for (StubServer.Request request : stub.requests()) {
			count += request.path.equals(path) ? 1 : 0;
		}
		return count;
	}

	private static File external(String path) {
		// Download checks look under Robolectric's external storage directory, in dou/apk and
		// dou/info.
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	private static void installDoubao() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.doubao";
		// Registering a PackageInfo with the shadow package manager makes com.doubao count as
		// installed, both for isInstall and for the download choice.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void onWifiTheWapUrlLoadsWithANotificationAndTheBackKeyCloses() throws Exception {
		// On Wi-Fi the wapurl loads even though a gprs URL is set, and a ProgressDialog is the
		// latest dialog.
		WA wa = start(ad("/gprs.html"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(stub.url("/page.html"), shadowOf(wa.webView).getLastLoadedUrl());

		// The first notification must have FLAG_AUTO_CANCEL, which is checked by masking flags,
		// and its content intent must reopen WA with ad id 7 and the same app key.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(
				android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WA.class.getName(), tap.getComponent().getClassName());
		assertEquals(7, ((AdInfo) tap.getSerializableExtra("adentity")).getAdId());
		assertEquals("appkey-12345", tap.getStringExtra("appkey"));

		// The back key is consumed, returning true, and the activity finishes.
		assertTrue(wa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(wa.isFinishing());
	}

	@Test
	public void onAMobileNetworkTheGprsUrlLoadsElseTheWapUrl() throws Exception {
		// On LTE the wapurlgprs URL loads when it is present; an ad without it loads the wapurl.
		Host.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(stub.url("/gprs.html"), shadowOf(start(ad("/gprs.html")).webView).getLastLoadedUrl());
		assertEquals(stub.url("/page.html"), shadowOf(start(ad(null)).webView).getLastLoadedUrl());
	}

	@Test
	public void theFirstShowIsReportedUntilTheServerTakesIt() throws Exception {
		// /adcpm is not served yet, so the report gets 404; after it is sent and the main looper
		// idles, the stored last show time for "7" stays 0, and the body sends adid as the string
		// "7".
		start(ad(null));
		Host.until(() -> requests("/adcpm") == 1);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stub.requests().get(0).body.contains("\"adid\":\"7\""));
		assertEquals(0, PushSettings.getNestedLong(app, Config.PREFS_NAME, Config.KEY_LAST_SHOW_TIME, "7", 0));

		// Once /adcpm answers {}, the second start stores a last show time above 0; the third
		// start sends no report, so there are two /adcpm requests in all.
		stub.serve("/adcpm", "{}".getBytes());
		start(ad(null));
		Host.until(() -> PushSettings.getNestedLong(app, Config.PREFS_NAME, Config.KEY_LAST_SHOW_TIME, "7", 0) > 0);
		start(ad(null));
		Thread.sleep(200);
		assertEquals(2, requests("/adcpm"));
	}

	@Test
	public void withNoNetworkADialogOffersTheSettingsOrCancel() throws Exception {
		// With network type -1 no webView is made and an alert is shown; its neutral button starts
		// the wireless settings action.
		Host.network(-1, 0);
		WA wa = start(ad(null));
		assertNull(wa.webView);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(wa).getNextStartedActivity().getAction());

		wa = start(ad(null));
		// The negative button finishes WA instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wa.isFinishing());
	}

	@Test
	public void aPageDownloadGoesToDownloadManagerWithoutDoubao() throws Exception {
		WA wa = start(ad(null));
		// With com.doubao not installed, a page download finishes WA, writes dou/apk/com.game.apk
		// and starts an ACTION_VIEW activity on that path, with no service started.
		shadowOf(wa.webView).getDownloadListener().onDownloadStart(stub.url("/game.apk"), "", "", "", 3);
		assertTrue(wa.isFinishing());
		File apk = external("dou/apk/com.game.apk");
		Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertNull(shadowOf(app).getNextStartedService());

		// Ad 8 has no packagename, so its file is named after push id 71.
		wa = start(AdInfo.parse(new JSONObject().put("adid", 8).put("pushid", 71).put("wapurl", stub.url("/page.html"))));
		shadowOf(wa.webView).getDownloadListener().onDownloadStart(stub.url("/game.apk"), "", "", "", 3);
		Host.until(external("dou/apk/71.apk")::exists);
	}

	@Test
	public void aPageDownloadGoesToDoubaoWhenInstalledAndEnabledWithTheAdJsonOnce() throws Exception {
		// Mounted storage plus the installed package send the download as a service intent to
		// com.doubao, and no APK is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		installDoubao();
		// The first download carries five extras, one a JSON string holding the app key; the
		// second carries four and no such JSON, so the ad JSON goes along once.
		for (int extras : new int[] { 5, 4 }) {
			WA wa = start(ad(null));
			shadowOf(wa.webView).getDownloadListener().onDownloadStart(stub.url("/game.apk"), "", "", "", 3);
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals("com.doubao", service.getPackage());
			Bundle bundle = service.getExtras();
			assertEquals(extras, bundle.size());
			boolean json = false;
			for (String key : bundle.keySet()) {
				String value = bundle.getString(key);
				json |= value != null && value.startsWith("{") && value.contains("appkey-12345");
			}
			assertEquals(extras == 5, json);
		}
		// The sleep gives time for any direct download to appear, and none must.
		Thread.sleep(200);
		assertFalse(external("dou/apk/com.game.apk").exists());
	}

	@Test
	public void theBridgeAnswersAndDownloads() throws Exception {
		// ANDROID_ID is given a known value for getDeviceId to return.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		WA wa = start(ad(null));
		// The bridge is the object registered on the WebView under the name "android".
		WA.LocalMethod bridge = (WA.LocalMethod) shadowOf(wa.webView).getJavascriptInterface("android");
		assertEquals("device-1", bridge.getDeviceId());
		assertEquals("appkey-12345", bridge.getAppkey());
		assertEquals(Config.ADSDK_VERSION, bridge.getAdSdkVersion());
		assertFalse(bridge.isInstall("com.doubao"));
		installDoubao();
		assertTrue(bridge.isInstall("com.doubao"));
		bridge.debug("page says hello");

		// Without a package name the APK is saved under the push id as 70.apk; with com.game it is
		// saved as com.game.apk.
		bridge.downloadApk(70, null, "游戏", stub.url("/game.apk"));
		Host.until(external("dou/apk/70.apk")::exists);
		bridge.downloadApk(70, null, "游戏", stub.url("/game.apk"), "com.game");
		Host.until(external("dou/apk/com.game.apk")::exists);

		WebViewClient client = shadowOf(wa.webView).getWebViewClient();
		// Overriding a URL on another host removes the "android" interface, and onPageStarted for
		// a stub URL adds it back.
		client.shouldOverrideUrlLoading(wa.webView, "http://elsewhere.example/");
		assertNull(shadowOf(wa.webView).getJavascriptInterface("android"));
		client.onPageStarted(wa.webView, stub.url("/next.html"), null);
		assertNotNull(shadowOf(wa.webView).getJavascriptInterface("android"));

		// closeWindow finishes the activity.
		bridge.closeWindow();
		assertTrue(wa.isFinishing());
	}

	@Test
	public void downloadApkByDouOffersDoubaoOrADirectDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WA wa = start(ad(null));
		WA.LocalMethod bridge = (WA.LocalMethod) shadowOf(wa.webView).getJavascriptInterface("android");

		// The negative button writes a one-entry JSON array holding com.game to
		// dou/info/init_download.txt and fetches the last URL as com.doubao.apk, but not the game
		// APK.
		bridge.downloadApkByDou(70, null, "游戏", stub.url("/game.apk"), "com.game", stub.url("/doubao.apk"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray queue = new JSONArray(new String(Files.readAllBytes(external("dou/info/init_download.txt").toPath())));
		assertEquals(1, queue.length());
		assertTrue(queue.toString().contains("com.game"));
		File doubao = external("dou/apk/com.doubao.apk");
		Host.until(doubao::exists);
		assertEquals("doubao", new String(Files.readAllBytes(doubao.toPath())));
		assertFalse(external("dou/apk/com.game.apk").exists());

		bridge.downloadApkByDou(70, null, "游戏", stub.url("/game.apk"), "com.game", stub.url("/doubao.apk"));
		// The positive button downloads the game APK directly as com.game.apk.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.until(external("dou/apk/com.game.apk")::exists);
	}
}
