/*
 * Exposes sharing operations as module methods: two image shares aimed at WeChat friends or
 * Moments, and a plain-text share through the system chooser. An image share reads imgUrl and, on
 * API 23 and up, checks the storage write permission. UpdataImage then turns the image into a
 * local file, by downloading it when it is an http(s) URL or by decoding it as base64 otherwise.
 * The file goes to ShareUtils as a path or as a Uri, depending on the share type. jumpUrl is set
 * by jsmethod_systemshare and appended to the Moments text, so a later image share carries the
 * last URL passed there.
 */
package com.lp.systemshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileNotFoundException;

public class SystemShare extends UZModule {
    private File currentFile;
    /**
     * These fields hold the latest call's values: shareTitle and jumpUrl are overwritten by each
     * jsmethod_systemshare call, and shareImageUrl by each image share.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImageUrl = "";
    private String jumpUrl = "";// 跳转页面的地址

    public SystemShare(UZWebView webView) {
        super(webView);
    }



    /**
     * 分享到微信好友
     *
     * @param moduleContext
     */
    public void jsmethod_syswxfriend(final UZModuleContext moduleContext) {
        // An empty or absent imgUrl only shows a toast. Share type 1 selects the friend branch in
        // UpdataImage.
        if (!TextUtils.isEmpty(moduleContext.optString("imgUrl"))) {
            shareImageUrl = moduleContext.optString("imgUrl");
            // Runtime permissions exist from API 23 (M), so older versions skip the check and
            // fetch directly.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            checkAndRequestPermission(moduleContext.getContext() ,shareImageUrl ,"",1);
            }else {
            UpdataImage(moduleContext.getContext(), shareImageUrl,"",1);
            }
        } else {
            Toast.makeText(mContext, "图片链接不能为空", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 分享到微信朋友圈
     *
     * @param moduleContext
     */
    public void jsmethod_syswxcircle(final UZModuleContext moduleContext) {
        if (!TextUtils.isEmpty(moduleContext.optString("imgUrl"))) {
            shareImageUrl = moduleContext.optString("imgUrl");

            // Share type 2 selects the Moments branch in UpdataImage; any type other than 1 would
            // take that branch.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            checkAndRequestPermission(moduleContext.getContext() ,shareImageUrl ,"",2);
            }else {
            UpdataImage(moduleContext.getContext(), shareImageUrl,"",2);
            }
        } else {
            Toast.makeText(mContext, "图片链接不能为空", Toast.LENGTH_SHORT).show();
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(Context context, String shareImageUrl, String shareTitle, int sharetype) {
        // Only a check is made: when the permission is missing, the user is told by toast and no
        // fetch starts.
        if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            UpdataImage(context , shareImageUrl,shareTitle,sharetype);
        } else {
            Toast.makeText(context, "请打开读写手机存储权限", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * 分享的时候 图片的下载 先下载图片 在 使用下载的本地图片
     *
     * @param context
     * @param imageUrl
     */
    private void UpdataImage(final Context context, String imageUrl ,final String shareTitle,  final int shareType) {

        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            new DonwloadSaveImg().donwloadImg(context, shareImageUrl, new ImageDownLoadCallBack() {

                @Override
                public void onDownLoadSuccess(File file) {
                    // 在这里执行图片保存方法
                    if (file.exists()) {
                        Uri photoUri = null;
                        // Type 1 hands ShareUtils a plain file path; the other branch needs a Uri.
                        if (shareType == 1) {
                            //微信好友分享

                            ShareUtils.throughIntentShareWXImage(context, file.getPath());

                        } else {
                            //微信朋友圈分享

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    photoUri =  Uri.parse( MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), "bigbang.jpg", null));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                photoUri = Uri.fromFile(file);
                            }

                            // The cast requires the context to be an Activity. Both callers pass
                            // an empty shareTitle, so the shared text is just jumpUrl.
                            ShareUtils.throughIntentShareWXCircle((Activity) context, shareTitle+jumpUrl, photoUri);
                        }
                    }
                }

                @Override
                public void onDownLoadSuccess(Bitmap bitmap) {

                }

                // On this path a failed download gives the user no message; DonwloadSaveImg only
                // dismisses its dialog.
                @Override
                public void onDownLoadFailed() {

                }
            });

        }  else {
            // 非网络地址时按base64字符串处理
            UpdataBase64Bitmap updataImageUtils = new UpdataBase64Bitmap(context, shareImageUrl, new SimpleImageDownLoadCallBack() {

                @Override
                public void onDownLoadSuccess(File file) {
                    // 在这里执行图片保存方法
                    if (file.exists()) {
                        Uri photoUri = null;
                        if (shareType == 1) {
                            //微信好友分享

                            ShareUtils.throughIntentShareWXImage(context, file.getPath());

                        } else {
                            //微信朋友圈分享

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    photoUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), "bigbang.jpg", null));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                photoUri = Uri.fromFile(file);
                            }

                            ShareUtils.throughIntentShareWXCircle((Activity) context, shareTitle+jumpUrl, photoUri);
                        }

                    }
                }

                @Override
                public void onDownLoadFailed() {
                    // 图片保存失败，回调在子线程中，切换到主线程提示
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "图片下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // The constructor has already shown its progress dialog on the current thread.
            // Decoding, saving and both callbacks run on this new thread, which is why the failure
            // toast above is posted to the main looper.
            new Thread(updataImageUtils).start();
        }
    }

    /**
     * 调用系统分享的action的面板
     *
     * @param moduleContext
     */
    public void jsmethod_systemshare(final UZModuleContext moduleContext) {
        shareTitle = moduleContext.optString("title");
        jumpUrl = moduleContext.optString("url");// 这是 html页面的url
        // Sharing goes ahead when either title or url is non-empty. The two are joined without a
        // separator, so title "Hi" and url "page" give "Hipage".
        if (!TextUtils.isEmpty(shareTitle) || !TextUtils.isEmpty(jumpUrl)) {
            Intent textIntent = new Intent(Intent.ACTION_SEND);
            textIntent.setType("text/plain");
            textIntent.putExtra(Intent.EXTRA_TEXT, shareTitle + jumpUrl);
            // The chooser wrapper gets FLAG_ACTIVITY_NEW_TASK itself, because createChooser
            // returns a new Intent and the flag set on textIntent does not carry over to it.
            textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(textIntent, "分享").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
