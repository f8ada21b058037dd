/*
 * Grid picker over the device's images. onCreate copies any incoming "dataList" selection, queries
 * MediaStore for every image path newest first and fills the grid. Tapping a cell toggles that
 * path in dataList, unless adding it would go past Constant.PIC_NUMBER. The done button returns
 * the whole dataList, including carried-in entries the grid never shows, while back returns
 * RESULT_CANCELED with no data.
 */
package com.zalrinex.firstart.activity.chooseimage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.ToastUtil;

import java.util.ArrayList;

/**
 * 相册：从手机图片中多选，最多Constant.PIC_NUMBER张（含传入的已选图片）<br>
 * 传入的"dataList"（本地路径和服务器路径）原样保留，结果以"dataList"返回
 */
public class AlbumActivity extends AbsActivity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private GridView gvAlbum;
    private Button btnOk;

    private ArrayList<String> imageList; // 手机中的图片
    /**
     * Starts as a copy of the incoming list, is changed by grid taps and is returned as-is. Its
     * size counts toward the limit even for entries not in imageList.
     */
    private ArrayList<String> dataList; // 已选的图片
    private AlbumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        // A fresh list is built each time, so a missing bundle or key just means no prior
        // selection.
        dataList = new ArrayList<String>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getStringArrayList("dataList") != null) {
            dataList.addAll(bundle.getStringArrayList("dataList"));
        }
        // Queried in onCreate before initWidget because the adapter's count depends on it.
        imageList = queryImages();

        initWidget();
    }

    private void initWidget() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("相册");

        btnOk = (Button) findViewById(R.id.btn_album_ok);
        btnOk.setOnClickListener(this);
        showCount();

        gvAlbum = (GridView) findViewById(R.id.gv_album);
        adapter = new AlbumAdapter();
        gvAlbum.setAdapter(adapter);
        gvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imageList.get(position);
                // Tapping a selected path removes it even at the limit; only adding is blocked.
                // With PIC_NUMBER entries already selected, tapping an unselected image toasts and
                // returns without redrawing.
                if (dataList.contains(path)) {
                    dataList.remove(path);
                } else if (dataList.size() >= Constant.PIC_NUMBER) {
                    ToastUtil.showToast(AlbumActivity.this, "最多只能选择" + Constant.PIC_NUMBER + "张图片");
                    return;
                } else {
                    dataList.add(path);
                }
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 读取手机中所有图片的路径，新的在前
     */
    private ArrayList<String> queryImages() {
        ArrayList<String> list = new ArrayList<String>();
        // Only the DATA column (the file path) is requested, sorted by DATE_MODIFIED descending so
        // the newest images come first; a null cursor yields an empty list.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        return list;
    }

    private void showCount() {
        // Shows the selected count over the limit, e.g. two selections read "完成(2/N)", where N is
        // Constant.PIC_NUMBER.
        btnOk.setText("完成(" + dataList.size() + "/" + Constant.PIC_NUMBER + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_album_ok:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The list itself goes into the bundle, so the caller gets every entry in dataList
                // order, with carried-in ones ahead of new picks.
                bundle.putStringArrayList("dataList", dataList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled: the layout is inflated only when no convertView is given, and
            // the image and checkbox are reset on every call, so a reused cell shows its new
            // position's state.
            if (convertView == null) {
                convertView = View.inflate(mActThis, R.layout.item_album, null);
            }
            ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_album_image);
            CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cb_album_check);
            String path = imageList.get(position);
            loader.displayImage("file://" + path, ivImage, options);
            // The checkbox only mirrors dataList; toggling happens in the grid click listener,
            // followed by notifyDataSetChanged.
            cbCheck.setChecked(dataList.contains(path));
            return convertView;
        }
    }
}
