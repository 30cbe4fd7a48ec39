/*
 * Drives the cover ad flow under Robolectric against a local StubServer. The StubServer answers
 * each path with the bytes served there, answers 404 where nothing is served, and records every
 * request. setUp points the qiushui.server property at the stub, builds an Activity, sets Wi-Fi
 * through Host.network, and serves a two-ad list in which only the first picture exists. Each test
 * calls CoverAdComponent.init or showAd on that activity, then reads the recorded list POSTs and
 * the latest shadow dialog. tearDown calls destory, because the component returned by getInstance
 * would otherwise carry into the next test.
 */
package com.android.qiushui.app.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.FrameLayout;

import com.android.qiushui.app.Host;
import com.android.qiushui.app.dmc.config.AppConfig;
import com.android.qiushui.app.dmc.model.AdInfo;

import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoverAdComponentTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer stub;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		stub = new StubServer(folder.getRoot(), 0);
		System.setProperty("qiushui.server", stub.url(""));
		game = Robolectric.buildActivity(Activity.class).setup().get();
		Host.network(ConnectivityManager.TYPE_WIFI, 0);
		// Both ads expire after 60; /p2.png is never served, so the stub answers 404 for the
		// second picture.
		serveList("[" + ad(1, "com.a", "/p1.png") + "," + ad(2, "com.b", "/p2.png") + "]", 60);
		stub.serve("/p1.png", new byte[] { 1 });
	}

	@After
	public void tearDown() {
		CoverAdComponent.destory(game);
		stub.stop();
	}

	/**
	 * Builds one ad object for the list JSON, with picture and page URLs on the stub; id 2, for
	 * example, gets wapurl .../page2.html, which the dialog test later expects to be loaded.
	 */
	private String ad(int id, String pkg, String picture) {
		return "{\"adid\":" + id + ",\"packagename\":\"" + pkg + "\",\"picurl\":\"" + stub.url(picture)
				+ "\",\"wapurl\":\"" + stub.url("/page" + id + ".html") + "\"}";
	}

	private void serveList(String ads, int expire) throws Exception {
		// serve writes a file, so a later serveList call replaces the earlier answer at
		// /cover/list.
		stub.serve("/cover/list", ("{\"ads\":" + ads + ",\"expire\":" + expire + ",\"index\":0}").getBytes());
	}

	private int listRequests() {
		int count = 0;
		for (StubServer.Request request : stub.requests()) {
			// Only POSTs to /cover/list count, because the stub records every request, picture
			// fetches included.
			if (request.path.equals("/cover/list") && request.method.equals("POST")) {
				count++;
			}
		}
		return count;
	}

	private static boolean dialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Right after init, showAd answers 2 and the dialog appears only afterwards, so this waits on
	 * dialogShowing before taking the dialog.
	 */
	private CoverDialog showFirstAd() throws Exception {
		CoverAdComponent.init(game, "appkey-12345");
		assertEquals(2, CoverAdComponent.showAd(game));
		Host.until(CoverAdComponentTest::dialogShowing);
		return (CoverDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void initRefusesANullContextOrAShortKeyAndKeepsOneComponent() {
		// A null context throws, and so does a key of seven characters padded with spaces; a
		// second init returns the first component and keeps the first key.
		try {
			CoverAdComponent.init(null, "appkey-12345");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			CoverAdComponent.init(game, "  1234567  ");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		CoverAdComponent component = CoverAdComponent.init(game, "appkey-12345");
		assertSame(component, CoverAdComponent.init(game, "other-key-123"));
		assertEquals("appkey-12345", component.getAppKey());
	}

	@Test
	public void showAdLoadsTheListThenShowsAndReusesItUntilItExpires() throws Exception {
		// Before any init, showAd answers 1.
		assertEquals(1, CoverAdComponent.showAd(game));
		showFirstAd();
		// Loading and showing took exactly one list POST, and its body carries
		// AppConfig.coverAdType as the type.
		assertEquals(1, listRequests());
		assertTrue(stub.requests().get(0).body.contains("\"type\":" + AppConfig.coverAdType));

		// The list has not expired, so showAd answers 0; the sleep gives any stray refetch time to
		// arrive, and the count still being 1 shows none was made.
		assertEquals(0, CoverAdComponent.showAd(game));
		Thread.sleep(200);
		assertEquals(1, listRequests());

		// With expireTime one millisecond in the past, showAd still answers 0 but also starts a
		// second list POST.
		CoverAdComponent.getInstance().expireTime = new Date(new Date().getTime() - 1);
		assertEquals(0, CoverAdComponent.showAd(game));
		Host.until(() -> listRequests() == 2);
	}

	@Test
	public void showAdAnswersFourWhenTheAdCannotShow() throws Exception {
		CoverAdComponent component = CoverAdComponent.init(game, "appkey-12345");
		// The only ad has just an adid, so it has no picture URL; expireTime a minute ahead keeps
		// the list current, and showAd answers 4 with no dialog.
		component.ads = CoverAdComponent.parseAds(new JSONArray("[{\"adid\":3}]"));
		component.expireTime = new Date(new Date().getTime() + 60000);
		assertEquals(4, CoverAdComponent.showAd(game));
		assertFalse(dialogShowing());
	}

	@Test
	public void aDeferredShowHappensOnlyWithinTenSeconds() throws Exception {
		CoverAdComponent component = CoverAdComponent.init(game, "appkey-12345");
		String answer = "{\"ads\":[" + ad(1, "com.a", "/p1.png") + "],\"expire\":60}";
		// showAd is called with network type -1 and answers 2; the list is then handed to the
		// callback directly, right after that show, and the dialog appears.
		Host.network(-1, 0);
		assertEquals(2, CoverAdComponent.showAd(game));
		Host.network(ConnectivityManager.TYPE_WIFI, 0);
		new AdListCallback(component).onFetch(true, answer);
		assertTrue(dialogShowing());
		ShadowDialog.getLatestDialog().dismiss();

		Host.network(-1, 0);
		assertEquals(2, CoverAdComponent.showAd(game));
		Host.network(ConnectivityManager.TYPE_WIFI, 0);
		// lastShowTime is private, so reflection moves it 10500 ms back, just past ten seconds;
		// the same hand-fed list then shows no dialog.
		Field lastShowTime = CoverAdComponent.class.getDeclaredField("lastShowTime");
		lastShowTime.setAccessible(true);
		lastShowTime.setLong(component, new Date().getTime() - 10500);
		new AdListCallback(component).onFetch(true, answer);
		assertFalse(dialogShowing());
	}

	@Test
	public void parseAdsKeepsPositiveIdsAndGivesNullOnAnyError() throws Exception {
		// Ids 0 and -1 are dropped and 5 is kept, giving size 1; an entry without adid, a
		// non-object entry or a null array makes the whole result null.
		assertEquals(1, CoverAdComponent.parseAds(new JSONArray("[{\"adid\":0},{\"adid\":-1},{\"adid\":5}]")).size());
		assertNull(CoverAdComponent.parseAds(new JSONArray("[{\"adid\":5},{\"name\":\"x\"}]")));
		assertNull(CoverAdComponent.parseAds(new JSONArray("[{\"adid\":5},7]")));
		assertNull(CoverAdComponent.parseAds(null));
	}

	@Test
	public void theDialogRefreshesOpensThePageAndCloses() throws Exception {
		CoverDialog dialog = showFirstAd();
		// The picture view gets a drawable once /p1.png has been fetched.
		Host.until(() -> dialog.picture.getDrawable() != null);

		// Running the refresh task directly moves index from 0 to 1, so the dialog now holds ad 2.
		new RefreshTimerTask(dialog).run();
		Host.until(() -> CoverAdComponent.getInstance().index == 1);
		assertEquals(2, dialog.getAd().getAdId());

		// Clicking the picture dismisses the dialog and starts an intent for WA; building WA from
		// that intent shows ad 2's /page2.html as the loaded URL.
		dialog.picture.performClick();
		assertFalse(dialog.isShowing());
		Intent page = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(WA.class.getName(), page.getComponent().getClassName());
		WA wa = Robolectric.buildActivity(WA.class, page).setup().get();
		assertEquals(stub.url("/page2.html"), shadowOf(wa.webView).getLastLoadedUrl());
		// At progress 40 the title ends in 40%, and at 100 it is empty.
		shadowOf(wa.webView).getWebChromeClient().onProgressChanged(wa.webView, 40);
		assertTrue(wa.getTitle().toString().endsWith("40%"));
		shadowOf(wa.webView).getWebChromeClient().onProgressChanged(wa.webView, 100);
		assertEquals("", wa.getTitle().toString());

		// A new show answers 0 and makes a new dialog; the second child of the picture's parent
		// frame closes it when clicked.
		assertEquals(0, CoverAdComponent.showAd(game));
		CoverDialog second = (CoverDialog) ShadowDialog.getLatestDialog();
		assertNotSame(dialog, second);
		((FrameLayout) second.picture.getParent()).getChildAt(1).performClick();
		assertFalse(second.isShowing());
	}

	@Test
	public void showAtScreenOnIsKeptAndShowsTheAdWhenTheUserUnlocks() throws Exception {
		CoverAdComponent.init(game, "appkey-12345");
		// The flag must outlive destory: the static field is cleared by hand, yet a fresh init
		// sets it back to true, and a USER_PRESENT broadcast then leads to a shown dialog.
		CoverAdComponent.setShowAtScreenOn(true);
		CoverAdComponent.destory(game);
		AdComponent.showAtScreenOn = false;

		CoverAdComponent.init(game, "appkey-12345");
		assertTrue(AdComponent.showAtScreenOn);
		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.until(CoverAdComponentTest::dialogShowing);
	}

	@Test
	public void closeShutsTheDialogDestoryReleasesAndInstallsRemoveAds() throws Exception {
		CoverDialog dialog = showFirstAd();
		CoverAdComponent component = CoverAdComponent.getInstance();
		// A PACKAGE_ADDED broadcast for com.a takes that ad out of the list, leaving only the
		// com.b ad.
		game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
		Host.until(() -> component.ads.size() == 1);
		assertEquals("com.b", ((AdInfo) component.ads.get(0)).getAppPackage());

		// close shuts the shown dialog; after destory, getInstance is null and init builds a
		// different component.
		CoverAdComponent.close(game);
		Host.until(() -> !dialog.isShowing());

		CoverAdComponent.destory(game);
		assertNull(CoverAdComponent.getInstance());
		assertNotNull(CoverAdComponent.init(game, "appkey-12345"));
		assertNotSame(component, CoverAdComponent.getInstance());
	}
}
