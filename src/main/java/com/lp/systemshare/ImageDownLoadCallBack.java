/*
 * Receives the outcome of an image download: the saved file, the decoded bitmap, or a failure.
 */
package com.lp.systemshare;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片下载保存的回调
 */
public interface ImageDownLoadCallBack {

    void onDownLoadSuccess(File file);

    void onDownLoadSuccess(Bitmap bitmap);

    void onDownLoadFailed();
}
