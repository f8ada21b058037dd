/*
 * Collects a gallery's details, one cover image and up to ten work images with a description for
 * each work, then sends them to the server as a multipart request. The request creates a gallery,
 * or, when the screen is opened with a non-zero "id" extra, updates that gallery after its current
 * data has been fetched and filled in. Images come from the camera or a picker and return through
 * onActivityResult, which edits dataList, the grid's backing list; it ends in a "camera_default"
 * placeholder while it holds fewer than ten real images. Five String arrays hold each work's
 * description at the same index as its image in dataList, so every insert or delete in the list
 * has to be mirrored in them. The upload button's label selects create or update mode, and each
 * image that is sent is first recompressed into an artTemp folder, which is deleted after a
 * successful response.
 */
package com.zalrinex.firstart.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.chooseimage.AbsActivity;
import com.zalrinex.firstart.activity.chooseimage.AlbumActivity;
import com.zalrinex.firstart.activity.chooseimage.ExhibitionDeleteActivity;
import com.zalrinex.firstart.adapter.GridImageAdapter;
import com.zalrinex.firstart.model.ExhibitionArtModel;
import com.zalrinex.firstart.model.GalleryModel;
import com.zalrinex.firstart.util.FileUtils;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.MultipartRequest;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * loader, options and mActThis are not declared here, so they come from AbsActivity; the class is
 * its own click and touch listener and dispatches on view id.
 */
public class GalleryUploadActivity extends AbsActivity implements View.OnClickListener,View.OnTouchListener{
	
	/**
	 * Request codes for the cover image only; work images use the Constant codes. All of them
	 * share one switch in onActivityResult, so their values must not collide with each other.
	 */
	public static final int REQUEST_CODE_CAMERA_AVATAR = 0; 
	public static final int REQUEST_CODE_GALLERY_AVATAR = 1; 
    
	private EditText etGalleryName,etGalleryAddress,etArtistNumber,etGalleryHistory;
	private EditText etGalleryArea,etGalleryIntroduce,etContactPerson,etContactTelphone; 
	private EditText etWebUrl,etWechat;
	private LinearLayout llImageUpload,llHint;
	private ImageView ivGallery;
	private Button btnGallery,btnUpload;
	private TextView tvTitle,tvWelcome,tvBack;
	private LoadingDialog loadingDialog;
	
