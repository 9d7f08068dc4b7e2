/*
 * Lets callers implement only the file and failure callbacks; bitmap results are dropped.
 */
package com.lp.systemshare;

import android.graphics.Bitmap;

/**
 * 只关心保存后的文件时使用, Bitmap 回调留空
 */
public abstract class SimpleImageDownLoadCallBack implements ImageDownLoadCallBack {

    @Override
    public void onDownLoadSuccess(Bitmap bitmap) {

    }
}
