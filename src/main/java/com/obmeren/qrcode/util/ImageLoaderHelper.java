package com.obmeren.qrcode.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public final class ImageLoaderHelper {
    private ImageLoaderHelper() {
    }

    /** Shows the image file at path through the image loader that App sets up. */
    public static void displayImage(String path, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, listener);
    }
}
