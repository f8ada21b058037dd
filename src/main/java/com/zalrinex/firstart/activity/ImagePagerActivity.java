/*
 * Shows a full-screen, swipeable pager of images whose URLs arrive in the launching Intent as
 * "image_urls", starting at "image_index". Each page is a zoomable PhotoView filled asynchronously
 * by the shared ImageLoader. A text indicator below is rewritten to "position+1/total" on every
 * page change.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrinex.firstart.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 全屏查看图片，可左右滑动，下方显示当前第几张
 */
public class ImagePagerActivity extends Activity {
    private ViewPager vpImage;
    private TextView tvIndicator;
    /**
     * Image URLs from the Intent; both the adapter's page count and the indicator's total read its
     * size.
     */
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        urls = getIntent().getStringArrayListExtra("image_urls");
        // Defaults to the first image when no index is passed.
        int index = getIntent().getIntExtra("image_index", 0);

        tvIndicator = (TextView) findViewById(R.id.tv_indicator);
        vpImage = (ViewPager) findViewById(R.id.vp_image_pager);
        vpImage.setAdapter(new ImagePagerAdapter());
        vpImage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after setAdapter so the pager has pages to jump to. showIndicator is then called
        // directly, because selecting the page already shown, such as index 0, does not trigger
        // onPageSelected.
        vpImage.setCurrentItem(index);
        showIndicator(index);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void showIndicator(int position) {
        // Turns the zero-based position into a one-based label, e.g. position 2 with 5 URLs shows
        // "3/5".
        tvIndicator.setText((position + 1) + "/" + urls.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView, which is returned as the page key; that is why
            // isViewFromObject compares by identity and destroyItem casts the key back to a View
            // to remove it.
            PhotoView photoView = new PhotoView(ImagePagerActivity.this);
            ImageLoader.getInstance().displayImage(urls.get(position), photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
