/*
 * Exercises the static ADUtil helpers under Robolectric. These cover downloading ad info and icon
 * files into external storage under qiushui/, reading the info files back as ADInfo, and decoding
 * info text by charset. They also cover loading a Bitmap over HTTP and the network checks ifShowAD
 * and isConnecting. Each test gets its own StubServer on a free port, and the download test points
 * ADUtil's static URL arrays at it. Files appear on disk after the call returns, so they are
 * checked through Host.until.
 */
package com.android.qiushui.app.free.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.android.qiushui.app.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ADUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer stub;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        stub = new StubServer(folder.getRoot(), 0);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Encodes a black RGB image of the given size as PNG bytes through a temporary file, for
     * getBitMap to decode.
     */
    private static byte[] png(int width, int height) throws Exception {
        File file = File.createTempFile("picture", ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void downBackADFileSavesTwoDifferentAdsWithTheirIcons() throws Exception {
        // Each of the AD_NUMBER slots gets a GBK info line name#desc#url and an icon on the stub,
        // and the static arrays are pointed at them.
        for (int i = 0; i < ADUtil.AD_NUMBER; i++) {
            stub.serve("/advert-" + i + "/advert.xml", ("ad" + i + "#desc#http://ad/" + i).getBytes("GBK"));
            stub.serve("/advert-" + i + "/advert.png", ("icon" + i).getBytes());
            ADUtil.AD_INFO_URL[i] = stub.url("/advert-" + i + "/advert.xml");
            ADUtil.AD_TITLE_ICON_URL[i] = stub.url("/advert-" + i + "/advert.png");
        }
        ADUtil.downBackADFile();

        // A file shorter than five bytes counts as not yet written; the shortest served body,
        // "icon0", is exactly five.
        File[] files = { external("qiushui/xml/infoone.xml"), external("qiushui/xml/infotwo.xml"),
                external("qiushui/icon/iconone.png"), external("qiushui/icon/icontwo.png") };
        Host.until(() -> {
            for (File file : files) {
                if (file.length() < 5) {
                    return false;
                }
            }
            return true;
        });
        // The two info files must hold different ads; for "ad1#desc#..." the substring from 2 to
        // '#' is "1", so iconone.png must hold "icon1".
        String one = new String(Files.readAllBytes(files[0].toPath()));
        String two = new String(Files.readAllBytes(files[1].toPath()));
        assertNotEquals(one, two);
        String index = one.substring(2, one.indexOf('#'));
        assertEquals("icon" + index, new String(Files.readAllBytes(files[2].toPath())));
    }

    @Test
    public void failedDownloadLeavesNoPartialFile() throws Exception {
        // A raw socket with backlog 1 lets the test answer by hand; the headers promise 1000
        // bytes, but only the 7 of "partial" are sent before the socket closes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ADUtil.downADFile("http://127.0.0.1:" + server.getLocalPort() + "/advert.xml",
                ADUtil.FILE_TYPE_INFO, "broken");
        Socket socket = server.accept();
        OutputStream out = socket.getOutputStream();
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\npartial".getBytes());
        out.flush();
        // While the body is short, the data sits in broken.xml.tmp; after the close that file must
        // vanish, and broken.xml must not exist.
        File file = external("qiushui/xml/broken.xml.tmp");
        Host.until(file::exists);
        socket.close();
        server.close();
        Host.until(() -> !file.exists());
        assertFalse(external("qiushui/xml/broken.xml").exists());
    }

    @Test
    public void getBackADListReadsBothInfoFiles() throws Exception {
        // Info files are written in GBK as name#desc#url, and the Chinese name shows whether the
        // reader decodes GBK.
        external("qiushui/xml").mkdirs();
        Files.write(external("qiushui/xml/infoone.xml").toPath(), "游戏一#好玩#http://a".getBytes("GBK"));
        Files.write(external("qiushui/xml/infotwo.xml").toPath(), "game2#fun#http://b".getBytes("GBK"));

        ArrayList<ADInfo> list = ADUtil.getBackADList();
        assertEquals(2, list.size());
        assertEquals("游戏一", list.get(0).getAd_name());
        assertEquals("好玩", list.get(0).getAd_desc());
        assertEquals("http://a", list.get(0).getAd_url());
        assertEquals("game2", list.get(1).getAd_name());
        assertEquals("http://b", list.get(1).getAd_url());

        // With infotwo.xml gone, only one ad is read.
        external("qiushui/xml/infotwo.xml").delete();
        assertEquals(1, ADUtil.getBackADList().size());
    }

    @Test
    public void getPassWordFromXmlPicksTheCharsetByBom() throws Exception {
        // The same text is written as UTF-8, UTF-16LE and UTF-16BE, each led by its byte-order
        // mark, and as GBK with none; every read must end with the text plus a newline.
        String text = "广告#说明";
        byte[][] files = {
                concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, text.getBytes(StandardCharsets.UTF_8)),
                concat(new byte[] { (byte) 0xFF, (byte) 0xFE }, text.getBytes(StandardCharsets.UTF_16LE)),
                concat(new byte[] { (byte) 0xFE, (byte) 0xFF }, text.getBytes(StandardCharsets.UTF_16BE)),
                text.getBytes("GBK") };
        for (byte[] data : files) {
            File file = folder.newFile();
            Files.write(file.toPath(), data);
            String read = ADUtil.getPassWordFromXml(file.getPath());
            assertTrue(read, read.endsWith(text + "\n"));
        }
        // A missing path reads as an empty string rather than throwing.
        assertEquals("", ADUtil.getPassWordFromXml(new File(folder.getRoot(), "missing").getPath()));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void getBitMapLoadsAPictureOrGivesNull() throws Exception {
        // A 3 by 2 PNG must decode to those dimensions; a path the stub lacks answers 404 and
        // gives null.
        stub.serve("/p.png", png(3, 2));
        Bitmap bitmap = ADUtil.getBitMap(stub.url("/p.png"));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertNull(ADUtil.getBitMap(stub.url("/none.png")));
    }

    @Test
    public void ifShowADAndIsConnectingFollowTheNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setBackgroundDataSetting(true);
        ADUtil util = new ADUtil();

        // With network type -1 both checks are false, and on Wi-Fi both are true.
        Host.network(-1, 0);
        assertFalse(ADUtil.ifShowAD(context));
        assertFalse(util.isConnecting(context));

        Host.network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(ADUtil.ifShowAD(context));
        assertTrue(util.isConnecting(context));

        // On UMTS, isConnecting is true until roaming is set, then false; roaming is reset before
        // the LTE case.
        Host.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertTrue(util.isConnecting(context));
        shadowOf(telephony).setIsNetworkRoaming(true);
        assertFalse(util.isConnecting(context));
        shadowOf(telephony).setIsNetworkRoaming(false);

        // On LTE both checks are true.
        Host.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(ADUtil.ifShowAD(context));
        assertTrue(util.isConnecting(context));
    }
}
