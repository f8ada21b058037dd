/*
 * Initialises the shared ImageLoader singleton once at process start with the default
 * configuration, so later displayImage calls from any screen find it ready.
 */
package com.zalrinex.firstart;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 初始化图片加载器 (Universal Image Loader), 之后各页面才能 displayImage
 */
public class FirstArtApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
