package com.lp.systemshare;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 通过系统Intent直接打开微信的分享页面
 */
public class ShareUtils {

    /**
     * 分享图片给微信好友
     *
     * @param context
     * @param path    本地图片路径
     */
    public static void throughIntentShareWXImage(Context context, String path) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), path, "bigbang.jpg", null));
            } catch (FileNotFoundException e) {
                // If the file cannot be read, uri stays null and the intent still goes out with a
                // null stream extra.
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(new File(path));
        }
        Intent intent = wxImageIntent("com.tencent.mm.ui.tools.ShareImgUI", uri);
        // The context here may not be an Activity, and starting an activity from a non-Activity
        // context without NEW_TASK throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 分享图片和文字到微信朋友圈
     *
     * @param activity
     * @param text     朋友圈的文字
     * @param uri      图片
     */
    public static void throughIntentShareWXCircle(Activity activity, String text, Uri uri) {
        Intent intent = wxImageIntent("com.tencent.mm.ui.tools.ShareToTimeLineUI", uri);
        // The caption travels in the Kdescription extra beside the image. This method starts from
        // an Activity, so no NEW_TASK flag is needed.
        intent.putExtra("Kdescription", text);
        activity.startActivity(intent);
    }

    private static Intent wxImageIntent(String activityName, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // An explicit component bypasses the chooser; if that app is not installed, startActivity
        // throws ActivityNotFoundException.
        intent.setComponent(new ComponentName("com.tencent.mm", activityName));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }
}
