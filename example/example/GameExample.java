package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.qiushui.app.Host;
import com.android.qiushui.app.cover.CoverAdComponent;
import com.android.qiushui.app.dmt.WA;
import com.android.qiushui.app.dmt.model.AdInfo;
import com.android.qiushui.app.free.ad.ADInfo;
import com.android.qiushui.app.free.ad.ADUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** Plays the game's part against the stub in stubs/: free ad files, the cover ad, the web ad page. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private StubServer stub;

	private void serve(String path, String text) throws Exception {
		stub.serve(path, text.getBytes("UTF-8"));
	}

	private static String request(StubServer stub, String path) {
		String found = null;
		for (StubServer.Request request : stub.requests()) {
			found = request.path.equals(path) ? request.method + " " + path + " " + request.body : found;
		}
		return found;
	}

	private static WebView webViewOf(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		Object view = content.getChildAt(0);
		return (WebView) (view instanceof WebView ? view : ((ViewGroup) view).getChildAt(0));
	}

	@Test
	public void play() throws Exception {
		stub = new StubServer(Files.createTempDirectory("stub").toFile(), 0);
		System.setProperty("qiushui.server", stub.url(""));
		Host.network(ConnectivityManager.TYPE_WIFI, 0);
		Application app = RuntimeEnvironment.getApplication();

		// 免费广告文件
		for (int i = 0; i < ADUtil.AD_NUMBER; i++) {
			serve("/advert-" + i + "/advert.xml", "game" + i + "#a free game#http://games/" + i);
			serve("/advert-" + i + "/advert.png", "icon" + i);
			ADUtil.AD_INFO_URL[i] = stub.url("/advert-" + i + "/advert.xml");
			ADUtil.AD_TITLE_ICON_URL[i] = stub.url("/advert-" + i + "/advert.png");
		}
		System.out.println("ifShowAD: " + ADUtil.ifShowAD(app));
		ADUtil.downBackADFile();
		File ext = Environment.getExternalStorageDirectory();
		String[] saved = { "qiushui/xml/infoone.xml", "qiushui/xml/infotwo.xml", "qiushui/icon/iconone.png",
				"qiushui/icon/icontwo.png" };
		Host.until(() -> {
			for (String path : saved) {
				if (new File(ext, path).length() < 5) {
					return false;
				}
			}
			return true;
		});
		System.out.println("downBackADFile saved: " + String.join(", ", saved));
		for (ADInfo ad : ADUtil.getBackADList()) {
			System.out.println("getBackADList: " + ad.getAd_name() + " | " + ad.getAd_desc() + " | " + ad.getAd_url());
		}

		// 插屏广告
		serve("/cover/list", "{\"expire\":60,\"index\":0,\"ads\":[{\"adid\":1,\"packagename\":\"com.game.one\","
				+ "\"picurl\":\"" + stub.url("/cover1.png") + "\",\"wapurl\":\"" + stub.url("/cover1.html") + "\"}]}");
		serve("/cover1.png", "picture");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			CoverAdComponent.init(game, "short");
		} catch (IllegalArgumentException e) {
			System.out.println("init with a short key: refused");
		}
		System.out.println("init: " + CoverAdComponent.init(game, "example-appkey"));
		System.out.println("showAd: " + CoverAdComponent.showAd(game));
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("list requested: " + request(stub, "/cover/list"));
		System.out.println("shown: " + dialog.getClass().getSimpleName() + "; showAd again: " + CoverAdComponent.showAd(game));
		ViewGroup cover = dialog.findViewById(android.R.id.content);
		((ViewGroup) cover.getChildAt(0)).getChildAt(0).performClick();
		Activity page = Robolectric.buildActivity(com.android.qiushui.app.cover.WA.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		System.out.println("cover page loaded: " + shadowOf(webViewOf(page)).getLastLoadedUrl());
		CoverAdComponent.destory(game);

		// 网页广告
		serve("/adcpm", "{}");
		serve("/game.apk", "apk bytes");
		AdInfo ad = AdInfo.parse(new JSONObject("{\"adid\":9,\"pushid\":90,\"name\":\"Game\","
				+ "\"packagename\":\"com.game.two\",\"wapurl\":\"" + stub.url("/ad9.html") + "\"}"));
		WA wa = Robolectric.buildActivity(WA.class,
				new Intent(app, WA.class).putExtra("adentity", ad).putExtra("appkey", "example-appkey")).setup().get();
		WebView web = webViewOf(wa);
		System.out.println("web ad page loaded: " + shadowOf(web).getLastLoadedUrl());
		System.out.println("notifications: " + shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
		Host.until(() -> request(stub, "/adcpm") != null);
		System.out.println("show reported: " + request(stub, "/adcpm"));
		shadowOf(web).getDownloadListener().onDownloadStart(stub.url("/game.apk"), "", "", "", 9);
		Host.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		System.out.println("downloaded, offered to the installer: " + shadowOf(app).getNextStartedActivity().getData());
		stub.stop();
	}
}
