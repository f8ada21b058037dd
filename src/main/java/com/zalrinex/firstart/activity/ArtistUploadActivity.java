/*
 * Collects an artist's profile and up to 12 artwork images, then sends them to the server as one
 * multipart request, either as a new release or as an edit of an existing one. On start it asks
 * the server for the user's existing release; if one exists, setDefaultValue fills the form and
 * switches the activity into edit mode. The image grid is backed by dataList, whose entries line
 * up by index with the four artOpus metadata arrays. A trailing "camera_default" placeholder in
 * dataList serves as the add button. Results from the camera, from AlbumActivity and from
 * ArtistDeleteActivity come back through onActivityResult, which reshapes dataList and the
 * metadata arrays before doUploadEvent validates them and picks the request to send.
 */
package com.zalrinex.firstart.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.zalrinex.firstart.activity.chooseimage.ArtistDeleteActivity;
import com.zalrinex.firstart.adapter.GridImageAdapter;
import com.zalrinex.firstart.model.ArtistArtModel;
import com.zalrinex.firstart.model.ArtistModel;
import com.zalrinex.firstart.util.FileUtils;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.MultipartRequest;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.DateDialog;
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
 * 画家编辑上传
 *
 */
@SuppressLint("SimpleDateFormat")
public class ArtistUploadActivity extends AbsActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Request codes for the avatar flows; the artwork flows use the Constant codes instead, and
	 * onActivityResult switches on both sets.
	 */
	public static final int REQUEST_CODE_CAMERA_AVATAR = 0;// 拍摄画家肖像
	public static final int REQUEST_CODE_GALLERY_AVATAR = 1;// 从相册中选择画家肖像
	
	private TextView tvBack,tvTitle,tvWelcomeUser;
	private Button btnArtStyle,btnAvatar,btnUpload;
	private ImageView ivAvatar;
	private EditText etArtistName,etBirthday,etArtistIntroduce,etTelphone,etWeibo;
	private LoadingDialog loadingDialog;
	/**
	 * Art categories offered by popupArtStyle; the chosen string is sent as artType.
	 */
	private List<String> styleList;
	private PopupWindow artStylePopupWindow;// 艺术类型
	
	/**
	 * Output file handed to the camera for an avatar shot; saved across recreation in
	 * onSaveInstanceState.
	 */
	private File mCurAvatarFile;// 画家头像文件
	private String curAvatarPath="";
	
	private NoScrollGridView gridView;// 画家作品列表
	private GridImageAdapter gridImageAdapter;
	/**
	 * Grid entries: local image paths or server image names, plus the "camera_default" placeholder
	 * as the last entry while fewer than 12 images are present.
	 */
	private ArrayList<String> dataList;// 画家上传的作品
	/**
	 * Selection most recently returned by AlbumActivity, copied into dataList.
	 */
	private ArrayList<String> tDataList;// 画家上传的作品
	private LinearLayout llImageUpload;// 点击图片上传作品
	private LinearLayout llImageHint;// 点击图片上传作品
	
	/**
	 * Per-artwork metadata, with 12 slots indexed by grid position, so slot i describes dataList
	 * entry i.
	 */
	private String[] artOpusNames = new String[12];// 作品名称数组
	private String[] artOpusSizes = new String[12];// 作品尺寸数组
	private String[] artOpusPrices = new String[12];// 作品价格数组
	private String[] artOpusBriefs = new String[12];// 作品简介数组
	
	/**
	 * Server id of the release being edited; it stays 0 until setDefaultValue loads one.
	 */
	private int  mArtId = 0;// 画家对应艺术表id

	/**
	 * Comma-terminated lists of server file names built by doUploadEvent just before an edit
	 * request.
	 */
	private String deleteFileName = "";// 修改的时候，删除文件
	private String retainFileName = "";// 修改的时候，保留的文件
	/**
	 * retainFileList starts as every image name loaded from the server; deleteFileList grows each
	 * time a loaded image is removed in the editor.
	 */
	private List<String> deleteFileList;// 删除文件的list
	private List<String> retainFileList;// 保留文件的list
	
	/**
	 * Server name of the loaded avatar, sent back as avatarFileName when a new avatar replaces it.
	 */
	private String avatarFileName = "";// 头像文件名
	
	/**
	 * @注释：拍照与相册
	 */
	private Uri uri;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may cause this activity to be destroyed, so the pending output uri and
		// avatar file are restored before any result arrives.
		if (savedInstanceState != null) {// 拍照期间本页被系统重建时, 取回拍照输出的文件
			uri = savedInstanceState.getParcelable("uri");
			mCurAvatarFile = (File) savedInstanceState.getSerializable("avatarFile");
		}
		setContentView(R.layout.activity_artist_upload);
		initWidget();
	}

	/**
	 * Wires every view and builds the category list, then starts the asynchronous fetch that may
	 * switch the form into edit mode.
	 */
	private void initWidget() {
		
		deleteFileList = new ArrayList<String>();
		retainFileList = new ArrayList<String>();
		
		dataList = new ArrayList<String>();
		gridView = (NoScrollGridView)findViewById(R.id.gridview_image);
		// The adapter holds the same dataList instance, so changes made to the list show up after
		// notifyDataSetChanged or setAdapter.
		gridImageAdapter = new GridImageAdapter(this,dataList,loader,options);
		gridView.setAdapter(gridImageAdapter);
		initGridViewListener();
		
		loadingDialog = new LoadingDialog(this);
		
		tvBack = (TextView)findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText("编辑上传");
		tvTitle.setVisibility(View.VISIBLE);
		tvWelcomeUser = (TextView)findViewById(R.id.tv_welcome_user);
		
		btnArtStyle = (Button)findViewById(R.id.btn_art_style);
		btnArtStyle.setOnClickListener(this);
		
		btnAvatar = (Button)findViewById(R.id.btn_avatar);
		ivAvatar = (ImageView)findViewById(R.id.iv_avatar);
		ivAvatar.setOnClickListener(this);
		btnAvatar.setOnClickListener(this);
		
		etArtistName = (EditText)findViewById(R.id.et_artist_name);
		etBirthday = (EditText)findViewById(R.id.et_artist_birthday);
		etBirthday.setOnClickListener(this);
		etBirthday.setHint(Html.fromHtml("出生年月"+"<small>(可不填)</small>"));
		etArtistIntroduce = (EditText)findViewById(R.id.et_artist_introduce);
		etArtistIntroduce.setOnTouchListener(this);
		etTelphone = (EditText)findViewById(R.id.et_artist_telephone);
		etWeibo = (EditText)findViewById(R.id.et_artist_weibo);
		
		btnUpload = (Button)findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(this);
		
		llImageUpload = (LinearLayout)findViewById(R.id.ll_image_upload);
		llImageHint = (LinearLayout)findViewById(R.id.ll_hint);
		llImageUpload.setOnClickListener(this);
		
		styleList = new ArrayList<String>();
		styleList.add("国画");
		styleList.add("油画");
		styleList.add("书法");
		styleList.add("雕塑");
		styleList.add("版画");
		styleList.add("水粉水彩");
		styleList.add("当代艺术");
		styleList.add("设计");
		styleList.add("摄影");
		styleList.add("工艺美术");
		styleList.add("其它");
		
		// Greeting text made of the stored phone number followed by the stored identity value.
		tvWelcomeUser.setText("欢迎您"+SPUtil.get(this, Constant.SP_PHONE_NUMBER, "").toString()+SPUtil.get(this, Constant.SP_IDENTITY, "").toString());
		
		// Called last, so the fields that setDefaultValue fills already exist when the response
		// arrives.
		requestHTTPGetMyArtInfo();
	}

	/**
	 * Shows either the empty hint or the grid. The hint container takes clicks only while the list
	 * is empty; after that, the placeholder cell handles adding images.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(dataList.size() <=0){
			gridView.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(this);
			llImageHint.setVisibility(View.VISIBLE);
		}else{
			gridView.setVisibility(View.VISIBLE);
			llImageHint.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(null);
		}
		gridImageAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Lets the multi-line introduction field scroll inside a scrolling parent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_artist_introduce:
			
			// Stops the parent from taking over the gesture while the finger is down; ACTION_UP
			// hands control back.
			v.getParent().requestDisallowInterceptTouchEvent(true);
	         switch (event.getAction() & MotionEvent.ACTION_MASK){
	             case MotionEvent.ACTION_UP:
	            	 v.getParent().requestDisallowInterceptTouchEvent(false);
	                 break;
	         }
	         break;
	     default:
	    		break;
	    }
		// Returning false leaves the event to the EditText for normal cursor and scroll handling.
		return false;
	}

	/**
	 * @功能:艺术类型
	 */
	private void popupArtStyle(View view) {
		// Builds a new popup on each click, anchored below the tapped button.
		View artStyleView = LayoutInflater.from(this).inflate(R.layout.popup_art_style, null);
		artStylePopupWindow = new PopupWindow(artStyleView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		artStylePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		artStylePopupWindow.setFocusable(true);
		artStylePopupWindow.setOutsideTouchable(true);
		artStylePopupWindow.showAsDropDown(view);
		
		ListView lvArtStyle = (ListView)artStyleView.findViewById(R.id.lv_art_style);
		ArrayAdapter<String> artStyleAdapter = new ArrayAdapter<String>(this, R.layout.arrayadapter_artstyle_item, R.id.tv_style, styleList);
		lvArtStyle.setAdapter(artStyleAdapter);
		// The chosen label replaces the button text, and doUploadEvent compares that text against
		// the prompt to check that a category was picked.
		lvArtStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				btnArtStyle.setText(styleList.get(position));
				artStylePopupWindow.dismiss();
			}
		});
	}
	
	/**
	 * @功能:选择头像获取：拍照或相册
	 */
	private void selectAvatar() {
		// Item 0 of the resource array starts the camera and item 1 starts the gallery; any other
		// index does nothing.
		new AlertDialog.Builder(this).setItems(
				getResources().getStringArray(R.array.editor_dialog_item),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							selectImageByCamera();// 拍照
							break;
						case 1:
							selectImageFromGallery();// 手机相册
							break;
						}
					}

				}).show();
	}
	
	/**
	 * @功能:拍摄照片
	 */
	private void selectImageByCamera() {
		// Creates a FirstArt folder on external storage and an empty, timestamp-named jpg that the
		// camera writes into.
		File dir = new File(Environment.getExternalStorageDirectory(), "FirstArt");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mCurAvatarFile = new File(dir, "img" + System.currentTimeMillis()+ ".jpg");
		if (!mCurAvatarFile.exists()) {
			try {
				mCurAvatarFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurAvatarFile));
		// The extra is passed to the camera app as-is; this code does not read it back.
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, REQUEST_CODE_CAMERA_AVATAR);
	}

	/**
	 * @功能:选择相册中的照片
	 */
	private void selectImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLERY_AVATAR);
	}
	
	/**
	 * Acts only on RESULT_OK, so cancelled pickers leave every state untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA_AVATAR:
				ivAvatar.setVisibility(View.VISIBLE);
				btnAvatar.setVisibility(View.GONE);
				// The camera wrote into mCurAvatarFile, so its path becomes the avatar path that
				// the upload sends.
				ivAvatar.setImageURI(Uri.fromFile(mCurAvatarFile));
				curAvatarPath = mCurAvatarFile.getAbsolutePath();
				break;
			case REQUEST_CODE_GALLERY_AVATAR:
				ivAvatar.setVisibility(View.VISIBLE);
				btnAvatar.setVisibility(View.GONE);
				// Unlike the camera case, curAvatarPath is set as a side effect of
				// changeUriToPath; if no local path exists, the old path stays and the image view
				// is not updated.
				Uri fileUri = data.getData();
				String path = changeUriToPath(fileUri);
				if (path == null) {
					break;
				}
				ivAvatar.setImageURI(Uri.fromFile(new File(path)));
				break;
				// Artwork photo taken through uploadImageEvent or showSelectImageDialog, written
				// to the uri saved in the field.
				case Constant.TAKE_PICTURE_FROM_CAMERA:// 拍照
					String sdStatus = Environment.getExternalStorageState();
					// Returns before super.onActivityResult when external storage is not mounted.
					if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
						return;
					}
					// Decodes the shot at a 400 by 400 target and saves a copy to storage;
					// dataList holds the path of that copy.
					Bitmap bitmap = ImageUtil.getUriBitmap(this,uri,400,400);
					String cameraImagePath = FileUtils.saveBitToSD(bitmap,System.currentTimeMillis() + ".jpg");
					
					// Drops the trailing placeholder so the new photo can go at the end; the
					// placeholder is then appended again if room is left.
					for (int i = 0; i < dataList.size(); i++) {
						String imagePath = dataList.get(i);
						if(imagePath.contains("camera_default")){
							dataList.remove(dataList.size()-1);
						}
					}
					
					dataList.add(cameraImagePath);
					// The placeholder is added only while fewer than 12 entries exist; for
					// example, 11 images plus this one gives 12 entries and no add cell.
					if(dataList.size() < 12){
						dataList.add("camera_default");
					}
					
					// Resetting the adapter redraws the grid with the changed list.
					gridView.setAdapter(gridImageAdapter);
					break;
				// AlbumActivity returns the full selection, which replaces dataList; if the bundle
				// holds no list, dataList is left empty.
				case Constant.TAKE_PICTURE_FROM_GALLERY://相册
					Bundle bundle = data.getExtras();
					tDataList = (ArrayList<String>)bundle.getSerializable("dataList");
					dataList.clear();
					if(tDataList != null){
						for (int i = 0; i < tDataList.size(); i++) {
							dataList.add(tDataList.get(i));
						}
						if(dataList.size() < 12){
							dataList.add("camera_default");
						}
					}
					gridView.setAdapter(gridImageAdapter);
					break;
				// Reply from ArtistDeleteActivity. The action "save" stores edited metadata at the
				// returned position, and any other action removes that entry.
				case Constant.DELETE_IMAGE:
					
					String action = data.getStringExtra("action");
					if(action.equals("save")){
						int position = data.getIntExtra("position", -1);
						ArtistArtModel artModel = (ArtistArtModel)data.getSerializableExtra("artModel");
						
						// The position comes from the grid click, so it matches the metadata slot
						// that was sent out.
						artOpusNames[position] = artModel.opusName;
						artOpusSizes[position] = artModel.opusSize;
						artOpusPrices[position] = artModel.opusPrice;
						artOpusBriefs[position] = artModel.opusBrief;
					}
					//删除按钮
					else{
						int position = data.getIntExtra("position", -1);
						// A non-empty delFileName names a server file, and doUploadEvent later
						// moves it out of the retain list.
						String delfilename = data.getStringExtra("delFileName");
						if(!delfilename.equals("")){
							deleteFileList.add(delfilename);
						}
						// The image and its metadata slot are removed together so later images
						// keep their own descriptions.
						dataList.remove(position);
						moveToFront(position);
						
						if(dataList.size() < 12){
							// Appends a fresh placeholder, then removes the old one if two are
							// present. Example: [a,b,c,ph] minus b gives [a,c,ph,ph], two matches,
							// and index 2 is removed, giving [a,c,ph]. From 12 real images, one
							// deletion leaves 11 plus a single placeholder.
							dataList.add(dataList.size(), "camera_default");
							
							// Any entry whose text contains "default" is counted.
							int num = 0;
							for (int i = 0; i < dataList.size(); i++) {
								String imagePath = dataList.get(i);
								if (imagePath.contains("default")) {
									num++;
								}
							}
							if (num >= 2) {
								dataList.remove(dataList.size() - 2);
							}
						}
						gridImageAdapter.notifyDataSetChanged();
					}
					
					break;
			}
			// Called only inside the RESULT_OK branch, after this activity has handled the result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Shifts the metadata of every slot after position down by one and blanks slot 11. Example:
	 * position 3 copies slot 4 into 3, 5 into 4, and so on to 11 into 10, then slot 11 is "".
	 * Position 11 skips the loop and only blanks slot 11.
	 */
	private void moveToFront(int position) {
		for (int i = position; i < 11; i++) {
			artOpusBriefs[i] = artOpusBriefs[i+1];
			artOpusNames[i] = artOpusNames[i+1];
			artOpusPrices[i] = artOpusPrices[i+1];
			artOpusSizes[i] = artOpusSizes[i+1];
			
			artOpusBriefs[i+1] = "";
			artOpusNames[i+1] = "";
			artOpusPrices[i+1] = "";
			artOpusSizes[i+1] = "";
		}
		if (position == 11) {
			artOpusBriefs[position] = "";
			artOpusNames[position] = "";
			artOpusPrices[position] = "";
			artOpusSizes[position] = "";
		}
	}

	/**
	 * @功能:将Uri转换为路径字符串
	 */
	private String changeUriToPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery hands the cursor to the activity's lifecycle instead of closing it here.
		Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
		// Returns null when the provider has no DATA column, returns no row, or has no file path
		// for the image.
		if (actual_image_column_index < 0 || !actualImageCursor.moveToFirst() || actualImageCursor.isNull(actual_image_column_index)) {
			return null;// 图片没有本地文件路径
		}
		// Writing the field here is what makes a gallery pick become the avatar that gets
		// uploaded.
		curAvatarPath = actualImageCursor.getString(actual_image_column_index);
		
		return curAvatarPath;
	}
	
	/**
	 * @功能:展示选择界面
	 */
	private void uploadImageEvent() {
		// Used from the empty-state hint. Unlike showSelectImageDialog, it passes no current
		// selection to AlbumActivity.
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从图库选择" },new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:// 拍照
								Intent intent = new Intent();
								intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								// Any old file at the shared path is deleted so the camera writes
								// a fresh image, and uri is kept for the result handler and
								// instance state.
								File file = new File(Constant.FILE_PATH);
								if (file.exists()) {
									file.delete();
								}
								uri = Uri.fromFile(file);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, Constant.TAKE_PICTURE_FROM_CAMERA);
								dialog.dismiss();

								break;
							case 1:// 从图库中选择
								Intent galleryIntent = new Intent(ArtistUploadActivity.this, AlbumActivity.class);
								// These static settings on Constant are assigned just before
								// AlbumActivity starts.
								Constant.PIC_NUMBER = 12;
								Constant.WHAT_ATY = Constant.ARTISTUPLOAD_ATY;
								startActivityForResult(galleryIntent, Constant.TAKE_PICTURE_FROM_GALLERY);
								dialog.dismiss();
								break;
						}
					}
				}).show();
	}
	
	/**
	 * @功能: 设置GRIDVIEW监听事件
	 */
	private void initGridViewListener() {
		// Opens either the add dialog or the per-image editor, depending on the tapped cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				if (dataList.get(position).contains("camera_default")){
					// The add dialog opens only when the tapped placeholder is the last entry and
					// the list does not hold 12 items before it; otherwise the placeholder cell
					// opens the editor like an image.
					if (position == dataList.size() - 1 && dataList.size()-1 != 12) {
						showSelectImageDialog();
					}else{
						// The editor receives the metadata slot, grid position and path, and
						// replies with Constant.DELETE_IMAGE.
						Intent intent = new Intent(mActThis, ArtistDeleteActivity.class);
						
						ArtistArtModel art = new ArtistArtModel();
						art.opusName = artOpusNames[position];
						art.opusSize = artOpusSizes[position];
						art.opusPrice = artOpusPrices[position];
						art.opusBrief = artOpusBriefs[position];
						
						intent.putExtra("artModel", art);
						intent.putExtra("position", position);
						intent.putExtra("path", dataList.get(position));
						startActivityForResult(intent, Constant.DELETE_IMAGE);
					}
				}else{
					
					Intent intent = new Intent(mActThis, ArtistDeleteActivity.class);
					ArtistArtModel art = new ArtistArtModel();
					art.opusName = artOpusNames[position];
					art.opusSize = artOpusSizes[position];
					art.opusPrice = artOpusPrices[position];
					art.opusBrief = artOpusBriefs[position];
					
					intent.putExtra("artModel", art);
					intent.putExtra("position", position);
					intent.putExtra("path", dataList.get(position));
					startActivityForResult(intent, Constant.DELETE_IMAGE);
				}
			}
		});
	}
	

	/**
	 * Add dialog for the placeholder cell. The camera option writes to Constant.FILE_PATH, and the
	 * album option passes the current images, without the placeholder, so the selection can
	 * continue from there.
	 */
	private void showSelectImageDialog() {
		final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);

		View picAddInflate = View.inflate(mActThis, R.layout.item_dialog_camera, null);
		TextView camera = (TextView) picAddInflate.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				File file = new File(Constant.FILE_PATH);
				if (file.exists()) {
					file.delete();
				}
				uri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, Constant.TAKE_PICTURE_FROM_CAMERA);
				picAddDialog.dismiss();
			}
		});
		
		TextView mapStroge = (TextView) picAddInflate.findViewById(R.id.mapstorage);
		mapStroge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActThis, AlbumActivity.class);
				Bundle bundle = new Bundle();
				// The placeholder is stripped from the list that is handed over.
				bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
				Constant.WHAT_ATY = Constant.ARTISTUPLOAD_ATY;
				Constant.PIC_NUMBER = 12;
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.TAKE_PICTURE_FROM_GALLERY);
				picAddDialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) picAddInflate.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picAddDialog.dismiss();
			}
		});
		picAddDialog.setContentView(picAddInflate);
		picAddDialog.show();
	}
	
	/**
	 * @功能:获取图片list
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		// Returns the real images only; its size is the image count used for validation, metadata
		// arrays and uploads.
		ArrayList<String> tDataList = new ArrayList<String>();

		for (String s : dataList) {
			if (!s.contains("camera_default")) {
				tDataList.add(s);
			}
		}
		return tDataList;
	}
	
	/**
	 * Keeps only entries containing "storage", which treats them as local files to send; server
	 * images loaded by setDefaultValue are sent by name in retainFileName.
	 */
	private ArrayList<String> getUpdateImageList(ArrayList<String> dataList) {
		ArrayList<String> imgList = new ArrayList<String>();
		
		for (String s : dataList) {
			if (!s.contains("camera_default")) {
				if(s.contains("storage")){
					imgList.add(s);
				}
			}
		}
		return imgList;
	}
	
	/**
	 * Routes taps on the form's buttons and fields; the avatar button and the avatar image open
	 * the same chooser.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_art_style:// 艺术类型
			popupArtStyle(v);
			break;
		case R.id.btn_avatar:// 选择头像
		case R.id.iv_avatar:
			selectAvatar();
			break;
		case R.id.btn_upload:// 确认发布
			doUploadEvent();
			break;
		case R.id.et_artist_birthday:
			pickBirthday();
			break;
			case R.id.ll_image_upload:// 选择相册或拍照
				uploadImageEvent();
				break;
		case R.id.tv_back:// 返回
			finish();
			break;
		}
	}

	/**
	 * Birthday text keeps only the leading parts that were filled in: 1990, 5 and an empty day
	 * gives "1990.5", while an empty year gives "" even if a month was set.
	 */
	private void pickBirthday() {

		final DateDialog dateDialog = new DateDialog(this);
		dateDialog.setOkButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String birthday = "";
				if(!StringUtil.isNull(dateDialog.getEtShowYear())){
					birthday = dateDialog.getEtShowYear();
					if(!StringUtil.isNull(dateDialog.getEtShowMonth())){
						birthday += "."+dateDialog.getEtShowMonth();
						if(!StringUtil.isNull(dateDialog.getEtShowDays())){
							birthday += "."+dateDialog.getEtShowDays();
						}
					}
				}
				
				etBirthday.setText(birthday);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Both buttons hide the keyboard through the day field's window token before
				// closing the dialog.
				imm.hideSoftInputFromWindow(dateDialog.getEtDay().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				dateDialog.dismiss();
			}

		});
		dateDialog.setCancelButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						dateDialog.getEtDay().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				dateDialog.dismiss();
			}
		});

	}
	
	/**
	 * @功能:确定提交信息
	 */
	private void doUploadEvent() {

		String artType = btnArtStyle.getText().toString();
		String artName = etArtistName.getText().toString();
		String artBrief = etArtistIntroduce.getText().toString();
		
		// Checks run in a fixed order and show one toast for the first failure: avatar, category,
		// name, then introduction.
		if(StringUtil.isNull(curAvatarPath)){
			ToastUtil.showToast(this, "请选择画家肖像或代表作");
		}else if (artType.equals("选择艺术类别(必填)")) {
			ToastUtil.showToast(this, "请选择艺术类别");
		}else if (StringUtil.isNull(artName)) {
			ToastUtil.showToast(this, "请填写画家名称");
		}else if (StringUtil.isNull(artBrief)) {
			ToastUtil.showToast(this, "请填写画家简介");
		} 
		else{
			
			// At least one real image is required, and each of the first N metadata slots (N =
			// image count) needs a name.
			if(getIntentArrayList(dataList).size() != 0){
			
				boolean descIsEmpty = false;
				for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
					String name = artOpusNames[i];
					if(StringUtil.isNull(name)){
						descIsEmpty = true;
						break;
					}
				}
				// Mode is chosen by the upload button text: "确定发布" sends a new release, and any
				// other text, such as "确认修改" set by setDefaultValue, sends an edit.
				if(descIsEmpty){
					ToastUtil.showToast(this, "请点击所上传的作品进行详情描述");
				}
				else{
					// 画家注册，作品上传
					if(btnUpload.getText().toString().equals("确定发布")){
						loadingDialog.setTitle("发布中，请稍候...");
						loadingDialog.show();
						requestHTTPUpload();
					}
					// 画家修改，信息修改
					else{
						// Both strings are rebuilt on each attempt so a retry does not repeat
						// names.
						deleteFileName = "";
						retainFileName = "";
						// Each deleted name is taken out of retainFileList in place. Example:
						// retain [a.jpg,b.jpg] and delete [b.jpg] give deleteFileName "b.jpg," and
						// retainFileName "a.jpg,".
						for (String s : deleteFileList) {
							retainFileList.remove(s);
							deleteFileName += s+",";
						}
						for (String s : retainFileList) {
							retainFileName += s+",";
						}
						
						loadingDialog.setTitle("修改中，请稍候...");
						loadingDialog.show();

						requestHTTPUpdateArtistInfo();
					}
				}
			}else{
				ToastUtil.showToast(this, "上传作品不能为空,请选择作品上传");
			}
		}
	}
	

	/**
	 * @功能:第一次注册，上传
	 */
	private void requestHTTPUpload() {
		String url = "https://api.example/OneArt/artRelease";// 上传图片路径
		String filePartName = "fileUp";// 服务器发送的字段
		String fileSinglePartName="artPhoto";// 服务器发送的画家肖像的字段
		
		// Four parallel JSON arrays, with one element per real image in grid order and missing
		// metadata sent as "", so index i in each array describes file i.
		JSONArray jaName = new JSONArray();
		JSONArray jaSize = new JSONArray();
		JSONArray jaBrief = new JSONArray();
		JSONArray jaPrice = new JSONArray();
		
		for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
			
			String name = artOpusNames[i];
			String size = artOpusSizes[i];
			String brief = artOpusBriefs[i];
			String price = artOpusPrices[i];
			
			if(StringUtil.isNull(name)){
				name = "";
			}
			if(StringUtil.isNull(size)){
				size = "";
			}
			if(StringUtil.isNull(brief)){
				brief = "";
			}
			if(StringUtil.isNull(price)){
				price = "";
			}
			
			jaName.put(name);
			jaSize.put(size);
			jaBrief.put(brief);
			jaPrice.put(price);
		}
		
		// Profile fields plus the stored user id and token; the token is read from preferences on
		// every request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
		params.put("artType", btnArtStyle.getText().toString());// 艺术类型
		params.put("artName", etArtistName.getText().toString());// 画家名称
		params.put("birthDate", etBirthday.getText().toString());// 出生日期
		params.put("brief", etArtistIntroduce.getText().toString());// 画家简介
		params.put("telephone", etTelphone.getText().toString());// 商务电话
		params.put("mblog", etWeibo.getText().toString());// 微博地址
		params.put("opusName", jaName.toString());
		params.put("opusSize", jaSize.toString());
		params.put("opusBrief", jaBrief.toString());
		params.put("opusPrice", jaPrice.toString());
		params.put("token", SPUtil.get(this, Constant.SP_TOKEN, "").toString());// 用户验证
		
		// The avatar and every artwork go through dealWithImage, so the server receives reduced
		// copies from artTemp and not the originals.
		File singleFile = new File(curAvatarPath);// 单张图片
		File file = dealWithImage(singleFile);
		
		List<File> files = new ArrayList<File>();
		int fileNumber = getIntentArrayList(dataList).size();
		
		for (int i = 0; i < fileNumber; i++) {
			File f = new File(getIntentArrayList(dataList).get(i));
			files.add(dealWithImage(f));
		}
		
		// Sends the avatar under artPhoto and the artwork list under fileUp, along with the form
		// params.
		MultipartRequest request = new MultipartRequest(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.showToast(ArtistUploadActivity.this, "网络不给力");
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						
						// The response status picks the outcome: success shows a toast, clears
						// artTemp and closes; a token error logs the user out; any other status
						// shows the server message.
						int status = Integer.parseInt(JsonUtil.getJsonValueByKey(
								response, "status"));
						if (status == Constant.REQUEST_SUCCESS_CODE) {
							
							ToastUtil.showToast(ArtistUploadActivity.this, "发布成功");
							// artTemp holds only the copies made by dealWithImage, so it can be
							// removed once the server has accepted them.
							File dir = new File(Environment.getExternalStorageDirectory(), "/artTemp");
							FileUtils.deleteDirectory(dir.getAbsolutePath());
							ArtistUploadActivity.this.finish();
							
						} else if (status == Constant.REQUEST_ERROR_TOKEN) {
							ErrorToken.doLogoutEvent(ArtistUploadActivity.this);
						} else {
							String msg = JsonUtil.getJsonValueByKey(response,
									"message");
							ToastUtil.showToast(ArtistUploadActivity.this, msg);
						}
					}

				}, fileSinglePartName,file,filePartName, files, params) {
		};
		
		// Volley policy: 35-second initial timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(35000, 1, 1.0f));// 请求超时35s
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * @功能：保存修改之后的用户信息
	 */
	private void requestHTTPUpdateArtistInfo() {

		String url = "https://api.example/OneArt/updatePublishAndroid";// 上传图片路径
		String filePartName = "fileUp";// 服务器发送的字段
		String fileSinglePartName = "artPhoto";// 服务器发送的画家肖像的字段
		
		JSONArray jaName = new JSONArray();
		JSONArray jaSize = new JSONArray();
		JSONArray jaBrief = new JSONArray();
		JSONArray jaPrice = new JSONArray();
		
		for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
			
			String name = artOpusNames[i];
			String size = artOpusSizes[i];
			String brief = artOpusBriefs[i];
			String price = artOpusPrices[i];
			
			if(StringUtil.isNull(name)){
				name = "";
			}
			if(StringUtil.isNull(size)){
				size = "";
			}
			if(StringUtil.isNull(brief)){
				brief = "";
			}
			if(StringUtil.isNull(price)){
				price = "";
			}
			
			jaName.put(name);
			jaSize.put(size);
			jaBrief.put(brief);
			jaPrice.put(price);
		}
		
		// An edit sends no artType or artName, because setDefaultValue locks both fields.
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId", SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
		// Server file names collected in doUploadEvent tell the server which loaded images to drop
		// and which to keep.
		params.put("deleteFileName",deleteFileName);
		params.put("retainFileName",retainFileName);
		params.put("artId", String.valueOf(mArtId));
		
		params.put("birthDate", etBirthday.getText().toString());// 出生日期
		params.put("brief", etArtistIntroduce.getText().toString());// 画家简介
		params.put("telephone", etTelphone.getText().toString());// 商务电话
		params.put("mblog", etWeibo.getText().toString());// 微博地址
		
		params.put("opusName", jaName.toString());
		params.put("opusSize", jaSize.toString());
		params.put("opusBrief", jaBrief.toString());
		params.put("opusPrice", jaPrice.toString());
		
		params.put("token", SPUtil.get(this, Constant.SP_TOKEN, "").toString());// 用户验证
		
		File file;
		// A value still holding the server URL means the avatar was not replaced, so no avatar
		// file part is sent; otherwise the new file goes along with the old server name.
		if(curAvatarPath.contains("http://")){
			file = null;
		}else{
			params.put("avatarFileName",StringUtil.splitImageName(avatarFileName));
			File singleFile = new File(curAvatarPath);// 单张图片
			file = dealWithImage(singleFile);
		}

		// Only new local images are uploaded as files here.
		List<File> files = new ArrayList<File>();
		int fileNumber = getUpdateImageList(dataList).size();
		
		for (int i = 0; i < fileNumber; i++) {
			File f = new File(getUpdateImageList(dataList).get(i));
			files.add(dealWithImage(f));
		}
		
		MultipartRequest request = new MultipartRequest(url,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.showToast(ArtistUploadActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						
						int status = Integer.parseInt(JsonUtil.getJsonValueByKey(
								response, "status"));

						if (status == Constant.REQUEST_SUCCESS_CODE) {

							ToastUtil.showToast(ArtistUploadActivity.this, "修改成功");
							File dir = new File(Environment.getExternalStorageDirectory(), "/artTemp");
							FileUtils.deleteDirectory(dir.getAbsolutePath());
							ArtistUploadActivity.this.finish();
						} else if (status == Constant.REQUEST_ERROR_TOKEN) {
							ErrorToken.doLogoutEvent(ArtistUploadActivity.this);
						} else {
							String msg = JsonUtil.getJsonValueByKey(response,
									"message");
							ToastUtil.showToast(ArtistUploadActivity.this, msg);
						}
						System.out.println("response==" + response);
					}

				}, fileSinglePartName,file,filePartName, files, params) {
		};

		request.setRetryPolicy(new DefaultRetryPolicy(35000, 1, 1.0f));// 请求超时35s
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * @功能:生成一个新的图片照片
	 */
	public File dealWithImage(File file) {

		// Loads a reduced bitmap through ImageUtil and writes it as a new jpg under artTemp,
		// leaving the source file as it was.
		Bitmap bitmap = ImageUtil.getSmallBitmap(file.getAbsolutePath());
		File dir = new File(Environment.getExternalStorageDirectory(),"/artTemp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name joins a second-resolution timestamp with the current milliseconds, so each
		// call in one session writes to a separate name.
		SimpleDateFormat SDFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String date = SDFormat.format(new Date());
		File newFile = new File(dir, "IMG_" + date +"_"+System.currentTimeMillis() + ".jpg");
		ImageUtil.Bitmap2File(bitmap, newFile.getAbsolutePath());
		 
		return newFile;
	}
	
	/**
	 * @功能:请求已经上传过的画家信息
	 */
	private void requestHTTPGetMyArtInfo() {
		// POSTs the stored user id and token; on success only the first release is used, and an
		// empty list leaves the form in new-release mode.
		String url = "https://api.example/OneArt/myRelease";
		StringRequest request = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求我的发布信息response=" + response);
						int status = Integer.parseInt(JsonUtil.getJsonValueByKey(
								response, "status"));
						if (status == Constant.REQUEST_SUCCESS_CODE) {
							String data = JsonUtil.getJsonValueByKey(response,
									"data");
							String releaseList = JsonUtil.getJsonValueByKey(
									data, "releaseList");
							List<ArtistModel> artList = JsonUtil
									.parseArtistList(releaseList);
							ArtistModel art = null;															
							// Filling the form here switches the activity to edit mode.
							if(artList.size()>0){
							   art = artList.get(0);
							   setDefaultValue(art);
							}

						} else if (status == Constant.REQUEST_ERROR_TOKEN) {
							ErrorToken.doLogoutEvent(ArtistUploadActivity.this);
						} else {
							String msg = JsonUtil.getJsonValueByKey(response,
									"message");
							ToastUtil.showToast(ArtistUploadActivity.this, msg);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(ArtistUploadActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", SPUtil.get(ArtistUploadActivity.this, Constant.SP_USER_ID, 0).toString());
				params.put("token", SPUtil.get(ArtistUploadActivity.this, Constant.SP_TOKEN,"").toString());
				return params;
			}

		};
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}
	
	/**
	 * @功能:设置默认值
	 */
	private void setDefaultValue(ArtistModel art) {

		// The avatar path becomes an absolute URL, which requestHTTPUpdateArtistInfo reads as an
		// unchanged avatar.
		curAvatarPath = "http://api.example/OneArt/" + art.image.get(0).url;
		avatarFileName = art.image.get(0).url;
		
		// Category and name cannot be changed while editing: the category button loses its
		// listener and the name field loses focus.
		mArtId = art.artId;
		btnArtStyle.setOnClickListener(null);
		etArtistName.setFocusable(false);
		
		btnArtStyle.setText(art.artType);
		etArtistName.setText(art.artName);
		
		if(StringUtil.isNull(art.birthDate)){
			etBirthday.setText("");
		}else{
			etBirthday.setText(art.birthDate);
		}
		
		etArtistIntroduce.setText(art.brief);
		etTelphone.setText(art.telphone);
		etWeibo.setText(art.mblog);
		// The changed button text is what makes doUploadEvent send an update instead of a new
		// release.
		btnUpload.setText("确认修改");
		btnUpload.setOnClickListener(this);
		 
		// Each loaded image starts as retained; its server name is split out of the URL so it
		// matches the names delFileName later reports.
		retainFileList.clear();
		for (int i = 0; i < art.imageList.size(); i++) {
			dataList.add(art.imageList.get(i).url);
			retainFileList.add(StringUtil.splitImageName(art.imageList.get(i).url));
			
			System.out.println("图片的路径为:" + art.imageList.get(i).url);
			
			// Metadata slots are filled in the same order as dataList, keeping index i aligned
			// with image i.
			artOpusNames[i] = art.imageList.get(i).opusName;
			artOpusSizes[i] = art.imageList.get(i).opusSize;
			artOpusPrices[i] = art.imageList.get(i).opusPrice;
			artOpusBriefs[i] = art.imageList.get(i).opusBrief;
		}
		// The placeholder goes after the loaded images only if room remains.
		if(dataList.size() < 12){
			dataList.add("camera_default");
		}
		
		if(art.image.size() > 0){
			btnAvatar.setVisibility(View.GONE);
			ivAvatar.setVisibility(View.VISIBLE);
			// The avatar is loaded from the server with memory and disk caching and the RGB_565
			// format.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
											  .cacheInMemory(true).cacheOnDisk(true)
												.bitmapConfig(Bitmap.Config.RGB_565)
												.build();
			ImageLoader.getInstance().displayImage("http://api.example/OneArt/"+art.image.get(0).url, ivAvatar,options);

		}
		
		// Same grid and hint toggle as onResume, repeated because this runs after the response
		// arrives, not on resume.
		if(dataList.size() <=0){
			gridView.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(this);
			llImageHint.setVisibility(View.VISIBLE);
		}else{
			gridView.setVisibility(View.VISIBLE);
			llImageHint.setVisibility(View.GONE);
			llImageUpload.setOnClickListener(null);
		}
		
		gridImageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Saves the pending camera uri and avatar file so onCreate can restore them if the activity is
	 * recreated while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("uri", uri);
		outState.putSerializable("avatarFile", mCurAvatarFile);
	}
}