	private Uri uri;
	private GridImageAdapter gridImageAdapter;
	/**
	 * Holds local file paths or server-relative urls of the work images, in grid order, plus a
	 * trailing "camera_default" entry while fewer than 10 real images are present; the adapter
	 * reads this same list object.
	 */
	private ArrayList<String> dataList;//选择的所有数据存放的容器
	private NoScrollGridView gridView;//所有的上传图片
	/**
	 * Receives the list returned by AlbumActivity before it is copied into dataList.
	 */
	private ArrayList<String> tDataList;//已经选择的所有数据存放的容器
	private String curAvatarPath="";// 当前选中的照片地址存放
	/**
	 * Target file for the cover photo taken with the camera; it is saved across recreation so the
	 * result can still be read.
	 */
	private File mCurAvatarFile;
	/**
	 * Slot i describes the work at dataList position i; the size of 10 matches the ten-image limit
	 * used throughout.
	 */
	private String[] artOpusAuthors = new String[10];
	private String[] artOpusNames = new String[10];
	private String[] artOpusSizes = new String[10];
	private String[] artOpusPrices = new String[10];
	private String[] artOpusMaterials = new String[10];
	/**
	 * Server image names the user removed in edit mode; they are taken out of retainFileList and
	 * joined into deleteFileName just before an update.
	 */
	private List<String> deleteFileList;//需要删除的图片
	/**
	 * Server image names loaded by setDefaultValue; whatever is left after removing deleteFileList
	 * is sent as retainFileName.
	 */
	private List<String> retainFileList;//需要保留的图片
	private String deleteFileName = "";
	private String retainFileName = "";
	/**
	 * Server url of the current cover, kept so an update that replaces the cover can send its
	 * name.
	 */
	private String avatarFileName = "";
	/**
	 * Zero means create mode; any other value is the id of the gallery being edited, sent as gaId.
	 */
	private int mGaId = 0;//画廊发布ID


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run while this screen is destroyed, so the output uri and cover file
		// are read back here; without them the camera branches of onActivityResult would find null
		// fields.
		if (savedInstanceState != null) {// 拍照期间本页被系统重建时, 取回拍照输出的文件
			uri = savedInstanceState.getParcelable("uri");
			mCurAvatarFile = (File) savedInstanceState.getSerializable("avatarFile");
		}
		setContentView(R.layout.activity_gallery_upload);
		initWidget();

	}
	
	private void initWidget() {
		deleteFileList = new ArrayList<String>();
		retainFileList = new ArrayList<String>();
		loadingDialog = new LoadingDialog(this);
		dataList = new ArrayList<String>();
		gridView = (NoScrollGridView) findViewById(R.id.gridview_image);
		// The adapter shares dataList itself, so later edits to the list appear after
		// notifyDataSetChanged or a fresh setAdapter.
		gridImageAdapter = new GridImageAdapter(this, dataList,loader,options);
		gridView.setAdapter(gridImageAdapter);
	    initGridViewListener();
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("编辑  上传");
		tvTitle.setVisibility(View.VISIBLE);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		tvWelcome = (TextView) findViewById(R.id.tv_welcome_user);
		etGalleryName = (EditText) findViewById(R.id.et_gallery_name);
		etGalleryAddress = (EditText) findViewById(R.id.et_gallery_address);
		etArtistNumber = (EditText) findViewById(R.id.et_gallery_artists);
		etGalleryHistory = (EditText) findViewById(R.id.et_gallery_history);
		etGalleryArea = (EditText) findViewById(R.id.et_gallery_area);
		etGalleryIntroduce = (EditText) findViewById(R.id.et_gallery_introduce);
		etGalleryIntroduce.setOnTouchListener(this);
		etContactPerson = (EditText) findViewById(R.id.et_gallery_contact_person);
		etContactTelphone = (EditText) findViewById(R.id.et_gallery_contact_telphone);
		etWebUrl = (EditText) findViewById(R.id.et_gallery_web);
		etWechat = (EditText) findViewById(R.id.et_gallery_wechat);
		

		btnGallery = (Button) findViewById(R.id.btn_gallery);
		btnGallery.setOnClickListener(this);
		ivGallery = (ImageView) findViewById(R.id.iv_gallery);
		ivGallery.setOnClickListener(this);
		btnUpload = (Button) findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(this);
		llImageUpload = (LinearLayout) findViewById(R.id.ll_image_upload);
		llHint = (LinearLayout) findViewById(R.id.ll_hint);
		llImageUpload.setOnClickListener(this);
		
		// Phone number and identity come from shared preferences, each defaulting to "" when
		// unset.
		tvWelcome.setText("欢迎您"+SPUtil.get(this, Constant.SP_PHONE_NUMBER, "").toString()
				+SPUtil.get(this, Constant.SP_IDENTITY, "").toString());
		
		// A non-zero id switches the screen to edit mode; the fetch is asynchronous, so the fields
		// fill in only after its response.
		mGaId = getIntent().getIntExtra("id", 0);
		if(mGaId!=0){
			requestHTTPGetMyGalleryInfo();
		}
		
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		// With no images the hint area is shown and is itself the tap target; once images exist
		// the grid is shown and the container's click listener is cleared, so only grid items
		// react.
		if(dataList.size()<=0){
			gridView.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(this);
			llHint.setVisibility(View.VISIBLE);
		}else{
			gridView.setVisibility(View.VISIBLE);
			llHint.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(null);
		}
		gridImageAdapter.notifyDataSetChanged();
	}


	@Override
	public void onClick(View v) {
		// The cover button and cover image both open the cover chooser; the hint area opens the
		// work-image chooser.
		switch (v.getId()) {
		case R.id.btn_gallery:
		case R.id.iv_gallery:
			selectGallery();
			break;
		case R.id.btn_upload:
			doUploadEvent();		
			break;
		case R.id.ll_image_upload:
			uploadImageEvent();
			break;
		case R.id.tv_back:
			finish();
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * Cover chooser: index 0 of the resource array starts the camera and index 1 the system
	 * picker; any other index does nothing.
	 */
	private void selectGallery(){
		new AlertDialog.Builder(this).setItems(
				getResources().getStringArray(R.array.editor_dialog_item),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						switch (which) {
						case 0:
							selectImageByCamera();
							break;
						case 1:
							selectImageFromGallery();
							break;
						default:
							break;
						}
					}
				}).show();
	}
	
	



	/**
	 * Creates a FirstArt folder on external storage and a file named with the current millisecond
	 * time, so each shot gets a new name. If creating the empty file fails, the error is only
	 * printed and the camera is still launched.
	 */
	private void selectImageByCamera() {
		File dir = new File(Environment.getExternalStorageDirectory(), "FirstArt");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mCurAvatarFile = new File(dir, "img" + System.currentTimeMillis() + ".jpg");
		// 检查图片是否存在
		if (!mCurAvatarFile.exists()) {
			try {
				mCurAvatarFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to this file instead of returning a thumbnail;
		// onActivityResult then reads mCurAvatarFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurAvatarFile)); 
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_AVATAR);
	}

	private void selectImageFromGallery() {
		// The picker returns a content uri, which changeUriToPath turns into a file path.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		startActivityForResult(intent, REQUEST_CODE_GALLERY_AVATAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		// Only successful results are handled; a cancelled camera or picker leaves every list and
		// field as it was, and super is called only inside this branch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A camera cover is read back from mCurAvatarFile, and its path becomes curAvatarPath,
			// the value later uploaded as the cover.
			case REQUEST_CODE_CAMERA_AVATAR:
				ivGallery.setVisibility(View.VISIBLE);
				btnGallery.setVisibility(View.GONE);
				ivGallery.setImageURI(Uri.fromFile(mCurAvatarFile));
				// 保存本地图片路径
				curAvatarPath = mCurAvatarFile.getAbsolutePath();
				break;
			// The image view is switched on before the path lookup, so when no path is found it
			// stays visible but shows no new image and curAvatarPath is left unchanged.
			case REQUEST_CODE_GALLERY_AVATAR:
				ivGallery.setVisibility(View.VISIBLE);
				btnGallery.setVisibility(View.GONE);
				Uri fileUri = data.getData(); 
				// changeUriToPath also sets curAvatarPath as a side effect, which is how a picked
				// cover reaches the upload.
				String path=changeUriToPath(fileUri);
				if (path == null) {
					break;
				}
				ivGallery.setImageURI(Uri.fromFile(new File(path)));  
				break;
		   // Work image from the camera: the file written to uri is decoded with a 400 by 400
		   // bound, saved under a new millisecond name, and its saved path is added to the grid.
		   case Constant.TAKE_PICTURE_FROM_CAMERA://拍照添加作品
			   String sdStatus = Environment.getExternalStorageState();
				// Without mounted storage the method returns at once, skipping the list update and
				// super.
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					return;
				} else {
					// 有SD卡
					Bitmap bitmap = ImageUtil.getUriBitmap(GalleryUploadActivity.this,
							uri, 400, 400);
					String filename = System.currentTimeMillis() + ".jpg";
					String cameraImagePath = FileUtils.saveBitToSD(bitmap, filename);
					// Whenever any entry contains the placeholder, the last element is removed,
					// which strips the trailing placeholder. Example: [a, b, camera_default]
					// becomes [a, b], then [a, b, c], then [a, b, c, camera_default]; with nine
					// images the tenth is added and no placeholder returns.
					for (int i = 0; i < dataList.size(); i++) {
						String nameString = dataList.get(i);
						if (nameString.contains("camera_default")) {
							dataList.remove(dataList.size()-1);
						}
					}
					dataList.add(cameraImagePath);
					if (dataList.size() < 10) {
						dataList.add("camera_default");
					}
					// Setting the adapter again redraws the grid from the changed list.
					gridView.setAdapter(gridImageAdapter);
				}
				break;
		   // The album result replaces the whole grid list; a null list leaves dataList empty with
		   // no placeholder.
		   case Constant.TAKE_PICTURE_FROM_GALLERY://从相册选择作品
			    Bundle bundle = data.getExtras();
				tDataList = (ArrayList<String>) bundle
						.getSerializable("dataList");
				dataList.clear();
				if(tDataList!=null){
					for (int i = 0; i < tDataList.size(); i++) {
						dataList.add(tDataList.get(i));
					}
					if(dataList.size()<10){
						dataList.add("camera_default");
					}
				}
				gridView.setAdapter(gridImageAdapter);
				break;
		   // ExhibitionDeleteActivity returns either "save", with an edited description for one
		   // position, or a delete of that position.
		   case Constant.DELETE_IMAGE://作品描述保存或删除
			   String action = data.getStringExtra("action");
			   if(action.equals("save")){
				   // The five description fields are written back into slot position, so the next
				   // open of that item and the upload both see them.
				   int position = data.getIntExtra("position", -1);
				   ExhibitionArtModel artModel = (ExhibitionArtModel) data.getSerializableExtra("artModel");
				   artOpusNames[position] = artModel.opusName;
				   artOpusSizes[position] = artModel.opusSize;
				   artOpusPrices[position] = artModel.price;
				   artOpusAuthors[position] = artModel.authorName;
				   artOpusMaterials[position] = artModel.opusMaterial;
			   }else{
				   int position = data.getIntExtra("position", -1);
				   String delfilename = data.getStringExtra("delFileName");
				   // A non-empty name marks an image that already exists on the server, so it is
				   // queued for deleteFileName in the next update.
				   if(!delfilename.equals("")){//表示需要删除已经是服务器上的图片
					   deleteFileList.add(delfilename);
				   }
				   // The image is removed, and moveToFront shifts the descriptions up by one slot,
				   // so the arrays stay aligned with the list.
				   dataList.remove(position);
				   moveToFront(position);
				   // A placeholder is appended, then if two entries contain "default" the one
				   // before the end is dropped. Example: [a, b, camera_default] deleting 0 gives
				   // [b, camera_default, camera_default], two defaults, index 1 removed, leaving
				   // [b, camera_default]; from ten full images one placeholder is added and kept.
				   if (dataList.size() < 10) {
					   dataList.add(dataList.size(),"camera_default");
					   int defaultNum = 0;
					   for (int i = 0; i < dataList.size(); i++) {
						   String nameString = dataList.get(i);
						   if (nameString.contains("default")) {
							   defaultNum++;
						   }
					   }
					   if (defaultNum >= 2) {
						   dataList.remove(dataList.size() - 2);
					   }
				   }
				   gridImageAdapter.notifyDataSetChanged();
			   }		   
			   
			   break;

		default:
			break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		
	}

	/***
	 * 上移一位
	 * @param position
	 */
	private void moveToFront(int position){
		
		// Copies slot i+1 into slot i for every slot from position to 8 and blanks slot i+1 each
		// time, so the last slot ends as "". Example: position 2 moves slot 3 to 2, slot 4 to 3,
		// and so on up to slot 9 to 8. Position 9 skips the loop and is blanked below.
		for(int i=position;i<9;i++){
			artOpusNames[i] = artOpusNames[i+1];
			artOpusSizes[i] = artOpusSizes[i+1];
			artOpusPrices[i] = artOpusPrices[i+1];
			artOpusAuthors[i] = artOpusAuthors[i+1];
			artOpusMaterials[i] = artOpusMaterials[i+1];
			artOpusNames[i+1] = "";
			artOpusSizes[i+1] = "";
			artOpusPrices[i+1] = "";
			artOpusAuthors[i+1] = "";
			artOpusMaterials[i+1] = "";
		}
		if(position==9){
			   artOpusNames[position] = "";
			   artOpusSizes[position] = "";
			   artOpusPrices[position] = "";
			   artOpusAuthors[position] = "";
			   artOpusMaterials[position] = "";
		}
		
	}
	
	
	/**
	 * Looks up the DATA column for the uri with managedQuery, which ties the cursor to this
	 * activity's lifecycle. It returns null when the column is missing, no row exists or the value
	 * is null; otherwise it stores the path in curAvatarPath and returns it.
	 */
	private String changeUriToPath(Uri uri){
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualImageCursor = managedQuery(uri, proj, null, null, null); 
		int actual_image_column_index = actualImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (actual_image_column_index < 0 || !actualImageCursor.moveToFirst() || actualImageCursor.isNull(actual_image_column_index)) {
			return null;// 图片没有本地文件路径
		}
		curAvatarPath = actualImageCursor.getString(actual_image_column_index);
		return curAvatarPath;
	}
	
	
	/**
	 * Chooser used from the empty hint area, before the grid exists. The camera option deletes any
	 * old file at Constant.FILE_PATH and keeps its uri in the field that onSaveInstanceState
	 * persists, because the TAKE_PICTURE_FROM_CAMERA branch reads the photo through that uri.
	 */
	private void uploadImageEvent() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(new String[] { "拍照", "从图库选择" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent cameraIntent = new Intent();
							cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// 删除旧的拍照文件
							File file = new File(Constant.FILE_PATH);
							if (file.exists()) {
								file.delete();
							}
							uri = Uri.fromFile(file);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(cameraIntent,Constant.TAKE_PICTURE_FROM_CAMERA);
							dialog.dismiss();
							break;
						case 1:
							// The album is launched with the ten-image limit and this screen's
							// marker stored in static Constant fields, and, unlike
							// showSelectImageDialog, with no dataList extra.
							Intent intent = new Intent(GalleryUploadActivity.this,
									AlbumActivity.class);
							Constant.PIC_NUMBER = 10;
							Constant.WHAT_ATY = Constant.GALLERYUPLOAD_ATY;
							startActivityForResult(intent,Constant.TAKE_PICTURE_FROM_GALLERY);
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				}).show();

	}



	private void initGridViewListener() {
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the last entry when it is the placeholder opens the add dialog; any
				// other entry opens ExhibitionDeleteActivity with its position, path and current
				// description, and that activity's result comes back as DELETE_IMAGE.
				if (dataList.get(position).contains("camera_default")) {

					// dataList.size() - 1 equals 10 only with eleven entries, so in practice a
					// placeholder at the end always opens the add dialog.
					if (position == dataList.size() - 1&& dataList.size() - 1 != 10) {
						showSelectImageDialog();
					}else {
						
						// This branch is reached only for a placeholder that is not last, and
						// sends the same extras as a real image.
						Intent intent = new Intent(mActThis,ExhibitionDeleteActivity.class);
						intent.putExtra("position", position);
						ExhibitionArtModel artModel = new ExhibitionArtModel();
						artModel.opusName = artOpusNames[position];
						artModel.opusSize = artOpusSizes[position];
						artModel.price = artOpusPrices[position];
						artModel.authorName = artOpusAuthors[position];
						artModel.opusMaterial = artOpusMaterials[position];
						intent.putExtra("artModel", artModel);
						intent.putExtra("path", dataList.get(position));
						startActivityForResult(intent,Constant.DELETE_IMAGE);
					}

				} else {
					Intent intent = new Intent(mActThis,ExhibitionDeleteActivity.class);
					intent.putExtra("position", position);
					ExhibitionArtModel artModel = new ExhibitionArtModel();
					artModel.opusName = artOpusNames[position];
					artModel.opusSize = artOpusSizes[position];
					artModel.price = artOpusPrices[position];
					artModel.authorName = artOpusAuthors[position];
					artModel.opusMaterial = artOpusMaterials[position];
					intent.putExtra("artModel", artModel);
					intent.putExtra("path", dataList.get(position));
					startActivityForResult(intent,Constant.DELETE_IMAGE);
				}
			}
		});

	}

	
	/**
	 * Add dialog used once the grid has images. Its camera option matches uploadImageEvent, and
	 * its album option passes the current real images as the "dataList" extra, because the album
	 * result replaces dataList entirely.
	 */
	private void showSelectImageDialog() {
		final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);
		View picAddInflate = View.inflate(mActThis,
				R.layout.item_dialog_camera, null);
		TextView camera = (TextView) picAddInflate
				.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent cameraIntent = new Intent();
				cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// 删除旧的拍照文件
				File file = new File(Constant.FILE_PATH);
				if (file.exists()) {
					file.delete();
				}
				uri = Uri.fromFile(file);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(cameraIntent, Constant.TAKE_PICTURE_FROM_CAMERA);
				picAddDialog.dismiss();
			}

		});

		TextView mapStroge = (TextView) picAddInflate
				.findViewById(R.id.mapstorage);
		mapStroge.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mActThis,
						AlbumActivity.class);
				Bundle bundle = new Bundle();
			    // The placeholder is stripped first, so only real paths are sent to the album.
			    bundle.putStringArrayList("dataList",getIntentArrayList(dataList));
				Constant.WHAT_ATY = Constant.GALLERYUPLOAD_ATY;
				Constant.PIC_NUMBER = 10;
			    intent.putExtras(bundle);
				startActivityForResult(intent,Constant.TAKE_PICTURE_FROM_GALLERY);
				picAddDialog.dismiss();
			}

		});

		TextView cancel = (TextView) picAddInflate
				.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				picAddDialog.dismiss();
			}

		});

		picAddDialog.setContentView(picAddInflate);
		picAddDialog.show();
	}
	

	
	
	/**
	 * 去掉拍照占位项后的图片列表
	 * @param dataList
	 * @return
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList){	
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String string : dataList) {
			 if(!string.contains("camera_default")){
				 tDataList.add(string);
			 }
		}	
		return tDataList;	
	}
	
	/***
	 * 获取需要更新的图片
	 * @param dataList
	 * @return
	 */
	private ArrayList<String> getUpdateImageList(ArrayList<String> dataList){
		ArrayList<String> imgList = new ArrayList<String>();
		for (String string : dataList) {
			if (!string.contains("camera_default")) {
				if(string.contains("storage")){//获取内存中的路径eg:bin/storage/run.png
					imgList.add(string);
				}
			}
		}
		return imgList;
	}
	
	
	/***
	 * 上传画廊数据
	 */
	private void doUploadEvent() {
			 String galleryName = etGalleryName.getText().toString();
			 String galleryAddres = etGalleryAddress.getText().toString();
			 String galleryArtistNumber = etArtistNumber.getText().toString();
			 String galleryIntroduce = etGalleryIntroduce.getText().toString();
			 String contactName = etContactPerson.getText().toString();
			 String contactTelphone = etContactTelphone.getText().toString();
			 
			 if (StringUtil.isNull(curAvatarPath)) {
				ToastUtil.showToast(this,"请选择画廊形象照或代表藏品");
			 } else if(StringUtil.isNull(galleryName)){
				ToastUtil.showToast(this,"请填画廊名称");
			 }else if(StringUtil.isNull(galleryAddres)){
				ToastUtil.showToast(this,"请填写画廊地址");
			 }else if(StringUtil.isNull(galleryArtistNumber)){
				ToastUtil.showToast(this,"请填写代理艺术家人数");
			 }else if(StringUtil.isNull(galleryIntroduce)){
				ToastUtil.showToast(this,"请填写画廊简介");
			 }else if(StringUtil.isNull(contactName)){
				ToastUtil.showToast(this,"请填写画廊联系人姓名");
			 }else if(StringUtil.isNull(contactTelphone)){
				ToastUtil.showToast(this,"请填写联系电话或手机");
			 }else{
				 // At least one real work image is required, and every work from slot 0 to count
				 // minus 1 needs both a name and a size.
				 if(getIntentArrayList(dataList).size()==0){
					ToastUtil.showToast(this,"上传画廊代表典藏不能为空,请选择代表典藏上传");
					return;
				 }
				 boolean descIsEmpty = false;
				 for(int i=0;i<getIntentArrayList(dataList).size();i++){
					 String name = artOpusNames[i];
					 String size = artOpusSizes[i];
					 if(StringUtil.isNull(name)||StringUtil.isNull(size)){
						 descIsEmpty = true;
						 break;
					 }
				 }
				 if(descIsEmpty){
					 ToastUtil.showToast(this,"请点击所上传的作品进行详情描述");
					 return;
				 }
				 
			    // The button label is the mode flag: setDefaultValue changes it to "确认修改", so any
			    // other label means update.
			    if(btnUpload.getText().toString().equals("确定发布")){
			    	loadingDialog.setTitle("发布中，请稍候...");
					loadingDialog.show();
				    requestHTTPUploadGallery();
			    }else{//确认修改
			    	//从保留列表中移除要删除的图片
			    	deleteFileName = "";
			    	retainFileName = "";
			    	for(String deleteName:deleteFileList){
			    		 retainFileList.remove(deleteName);
			    		 deleteFileName +=deleteName+",";
			    	}
			    	for(String retainName:retainFileList){
			    		retainFileName +=retainName+",";
			    	}
			    	loadingDialog.setTitle("修改中，请稍候...");
					loadingDialog.show();
			    	requestHTTPUpdateGalleryInfo();
			    }
			 }
	}
	
	
	

	/***
	 * 上传画廊
	 */
	private void requestHTTPUploadGallery(){
		
		// Create request. The cover goes in the single "vividPhoto" part and the works in the
		// "fileUp" list part, in grid order.
		String url = "https://server.example/OneArt/gaRelease";
		String filePartName = "fileUp";
		String fileSinglePartName = "vividPhoto";
		
		JSONArray jaAuthor = new JSONArray();
		JSONArray jaName = new JSONArray();
		JSONArray jaSize = new JSONArray();
		JSONArray jaMaterial = new JSONArray();
		JSONArray jaPrice = new JSONArray();
		// Each JSON array gets one entry per real work, null becoming "", so index i in every
		// array describes the i-th file in files.
		for(int i=0;i<getIntentArrayList(dataList).size();i++){
			String author = artOpusAuthors[i];
			String name = artOpusNames[i];
			String size = artOpusSizes[i];
			String material = artOpusMaterials[i];
			String price = artOpusPrices[i];
			if(StringUtil.isNull(author))
				author = "";
			if(StringUtil.isNull(name))
				name = "";
			if(StringUtil.isNull(size))
				size = "";
			if(StringUtil.isNull(material))
				material = "";
			if(StringUtil.isNull(price))
				price = "";
			jaAuthor.put(author);
			jaName.put(name);
			jaSize.put(size);
			jaMaterial.put(material);
			jaPrice.put(price);
		}
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId",SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
		params.put("gaName", etGalleryName.getText().toString());
		params.put("gaAddress", etGalleryAddress.getText().toString());
		params.put("artCount", etArtistNumber.getText().toString());
		params.put("createDuration", etGalleryHistory.getText().toString());
		params.put("gaArea", etGalleryArea.getText().toString());
		params.put("brief", etGalleryIntroduce.getText().toString());
		params.put("contactsName", etContactPerson.getText().toString());
		params.put("phoneNum", etContactTelphone.getText().toString());
		params.put("webAddress", etWebUrl.getText().toString());
		params.put("wXin", etWechat.getText().toString());
		params.put("authorName", jaAuthor.toString());
		params.put("opusName", jaName.toString());
		params.put("opusSize", jaSize.toString());
		params.put("opusMaterial",jaMaterial.toString());
		params.put("price", jaPrice.toString());
		params.put("token",SPUtil.get(this, Constant.SP_TOKEN, "").toString());
		
		// The cover and each work are recompressed into artTemp copies, and those copies are what
		// is uploaded.
		File singleFile = new File(curAvatarPath);
		File file = dealWithImage(singleFile);
		
		List<File> files = new ArrayList<File>();
		int fileNumber = getIntentArrayList(dataList).size();
		for (int i = 0; i < fileNumber; i++) {
			File f = new File(getIntentArrayList(dataList).get(i));
			files.add(dealWithImage(f));
		}
		
		MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				ToastUtil.showToast(GalleryUploadActivity.this,"网络不给力");
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				// The status field chooses the outcome: success clears artTemp and closes the
				// screen, a token error logs the user out through ErrorToken, and any other status
				// shows the server's message.
				int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
				if(status==Constant.REQUEST_SUCCESS_CODE){
					ToastUtil.showToast(GalleryUploadActivity.this, "发布成功");
					File dir = new File(Environment.getExternalStorageDirectory(),"/artTemp");
					FileUtils.deleteDirectory(dir.getAbsolutePath());
					finish();
				}else if(status==Constant.REQUEST_ERROR_TOKEN){
					ErrorToken.doLogoutEvent(GalleryUploadActivity.this);
				}else{
					String msg = JsonUtil.getJsonValueByKey(response, "message");
					ToastUtil.showToast(GalleryUploadActivity.this,msg);
				}
				
			}
		}, fileSinglePartName, file, filePartName, files, params);
		// In Volley this is the per-attempt timeout in ms, then the retry count, then the backoff
		// multiplier, so one retry follows a 35 s timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(35 * 1000, 1, 1.0f));//35s超时
	    RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
		
	}
	
	
	/***
	 * 修改画廊资料信息
	 */
	private void requestHTTPUpdateGalleryInfo(){
		
		// Update request. It sends the same description arrays for every work, including kept
		// server images, plus gaId and the delete and retain name lists built by doUploadEvent.
		String url = "https://server.example/OneArt/gaUpdateAndroid";
		String filePartName = "fileUp";
		String fileSinglePartName = "vividPhoto";
		
		JSONArray jaAuthor = new JSONArray();
		JSONArray jaName = new JSONArray();
		JSONArray jaSize = new JSONArray();
		JSONArray jaMaterial = new JSONArray();
		JSONArray jaPrice = new JSONArray();
		for(int i=0;i<getIntentArrayList(dataList).size();i++){
			String author = artOpusAuthors[i];
			String name = artOpusNames[i];
			String size = artOpusSizes[i];
			String material = artOpusMaterials[i];
			String price = artOpusPrices[i];
			if(StringUtil.isNull(author))
				author = "";
			if(StringUtil.isNull(name))
				name = "";
			if(StringUtil.isNull(size))
				size = "";
			if(StringUtil.isNull(material))
				material = "";
			if(StringUtil.isNull(price))
				price = "";
			jaAuthor.put(author);
			jaName.put(name);
			jaSize.put(size);
			jaMaterial.put(material);
			jaPrice.put(price);
		}
		
		System.out.println("删除的图片="+deleteFileName+"   保留的图片="+retainFileName);
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId",SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
		params.put("gaId", String.valueOf(mGaId));
		params.put("gaName", etGalleryName.getText().toString());
		params.put("deleteFileName", deleteFileName);
		params.put("retainFileName", retainFileName);
		params.put("gaAddress", etGalleryAddress.getText().toString());
		params.put("artCount", etArtistNumber.getText().toString());
		params.put("createDuration", etGalleryHistory.getText().toString());
		params.put("gaArea", etGalleryArea.getText().toString());
		params.put("brief", etGalleryIntroduce.getText().toString());
		params.put("contactsName", etContactPerson.getText().toString());
		params.put("phoneNum", etContactTelphone.getText().toString());
		params.put("webAddress", etWebUrl.getText().toString());
		params.put("wXin", etWechat.getText().toString());
		params.put("authorName", jaAuthor.toString());
		params.put("opusName", jaName.toString());
		params.put("opusSize", jaSize.toString());
		params.put("opusMaterial",jaMaterial.toString());
		params.put("price", jaPrice.toString());
		params.put("token",SPUtil.get(this, Constant.SP_TOKEN, "").toString());
		
		File file;
		//修改资料时,若是本地路径，表示重新选择有修改，那么可以直接传图片
		if(curAvatarPath.contains("http://")){
		   file = null;
		}else{
		   params.put("avatarFileName",StringUtil.splitImageName(avatarFileName));
		   File singleFile = new File(curAvatarPath);
		   file = dealWithImage(singleFile);
		}
		
		//编辑画廊只需要修改已更新的图片，那么其他图片应该保留原样
		List<File> files = new ArrayList<File>();
		// Only newly added local images are sent as files; their descriptions still sit at their
		// grid positions in the arrays above.
		int fileNumber = getUpdateImageList(dataList).size();
		for (int i = 0; i < fileNumber; i++) {
			File f = new File(getUpdateImageList(dataList).get(i));
			files.add(dealWithImage(f));
		}
	
		MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				ToastUtil.showToast(GalleryUploadActivity.this,Constant.ERROR_CONNECT_TO_SERVER);
			}
		}, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
				if(status==Constant.REQUEST_SUCCESS_CODE){
					ToastUtil.showToast(GalleryUploadActivity.this, "修改成功");
					File dir = new File(Environment.getExternalStorageDirectory(),"/artTemp");
					FileUtils.deleteDirectory(dir.getAbsolutePath());
					finish();
				}else if(status==Constant.REQUEST_ERROR_TOKEN){
					ErrorToken.doLogoutEvent(GalleryUploadActivity.this);
				}else{
					String msg = JsonUtil.getJsonValueByKey(response, "message");
					ToastUtil.showToast(GalleryUploadActivity.this,msg);
				}
				System.out.println("response=="+response);
			}
		}, fileSinglePartName, file, filePartName, files, params);
		// Same timeout and single retry as the create request.
		request.setRetryPolicy(new DefaultRetryPolicy(35*1000, 1, 1.0f));
	    RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}
	
	
	/***
     * 对图片进行处理
     */
    public File dealWithImage(File file){
		// Decodes a reduced bitmap from the source path and writes it to a new file in artTemp;
		// the source file is left untouched.
		Bitmap bitmap = ImageUtil.getSmallBitmap(file.getAbsolutePath());
    	File dir = new File(Environment.getExternalStorageDirectory(),"/artTemp");
    	if(!dir.exists()){
    		dir.mkdirs();
    	}
    	SimpleDateFormat SDFormat =   new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = SDFormat.format(new Date());
        // The name combines second-resolution time with milliseconds, e.g.
        // IMG_<date>_<millis>.jpg, so two images processed in the same second still get distinct
        // files.
        File newFile = new File(dir,"IMG_"+date+"_"+System.currentTimeMillis()+".jpg");
        ImageUtil.Bitmap2File(bitmap, newFile.getAbsolutePath());
    	return newFile;
    }
	
    
    
    /***
	 * 获取我的画廊信息
	 */
	private void requestHTTPGetMyGalleryInfo(){
		// Fetches this user's release for gaId with a POST whose form fields come from getParams.
		// Only the first gallery in releaseList is used, and an empty list leaves the form blank.
		String url = "https://server.example/OneArt/gaMyRelease";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				 System.out.println("请求我的发布信息response="+response);
				 int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
				 if(status==Constant.REQUEST_SUCCESS_CODE){
					 String data = JsonUtil.getJsonValueByKey(response, "data");
					 String releaseList = JsonUtil.getJsonValueByKey(data, "releaseList");
					 List<GalleryModel> gaList = JsonUtil.parseGalleryList(releaseList);
					 if(gaList.size()>0){
						 GalleryModel ga = gaList.get(0);
						 setDefaultValue(ga);
					 }
				 }else if(status==Constant.REQUEST_ERROR_TOKEN){
					 ErrorToken.doLogoutEvent(GalleryUploadActivity.this);
				 }else{
					 String msg = JsonUtil.getJsonValueByKey(response, "message");
					 ToastUtil.showToast(GalleryUploadActivity.this,msg);
				 }
			 }
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showToast(GalleryUploadActivity.this,Constant.ERROR_CONNECT_TO_SERVER);
			}
		}){
			 @Override
			 protected Map<String, String> getParams() throws AuthFailureError {
				 Map<String, String> params = new HashMap<String, String>();
				 params.put("userId",SPUtil.get(GalleryUploadActivity.this, Constant.SP_USER_ID, 0).toString());
				 params.put("gaId", String.valueOf(mGaId));
				 params.put("token", SPUtil.get(GalleryUploadActivity.this, Constant.SP_TOKEN,"").toString());
				 return params;
			 }
		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}
	
	
	/***
	 * 填充默认值
	 * @param ga
	 */
	private void setDefaultValue(GalleryModel ga){
		curAvatarPath = "http://server.example/OneArt/"+ga.image.get(0).url;
	    avatarFileName = ga.image.get(0).url;
		// Making the name field non-focusable keeps it from being edited during an update.
		etGalleryName.setFocusable(false);
		etGalleryName.setText(ga.gaName);
		etGalleryAddress.setText(ga.gaAddress);
		etArtistNumber.setText(ga.artCount);
		etGalleryHistory.setText(ga.createDuration);
		etGalleryArea.setText(ga.gaArea);
		etGalleryIntroduce.setText(ga.brief);
		etContactPerson.setText(ga.contactsName);
		etContactTelphone.setText(ga.phoneNum);
		etWebUrl.setText(ga.webAddress);
		etWechat.setText(ga.wXin);
		// The new label is what doUploadEvent checks to send an update instead of a create.
		btnUpload.setText("确认修改");
		btnUpload.setOnClickListener(this);
		
		// The kept-image names are reset and rebuilt from the server list, so each fetch starts a
		// fresh retain set.
		retainFileList.clear();
		
		// Server urls are appended to dataList and slot i of each description array is filled from
		// imageList position i; splitImageName gives the bare file name used in retainFileName.
		for(int i=0;i<ga.imageList.size();i++){
			dataList.add(ga.imageList.get(i).url);
			retainFileList.add(StringUtil.splitImageName(ga.imageList.get(i).url));//保留原有图片名称eg："run.png"
			System.out.println("图片的路径为:"+ga.imageList.get(i).url);
			artOpusNames[i] = ga.imageList.get(i).opusName;
			artOpusSizes[i] = ga.imageList.get(i).opusSize;
			artOpusPrices[i] = ga.imageList.get(i).price;
			artOpusMaterials[i] = ga.imageList.get(i).opusMaterial;
			artOpusAuthors[i] = ga.imageList.get(i).authorName;
		}
		if(dataList.size()<10){
			dataList.add("camera_default");
		}
		
		if(ga.image.size()>0){
			btnGallery.setVisibility(View.GONE);
			ivGallery.setVisibility(View.VISIBLE);
			// RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and the cover is cached in memory
			// and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage("http://server.example/OneArt/"+ga.image.get(0).url, ivGallery, options);
		}
		
		// The response arrives after onResume has already run, so the grid and hint visibility are
		// recalculated here in the same way.
		if(dataList.size()<=0){
			gridView.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(this);
			llHint.setVisibility(View.VISIBLE);
		}else{
			gridView.setVisibility(View.VISIBLE);
			llHint.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(null);
		}
		gridImageAdapter.notifyDataSetChanged();
	}

	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_gallery_introduce:
			// While a finger is on the introduction field, the parent is told not to intercept
			// touches, so a scrolling parent leaves the field's own scrolling alone; on ACTION_UP
			// this is released.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
				default:
					break;
			}
			break;
		}
		// Returning false lets the EditText handle the event as usual.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Ends the analytics session that onResume starts.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Persists the two camera targets that onCreate restores, covering both the work-image uri
		// and the cover file.
		outState.putParcelable("uri", uri);
		outState.putSerializable("avatarFile", mCurAvatarFile);
	}
}
