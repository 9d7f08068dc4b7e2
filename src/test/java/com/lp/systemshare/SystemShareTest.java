/*
 * Robolectric tests of the system-share module's three page calls. One is a plain text share
 * through the chooser; the other two share an image, given as a URL or as Base64, with a friend or
 * to the timeline. A loopback HTTP server serves a small red PNG for any path ending in .png and
 * an HTML page otherwise. Each test then checks the intents the activity started, the toasts shown
 * and the files written.
 */
package com.lp.systemshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import example.Host;

@RunWith(RobolectricTestRunner.class)
public class SystemShareTest {
    private static final String FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String MOMENTS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private HttpServer server;
    private String site;
    private Host host;
    private UZModule module;

    @Before
    public void setUp() throws Exception {
        // An empty feature config is enough; none of these calls reads one.
        host = new Host("{}");
        module = host.module(SystemShare.class.getName());
        byte[] png = image(Bitmap.CompressFormat.PNG);
        // Port 0 lets the system pick a free port, which is read back into site after start.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path decides the body, so /a.png yields the image and /page.html yields
            // HTML that cannot decode as a bitmap.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png : "<html></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static byte[] image(Bitmap.CompressFormat format) {
        // An 8x8 image, so assertSharedImage can check a width of 8 after the round trip through
        // the media store.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one,
        // and null once none are left.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    /** WeChat's page was started with the image from the media store. */
    private void assertSharedImage(String activity) throws Exception {
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(new ComponentName("com.tencent.mm", activity), intent.getComponent());
        assertEquals("image/*", intent.getType());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The Uri must point into the media store, as insertImage returns, rather than at a plain
        // file.
        assertTrue(uri.toString().startsWith("content://media/external/images/media/"));
        try (InputStream in = host.activity.getContentResolver().openInputStream(uri)) {
            // Reading the image back through the resolver shows the bytes really landed behind the
            // Uri.
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void systemshareOpensChooserOverTitleAndUrl() throws Exception {
        host.call(module, "systemshare", "{title:'Hello ', url:'https://example.org/a'}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("Hello https://example.org/a", text.getStringExtra(Intent.EXTRA_TEXT));

        // With neither title nor url, no chooser is started at all.
        host.call(module, "systemshare", "{}");
        assertNull(started());
    }

    @Test
    public void syswxfriendSavesUrlImageAndSharesItToFriend() throws Exception {
        host.call(module, "syswxfriend", "{imgUrl:'" + site + "/a.png'}");
        assertSharedImage(FRIEND);
        File share = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share");
        // The friend share also leaves exactly one file in the public Pictures/share folder.
        assertEquals(1, share.listFiles().length);
    }

    @Test
    public void syswxcircleSharesUrlImageToMoments() throws Exception {
        host.call(module, "syswxcircle", "{imgUrl:'" + site + "/a.png'}");
        // peek leaves the intent queued, so assertSharedImage can still take it afterwards.
        Intent intent = shadowOf(host.activity).peekNextStartedActivity();
        // With no text given, the caption is an empty string rather than absent.
        assertEquals("", intent.getStringExtra("Kdescription"));
        assertSharedImage(MOMENTS);
    }

    @Test
    public void base64ImagesAreDecodedSavedAndShared() throws Exception {
        // An imgUrl that is not an http URL is decoded as Base64 image data; both PNG and JPEG
        // bytes work.
        host.call(module, "syswxfriend", "{imgUrl:'" + Base64.encodeToString(image(Bitmap.CompressFormat.PNG), Base64.NO_WRAP) + "'}");
        assertSharedImage(FRIEND);
        host.call(module, "syswxcircle", "{imgUrl:'" + Base64.encodeToString(image(Bitmap.CompressFormat.JPEG), Base64.NO_WRAP) + "'}");
        assertSharedImage(MOMENTS);
    }

    @Test
    public void emptyImgUrlIsRefused() throws Exception {
        host.call(module, "syswxfriend", "{}");
        assertEquals("图片链接不能为空", ShadowToast.getTextOfLatestToast());
        // Resetting ensures the second check cannot pass on the first call's toast.
        ShadowToast.reset();
        // An empty string is refused the same way as a missing key.
        host.call(module, "syswxcircle", "{imgUrl:''}");
        assertEquals("图片链接不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void withoutStoragePermissionNothingIsSaved() throws Exception {
        // Host grants the permission in its constructor, so it has to be withdrawn here first.
        shadowOf(host.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.call(module, "syswxfriend", "{imgUrl:'" + site + "/a.png'}");
        assertEquals("请打开读写手机存储权限", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void urlThatIsNotAnImageSharesNothing() throws Exception {
        host.call(module, "syswxfriend", "{imgUrl:'" + site + "/page.html'}");
        // The HTML body fails to decode, so no intent goes out, and the last dialog shown has been
        // closed again.
        assertNull(started());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void textThatIsNotBase64FailsWithToast() throws Exception {
        // Text that fails Base64 decoding ends with the download-failure toast and no share.
        host.call(module, "syswxcircle", "{imgUrl:'not base64!'}");
        assertEquals("图片下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }
}
