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
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            // 同一进程里新建的 Application (如每个 Robolectric 测试) 换用自己的配置
            loader.destroy();
        }
        loader.init(ImageLoaderConfiguration.createDefault(this));
    }
}
