/*
 * Shows one exhibition artwork for editing: five fields (author, title, size, material, price) are
 * filled from the model in the launching intent, and the image is shown from local storage or
 * through the inherited image loader. Save checks that title and size are present, then finishes
 * with RESULT_OK, an "action" of "save", the edited model and the original "position". Delete
 * finishes with RESULT_OK, an "action" of "delete" and a delFileName. Back finishes without a
 * result. initWidget must run after setContentView, because it looks up views in that layout.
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
import com.zalrinex.firstart.model.ExhibitionArtModel;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;

import uk.co.senab.photoview.PhotoView;

/**
 * 展览 修改和删除页面<br>
 * <p>
 * 1.删除图片详细信息</p>
 */
public class ExhibitionDeleteActivity extends AbsActivity implements View.OnClickListener {

	private TextView tvTitle, tvBack;
	private Button btnUpload;
	private Button btnDelete;
	private EditText etExhibitionAuthor, etExhibitionTitle, etExhibitionSize, etExhibitionMaterial, etExhibitionPrice;
	private PhotoView image_show;
	/**
	 * Containing "storage" marks a local file; any other value is a name under the remote image
	 * base address.
	 */
	private String path;
	/**
	 * The list index supplied by the caller and returned in every result; -1 when absent.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature is only allowed before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exhibition_delete);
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
		this.etExhibitionAuthor = (EditText) findViewById(R.id.et_exhibition_author);
		this.etExhibitionTitle = (EditText) findViewById(R.id.et_exhibition_title);
		this.etExhibitionSize = (EditText) findViewById(R.id.et_exhibition_size);
		this.etExhibitionMaterial = (EditText) findViewById(R.id.et_exhibition_material);
		this.etExhibitionPrice = (EditText) findViewById(R.id.et_exhibition_price);
		this.btnUpload = (Button) findViewById(R.id.btn_upload);
		this.btnUpload.setOnClickListener(this);
		image_show = (PhotoView) findViewById(R.id.image_show);
		// 获取传过来的图片路径 和 Model对象
		Intent intent = this.getIntent();
		this.position = intent.getIntExtra("position", -1);
		ExhibitionArtModel art = (ExhibitionArtModel) intent.getSerializableExtra("artModel");
		this.setData(art);
		path = intent.getStringExtra("path");
		// For example, a path under /storage/... is decoded locally at reduced size, while "b.png"
		// is appended to the base address and fetched by the inherited loader.
		if (path.contains("storage")) {
			Bitmap bitmap = ImageUtil.getSmallBitmap(path);
			image_show.setImageBitmap(bitmap);
		} else {
			loader.displayImage("http://images.example/OneArt/" + path, image_show, options);
		}
	}

	/**
	 * Copies all five model values into their fields; depends on initWidget having bound them.
	 */
	private void setData(ExhibitionArtModel art) {
		this.etExhibitionAuthor.setText(art.authorName);
		this.etExhibitionMaterial.setText(art.opusMaterial);
		this.etExhibitionPrice.setText(art.price);
		this.etExhibitionSize.setText(art.opusSize);
		this.etExhibitionTitle.setText(art.opusName);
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
		// A remote image yields the name StringUtil.splitImageName extracts; a local image yields
		// an empty delFileName.
		if (!path.contains("storage")) {
			intent.putExtra("delFileName", StringUtil.splitImageName(path));
		} else {
			intent.putExtra("delFileName", "");
		}
		// Setting the result before finish is what makes it reach the caller.
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	// 保存作品
	private void doUploadEvent() {
		String exhibitionAuthor = this.etExhibitionAuthor.getText().toString();// 作者
		String exhibitionTitle = this.etExhibitionTitle.getText().toString();// 图片名称
		String exhibitionSize = this.etExhibitionSize.getText().toString();// 尺寸
		String exhibitionPrice = this.etExhibitionPrice.getText().toString();// 价格
		String exhibitionMaterial = this.etExhibitionMaterial.getText().toString();// 材质
		// Checks run in order and stop at the first failure: an empty title shows only the title
		// toast even if size is also empty. Author, material and price may be empty.
		if (StringUtil.isNull(exhibitionTitle)) {
			ToastUtil.showToast(this, "作品名称不能为空");
		} else if (StringUtil.isNull(exhibitionSize)) {
			ToastUtil.showToast(this, "尺寸不能为空");
		} else {
			// 保存作品
			ExhibitionArtModel art = new ExhibitionArtModel();
			art.authorName = exhibitionAuthor;
			art.opusMaterial = exhibitionMaterial;
			art.price = exhibitionPrice;
			art.opusSize = exhibitionSize;
			art.opusName = exhibitionTitle;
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
			// The keyboard is hidden via the price field's window token after finish, which only
			// schedules the close.
			imm.hideSoftInputFromWindow(this.etExhibitionPrice.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
		}
	}
}
