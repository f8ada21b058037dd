/*
 * Shows one auction artwork for editing: name, size and brief fields are filled from the model in
 * the launching intent, and the image is shown from local storage or through the inherited image
 * loader. Save and delete both finish with RESULT_OK and an intent carrying "action" ("save" or
 * "delete") and the "position" the screen was opened with. Back finishes with no result set,
 * leaving the caller the default RESULT_CANCELED. initWidget depends on setContentView having run
 * first.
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
import com.zalrinex.firstart.model.AuctionArtModel;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.StringUtil;

import uk.co.senab.photoview.PhotoView;

/**
 * 拍卖:作品信息删除<br>
 * <p>
 * 1.删除图片</p>
 */
public class AuctionDeleteActivity extends AbsActivity implements View.OnClickListener {

	private TextView tvTitle, tvBack;
	private Button btnUpload;
	private Button btnDelete;
	private EditText etAuctionTitle, etAuctionSize, etAuctionIntroduce;
	private PhotoView image_show;
	/**
	 * A value containing "storage" is a local file path; anything else is a name under the remote
	 * image base address.
	 */
	private String path;
	/**
	 * Caller's list index, echoed back in each result; -1 if the caller passed none.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auction_delete);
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
		this.etAuctionTitle = (EditText) findViewById(R.id.et_auction_title);
		this.etAuctionSize = (EditText) findViewById(R.id.et_auction_size);
		this.etAuctionIntroduce = (EditText) findViewById(R.id.et_auction_introduce);
		this.btnUpload = (Button) findViewById(R.id.btn_upload);
		this.btnUpload.setOnClickListener(this);
		image_show = (PhotoView) findViewById(R.id.image_show);
		// 获取传过来的图片路径 和 Model对象
		Intent intent = this.getIntent();
		this.position = intent.getIntExtra("position", -1);
		AuctionArtModel art = (AuctionArtModel) intent.getSerializableExtra("artModel");
		this.setData(art);
		path = intent.getStringExtra("path");
		// Local paths are decoded at reduced size by ImageUtil.getSmallBitmap; other values are
		// appended to the base address and loaded asynchronously by the inherited loader.
		if (path.contains("storage")) {
			Bitmap bitmap = ImageUtil.getSmallBitmap(path);
			image_show.setImageBitmap(bitmap);
		} else {
			loader.displayImage("http://images.example/OneArt/" + path, image_show, options);
		}
	}

	/**
	 * Fills the three fields from the model; runs after the fields are bound in initWidget.
	 */
	private void setData(AuctionArtModel art) {
		this.etAuctionIntroduce.setText(art.artBrief);
		this.etAuctionSize.setText(art.artSize);
		this.etAuctionTitle.setText(art.artName);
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
		// Remote images send back the file name from StringUtil.splitImageName, while local ones
		// send an empty delFileName.
		if (!path.contains("storage")) {
			intent.putExtra("delFileName", StringUtil.splitImageName(path));
		} else {
			intent.putExtra("delFileName", "");
		}
		// The result must be set before finish so it is delivered to the caller.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	// 保存作品
	private void doUploadEvent() {
		// No field is validated here, so saving with every field empty still returns RESULT_OK
		// with empty strings.
		String artTitle = this.etAuctionTitle.getText().toString();// 作品名称
		String artSize = this.etAuctionSize.getText().toString();// 尺寸
		String artIntroduce = this.etAuctionIntroduce.getText().toString();// 简介
		// The returned model is new and holds only these three fields, with nothing copied from
		// the incoming model.
		AuctionArtModel art = new AuctionArtModel();
		art.artSize = artSize;
		art.artName = artTitle;
		art.artBrief = artIntroduce;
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
		// The keyboard is hidden through the brief field's window token; this still works after
		// finish, because finish only schedules the close.
		imm.hideSoftInputFromWindow(this.etAuctionIntroduce.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
}
