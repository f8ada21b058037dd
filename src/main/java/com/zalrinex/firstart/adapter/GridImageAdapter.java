/*
 * Backs the upload screen's image grid: getView reads each string of the caller's list and, by
 * substring tests, builds either a gray "+" cell or an image cell, which it hands to the supplied
 * Universal Image Loader with a local file URI or a server URL.
 */
package com.zalrinex.firstart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 上传页的图片格子: "camera_default" 为添加图片的 "+" 格, 含 "storage" 的是本地图片,
 * 其余是服务器上的图片; 列表由调用者修改后 notifyDataSetChanged
 */
public class GridImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so getCount and getView always see the caller's current list.
     */
    private ArrayList<String> dataList;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public GridImageAdapter(Context ctx, ArrayList<String> dataList, ImageLoader loader,
            DisplayImageOptions options) {
        this.mContext = ctx;
        this.dataList = dataList;
        this.loader = loader;
        this.options = options;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String path = dataList.get(position);
        // Every cell fills its column at a fixed 80dp height, e.g. 160 px at density 2.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2Px(mContext, 80));
        // This test runs first and builds a new TextView on each call, so convertView is never
        // reused for the add cell.
        if (path.contains("camera_default")) {
            TextView tvAdd = new TextView(mContext);
            tvAdd.setLayoutParams(lp);
            tvAdd.setGravity(Gravity.CENTER);
            tvAdd.setText("+");
            tvAdd.setTextSize(36);
            tvAdd.setTextColor(mContext.getResources().getColor(R.color.txt_gray));
            tvAdd.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
            return tvAdd;
        }
        ImageView iv;
        // convertView may be the "+" TextView from another position, so only an ImageView is
        // recycled.
        if (convertView instanceof ImageView) {
            iv = (ImageView) convertView;
        } else {
            iv = new ImageView(mContext);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (path.contains("storage")) {
            loader.displayImage("file://" + path, iv, options);
        } else {
            loader.displayImage("http://images.example/OneArt/" + path, iv, options);
        }
        return iv;
    }
}
