/*
 * Base activity for the image-choosing screens. onCreate records the activity in mActThis, takes
 * the shared ImageLoader and builds display options that show default_image while loading, for
 * empty URIs and on failure, with memory and disk caching on. Subclasses must call super.onCreate
 * before using loader or options.
 */
package com.zalrinex.firstart.activity.chooseimage;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrinex.firstart.R;

/**
 * 上传和图片编辑页的基类: 提供 mActThis, 图片加载器 loader 和显示参数 options<br>
 * 不调用 setContentView (子类在 super.onCreate 之后还要 requestWindowFeature)
 */
public abstract class AbsActivity extends Activity {

    protected Activity mActThis;
    protected ImageLoader loader;
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActThis = this;
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_image)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
