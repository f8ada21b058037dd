/*
 * Displays a single image full-screen, either decoded from local storage or loaded from the remote
 * base address. Delete returns RESULT_OK with the "position" the screen was opened with and a
 * delFileName. Cancel just finishes, so the caller gets the default RESULT_CANCELED.
 */
package com.zalrinex.firstart.activity.chooseimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.StringUtil;

/**
 * 查看大图页面<br>
 * <p>
 * 1.删除图片</p>
 */
public class ImageDelActivity extends AbsActivity {

	private ImageView image_show;
	private int position;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.item_img_del);
		Intent intent = this.getIntent();
		// -1 when the caller supplied no position.
		this.position = intent.getIntExtra("position", -1);
		this.path = intent.getStringExtra("path");
		System.out.println("查看大图的图片路径为:" + path);
		image_show = (ImageView) findViewById(R.id.image_show);
		// Paths containing "storage" are decoded locally at reduced size; others are appended to
		// the base address and loaded by the inherited loader.
		if (path.contains("storage")) {
			Bitmap bitmap = ImageUtil.getSmallBitmap(path);
			image_show.setImageBitmap(bitmap);
		} else {
			loader.displayImage("http://images.example/OneArt/" + path, image_show, options);
		}
		findViewById(R.id.group_photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ImageDelActivity.this.finish();
			}
		});
		findViewById(R.id.group_photo_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delete();
			}
		});
	}

	// 删除图片
	public void delete() {
		// No "action" extra is sent here; the result carries only the position and file name.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// delFileName is the name StringUtil.splitImageName extracts for a remote image, and empty
		// for a local one.
		if (!path.contains("storage")) {
			intent.putExtra("delFileName", StringUtil.splitImageName(path));
		} else {
			intent.putExtra("delFileName", "");
		}
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}
}
