/*
 * Shows one artist artwork for editing: four text fields are filled from the model in the
 * launching intent, and the image is shown from local storage or through the inherited image
 * loader. Save and delete both finish the screen with RESULT_OK. Each returns an intent whose
 * "action" extra ("save" or "delete") tells the caller which happened, plus the "position" the
 * screen was opened with. Back finishes without setting a result, so the caller gets the platform
 * default RESULT_CANCELED. initWidget depends on setContentView having run first, because it looks
 * up views in that layout.
 */
package com.zalrinex.firstart.activity.chooseimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrinex.firstart.R;
import com.zalrinex.firstart.model.ArtistArtModel;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

/**
 * 艺术家: 作品删除<br>
 * <p>
 * 1.删除图片</p>
 */
public class ArtistDeleteActivity extends AbsActivity implements View.OnClickListener {

	private TextView tvTitle, tvBack;
	private Button btnUpload;
	private Button btnDelete;
	private EditText etArtTitle, etArtSize, etArtPrice, etArtIntroduce;
	private PhotoView image_show;
	/**
	 * A path containing "storage" is treated as a local file, and any other value as a name
	 * relative to the remote image base address; both display and delete branch on this test.
	 */
	private String path;
	/**
	 * Index of the item in the caller's list, echoed back unchanged in every result; it is -1 when
	 * the caller passed none.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_artist_delete);
		initWidget();
	}

	private void initWidget() {
		this.tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("编辑  上传");
		tvTitle.setVisibility(View.VISIBLE);
		this.tvBack = (TextView) findViewById(R.id.tv_back);
		this.tvBack.setOnClickListener(this);
		this.btnDelete = (Button) findViewById(R.id.iv_delete);
		this.btnDelete.setOnClickListener(this);
		this.etArtTitle = (EditText) findViewById(R.id.et_art_title);
		this.etArtSize = (EditText) findViewById(R.id.et_art_size);
		this.etArtPrice = (EditText) findViewById(R.id.et_art_price);
		this.etArtIntroduce = (EditText) findViewById(R.id.et_art_introduce);
		this.btnUpload = (Button) findViewById(R.id.btn_upload);
		this.btnUpload.setOnClickListener(this);
		image_show = (PhotoView) findViewById(R.id.image_show);
		// 获取传过来的图片路径 和 Model对象
		Intent intent = this.getIntent();
		// getIntExtra returns the default -1 when the "position" extra is absent.
		this.position = intent.getIntExtra("position", -1);
		ArtistArtModel art = (ArtistArtModel) intent.getSerializableExtra("artModel");
		this.setData(art);
		path = intent.getStringExtra("path");
		// A path such as one under /storage/... is decoded locally at reduced size by
		// ImageUtil.getSmallBitmap; a plain name such as "a.jpg" is appended to the base address
		// and fetched by the inherited loader with the inherited options.
		if (path.contains("storage")) {
			Bitmap bitmap = ImageUtil.getSmallBitmap(path);
			image_show.setImageBitmap(bitmap);
		} else {
			loader.displayImage("http://images.example/OneArt/" + path, image_show, options);
		}
	}

	/**
	 * Copies the model's name, size, price and brief into the matching fields; the fields must
	 * already be bound, so this runs only from initWidget.
	 */
	private void setData(ArtistArtModel art) {
		this.etArtTitle.setText(art.opusName);
		this.etArtSize.setText(art.opusSize);
		this.etArtPrice.setText(art.opusPrice);
		this.etArtIntroduce.setText(art.opusBrief);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upload:
			this.doUploadEvent();
			break;
		case R.id.iv_delete:
			delete();
			break;
		case R.id.tv_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	// 删除图片
	public void delete() {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("action", "delete");
		// For a remote image the caller receives the name StringUtil.splitImageName extracts from
		// the path; an empty delFileName marks a local image.
		if (!path.contains("storage")) {
			intent.putExtra("delFileName", StringUtil.splitImageName(path));
		} else {
			intent.putExtra("delFileName", "");
		}
		// setResult has to precede finish for the result to reach the caller.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	// 保存作品
	private void doUploadEvent() {
		String artTitle = this.etArtTitle.getText().toString();// 作品名称
		String artSize = this.etArtSize.getText().toString();// 尺寸
		String artPrice = this.etArtPrice.getText().toString();// 价格
		String artIntroduce = this.etArtIntroduce.getText().toString();// 简介
		// Only the title is required; size, price and introduction may be empty strings.
		if (StringUtil.isNull(artTitle)) {
			ToastUtil.showToast(this, "作品名称不能为空");
		} else {
			// A new model is built from the four fields alone; nothing else from the incoming
			// model is copied into it.
			ArtistArtModel art = new ArtistArtModel();
			art.opusName = artTitle;
			art.opusSize = artSize;
			art.opusPrice = artPrice;
			art.opusBrief = artIntroduce;
			// 编辑页面坐标,传递给父页面的数据
			Intent intent = new Intent();
			intent.putExtra("action", "save");
			intent.putExtra("artModel", art);
			intent.putExtra("position", position);
			this.setResult(Activity.RESULT_OK, intent);
			// 结束页面
			this.finish();
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			// finish only schedules the close, so the keyboard can still be hidden through the
			// introduction field's window token afterwards.
			imm.hideSoftInputFromWindow(this.etArtIntroduce.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
}
