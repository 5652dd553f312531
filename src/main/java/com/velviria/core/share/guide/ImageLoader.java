/*
 * Shows network images through the shared universal-image-loader singleton. The constructor
 * initializes that singleton with the application context only if it is not yet initialized, then
 * builds options that cache in memory and on disk. display applies those options to every request.
 */
package com.velviria.core.share.guide;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 网络图片加载：交给 universal-image-loader（首次使用时初始化，内存和磁盘缓存）。
 */
public class ImageLoader {

    private final DisplayImageOptions options;

    public ImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext()).build());
        }
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void display(String url, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
