/*
 * Checks JsParamsUtil's defaults for language, scene and share type, and its bitmap loading from a
 * file path. The contexts are built from bare JSON.
 */
package com.welmetia.uzWx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class JsParamsUtilTest {
    private final JsParamsUtil util = JsParamsUtil.getInstance();

    private static UZModuleContext params(String json) throws Exception {
        // No web view or callback is needed, since these readers only look at the params.
        return new UZModuleContext(new JSONObject(json), null, null);
    }

    @Test
    public void langSceneAndTypeDefaults() throws Exception {
        UZModuleContext none = params("{}");
        assertEquals("zh_CN", util.lang(none));
        assertEquals(1, util.scene(none));
        assertEquals(JsParamsUtil.SHARE_TEXT, util.shareType(none));
        // Scene names map to numbers: session is 0 and favorite is 2, while a missing scene gives
        // 1.
        UZModuleContext given = params("{lang:'en', scene:'session', type:'image'}");
        assertEquals("en", util.lang(given));
        assertEquals(0, util.scene(given));
        assertEquals(JsParamsUtil.SHARE_IMAGE, util.shareType(given));
        assertEquals(2, util.scene(params("{scene:'favorite'}")));
    }

    @Test
    public void getBitmapReadsOnlyImageFiles() throws Exception {
        File png = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real PNG decodes back to its width of 4.
        assertEquals(4, util.getBitmap(png.getPath()).getWidth());
        File text = File.createTempFile("text", ".txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // A file that is not an image and a path that does not exist both return null instead of
        // throwing.
        assertNull(util.getBitmap(text.getPath()));
        assertNull(util.getBitmap(png.getPath() + ".missing"));
    }
}
