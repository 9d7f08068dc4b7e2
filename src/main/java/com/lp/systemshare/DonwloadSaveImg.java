/*
 * Downloads an image from a URL on a background thread, writes it as a JPEG into a "share" folder
 * under the public Pictures directory, and reports the result through an ImageDownLoadCallBack.
 * donwloadImg stores its arguments, shows a modal progress dialog and starts saveFileRunnable. The
 * runnable fetches and saves the image, records the outcome in mSaveMessage and posts an empty
 * message to messageHandler, which dismisses the dialog and calls the callback. Most fields are
 * static and shared by every instance, so the runnable and handler read whatever the latest
 * donwloadImg call stored.
 */
package com.lp.systemshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 保存网络图片到本地
 */
public class DonwloadSaveImg {
    private  static Context context;
    private static Bitmap mBitmap;
    private static String filePath;// 下载图片的路径
    /**
     * Set to 1 when the fetch and save finish without an exception and to 0 otherwise;
     * messageHandler uses it to choose between the callback's success and failure methods.
     */
    private static int mSaveMessage = 0;// 下载图片保存本地消息
    private static ProgressDialog mSaveDialog = null;
    private ImageDownLoadCallBack callBack;//回调
    private File currentFile;
    public void donwloadImg(Context contexts,String filePaths ,ImageDownLoadCallBack callBack) {
        context = contexts;
        filePath = filePaths;
        this.callBack = callBack;
        // The dialog is indeterminate and stays up until messageHandler dismisses it after the
        // worker thread finishes.
        mSaveDialog = ProgressDialog.show(context, "保存图片", "图片正在保存中，请稍等...", true);
        new Thread(saveFileRunnable).start();
    }


    /**
     * 保存图片到手机
     * @param bmp
     */
    public void saveImageToGallery( Bitmap bmp) {
        File appDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile(), "share");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Math.random() yields a double such as 0.42, which gives a name like "0.42share.jpg";
        // each save gets a new name, so earlier images are left in the folder.
        String fileName = Math.random() + "share" + ".jpg";
         currentFile = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            // Quality 100 is the highest JPEG quality. Failures in compress or flush are only
            // printed, and the stream is still closed in finally, so the caller sees such a
            // failure only because currentFile does not exist.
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
    }

    /**
     * 保存文件
     */
    private Runnable saveFileRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    URL myFileUrl = new URL(filePath);
                    InputStream is = myFileUrl.openStream();
                    try {
                        mBitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }
                // An exception thrown here, for example by a null bitmap, skips the success flag
                // and lands in the catch blocks below.
                saveImageToGallery(mBitmap);
                mSaveMessage = 1;


            } catch (IOException e) {
                mSaveMessage = 0;
                e.printStackTrace();
            }catch (Exception e) {
                mSaveMessage = 0;
                e.printStackTrace();
            }
            // The message carries no data, because the handler reads mSaveMessage and currentFile
            // instead. Posting it moves the callback off the worker thread onto the thread whose
            // Looper the handler was created with.
            messageHandler.sendMessage(messageHandler.obtainMessage());

        }

    };

    /**
     * 消息对象
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mSaveDialog.dismiss();
            if (mSaveMessage == 1) {
                // A run marked successful can still report failure here when the save step caught
                // an I/O error and wrote no file.
                if (currentFile.exists()) {
                    callBack.onDownLoadSuccess(currentFile);
                }else {
                    callBack.onDownLoadFailed();
                }
            } else {
            callBack.onDownLoadFailed();
            }
        }
    };
}
