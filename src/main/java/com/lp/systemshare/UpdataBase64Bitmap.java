/*
 * Decodes a base64 string into a bitmap, saves it as a JPEG in the public Pictures "share" folder,
 * tells the media scanner about the file, and reports the result through an ImageDownLoadCallBack.
 * Construction shows a spinner dialog at once. run, meant for a worker thread, decodes and saves,
 * then in finally calls one of the callback methods and cancels the dialog, so callbacks arrive on
 * that worker thread.
 */
package com.lp.systemshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * base64字符串转bitmap
 */
public class UpdataBase64Bitmap implements Runnable {
    private String base64str;
    private File file = null;
    private ImageDownLoadCallBack callBack;
    private Context context;
    private ProgressDialog pdDialog = null;
    private File currentFile;
    public UpdataBase64Bitmap(Context context, String base64str, ImageDownLoadCallBack callBack) {
        this.base64str = base64str;
        this.callBack = callBack;
        this.context = context;
        ShowProgress();
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // Malformed base64 makes Base64.decode throw IllegalArgumentException, and bytes that
            // are not an image make decodeByteArray return null; both cases end as failure in
            // finally.
            byte[] decode = Base64.decode(base64str, Base64.NO_WRAP);
            bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            if (bitmap != null) {
                saveImageToGallery(context,bitmap);

            }
        } catch (Exception e) {
            // 结果统一在finally中回调
        }finally {
            // The && short-circuits, so currentFile, which only a save sets, is not read when
            // decoding gave no bitmap. A bitmap whose save failed still counts as failure here
            // when no file was written.
            if (bitmap != null && currentFile.exists()) {
                callBack.onDownLoadSuccess(currentFile);
                pdDialog.cancel();
            }else {
                callBack.onDownLoadFailed();
                pdDialog.cancel();
            }
        }


    }
    /**
     * 保存图片到手机
     * @param bmp
     */
    public void saveImageToGallery(Context context ,  Bitmap bmp) {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile(), "share");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = Math.random() + "share" + ".jpg";
         currentFile = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The scan broadcast makes the new file show up in gallery apps. It is sent even when
        // writing the file failed.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(currentFile)));
    }


    public void ShowProgress() {
        pdDialog = new ProgressDialog(context);
        pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdDialog.setTitle("加载数据"); //设置显示的标题
        pdDialog.setMessage("正在处理,请稍后……"); // 设置显示的内容
        // Back can dismiss the dialog, but run keeps going and still calls the callback.
        pdDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
        pdDialog.show();
    }
}
