/*
 * Shows each full URL of the list as an 86dp-high, center-cropped thumbnail loaded by Glide with a
 * placeholder, recycling views through convertView.
 */
package com.zalrinex.firstart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 拍卖公司图片的缩略图格子, imageUrls 为完整地址
 */
public class NoScrollGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imageUrls;

    public NoScrollGridAdapter(Context ctx, ArrayList<String> imageUrls) {
        this.context = ctx;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        // Any non-null convertView is cast to ImageView, which holds because this adapter creates
        // no other cell type.
        if (convertView == null) {
            iv = new ImageView(context);
            iv.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2Px(context, 86)));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            iv = (ImageView) convertView;
        }
        // Glide shows default_image until the URL loads, and loading into a recycled view replaces
        // that view's earlier request.
        Glide.with(context).load(imageUrls.get(position))
                .placeholder(R.drawable.default_image).into(iv);
        return iv;
    }
}
