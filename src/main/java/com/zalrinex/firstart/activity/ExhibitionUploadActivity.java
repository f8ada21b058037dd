/*
 * Drives a form that either publishes a new exhibition or edits an existing one, collecting text
 * fields, two dates and up to six images. Each image carries artwork details held in five parallel
 * arrays indexed by its grid position. dataList feeds the image grid and ends with a
 * "camera_default" placeholder tile while it holds fewer than six entries. Images come back
 * through onActivityResult from the camera, the album screen or the per-image detail screen. A
 * nonzero "id" extra loads the exhibition and relabels the submit button, so doUploadEvent sends
 * an update with delete and retain file-name lists instead of a new release.
 */
package com.zalrinex.firstart.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.zalrinex.firstart.model.ExhibitionModel;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Acts as the click listener for its own buttons and as the touch listener for the introduction
 * field; the image-picking base class supplies loader, options and mActThis used below.
 */
public class ExhibitionUploadActivity extends AbsActivity implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog to decide which date button
     * the picker writes into.
     */
    private static final int START_DATE_DIALOG = 0;
    
    private static final int END_DATE_DIALOG = 1;
    
    private TextView tvTitle;
    
    private TextView tvBack;
    
    private TextView tvWelcome;
    
    /**
     * The two date fields are Buttons whose text is the chosen date; doUploadEvent treats their
     * initial label text as "not chosen".
     */
    private Button etExhibitionStartTime;
    
    private Button etExhibitionEndTime;
    
    private EditText etExhibitionName;
    
    private EditText etExhibitionAddress;
    
    private EditText etExhibitionJoiners;
    
    private EditText etExhibitionIntroduce;
    
    private EditText etExhibitionHolders;
    
    private EditText etTelphone;
    
    private EditText etWebUrl;
    
    private LinearLayout llImageUpload;
    
    private LinearLayout llImageHint;
    
    private GridImageAdapter gridImageAdapter;
    
    private Button btnUpload;
    
    private NoScrollGridView gridView;
    
    /**
     * Camera output location, set just before launching the camera and read in onActivityResult;
     * it is kept across activity recreation through onSaveInstanceState and onCreate.
     */
    private Uri uri;
    
    /**
     * Reset to the current time each time a date dialog is built, and used only for the picker's
     * initial year, month and day.
     */
    private Calendar c = null;
    
    /**
     * Grid entries in display order: local file paths, server image URLs in edit mode, and a
     * trailing "camera_default" placeholder while there are fewer than six entries; for example,
     * two images give three entries.
     */
    private ArrayList<String> dataList;
    
    /**
     * Holds the selection list last returned by the album screen before it is copied into
     * dataList.
     */
    private ArrayList<String> tDataList;
    
    /**
     * The five artOpus arrays are parallel, so slot i describes the image at grid position i; six
     * slots match the six-image limit, and unfilled slots may be null until the upload methods
     * replace them with "".
     */
    private String[] artOpusAuthors = new String[6];
    
    private String[] artOpusNames = new String[6];
    
    private String[] artOpusSizes = new String[6];
    
    private String[] artOpusPrices = new String[6];
    
    private String[] artOpusMaterials = new String[6];
    
    /**
     * Server file names the detail screen reported as deleted; only non-empty names are added.
     */
    private List<String> deleteFileList;
    
    /**
     * Server image names loaded in edit mode; doUploadEvent removes deleted names from it before
     * joining it into retainFileName.
     */
    private List<String> retainFileList;
    
    /**
     * Both strings are rebuilt on every edit submit by appending each name plus a comma, so
     * retained names a and c give "a,c,".
     */
    private String deleteFileName = "";
    
    private String retainFileName = "";
    
    /**
     * Exhibition id from the launching intent; 0 means a new exhibition, and any other value puts
     * the screen into edit mode.
     */
    private int mExId = 0;
    
    private LoadingDialog loadingDialog;
    
    /**
     * The uri is restored before the layout is built so that a camera result delivered to a
     * recreated activity can still find its output file.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// 拍照期间本页被系统重建时, 取回拍照输出的文件
            uri = savedInstanceState.getParcelable("uri");
        }
        setContentView(R.layout.activity_exhibition_upload);
        initWidget();
    }
    
    /**
     * Creates the lists before the adapter because the adapter is built with dataList, which later
     * code mutates before refreshing or resetting the adapter.
     */
    private void initWidget() {
        deleteFileList = new ArrayList<String>();
        retainFileList = new ArrayList<String>();
        loadingDialog = new LoadingDialog(this);
        dataList = new ArrayList<String>();
        gridView = (NoScrollGridView) findViewById(R.id.gridview_image);
        gridImageAdapter = new GridImageAdapter(this, dataList, loader, options);
        gridView.setAdapter(gridImageAdapter);
        initGridViewListener(); // 初始化GridView监听器
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("编辑  上传");
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvWelcome = (TextView) findViewById(R.id.tv_welcome_user);
        etExhibitionName = (EditText) findViewById(R.id.et_exhibition_name);
        etExhibitionStartTime = (Button) findViewById(R.id.et_exhibition_starttime);
        etExhibitionEndTime = (Button) findViewById(R.id.et_exhibition_endtime);
        etExhibitionStartTime.setOnClickListener(this);
        etExhibitionEndTime.setOnClickListener(this);
        etExhibitionAddress = (EditText) findViewById(R.id.et_exhibition_address);
        etExhibitionJoiners = (EditText) findViewById(R.id.et_exhibition_joiners);
        etExhibitionIntroduce = (EditText) findViewById(R.id.et_exhibition_introduce);
        etExhibitionIntroduce.setOnTouchListener(this);
        etExhibitionHolders = (EditText) findViewById(R.id.et_exhibition_holders);
        etTelphone = (EditText) findViewById(R.id.et_exhibition_telphone);
        etWebUrl = (EditText) findViewById(R.id.et_exhibition_weburl);
        llImageUpload = (LinearLayout) findViewById(R.id.ll_image_upload);
        llImageHint = (LinearLayout) findViewById(R.id.ll_hint);
        llImageUpload.setOnClickListener(this);
        btnUpload = (Button) findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);
        // Greeting text joins the stored phone number and identity, each defaulting to an empty
        // string when nothing is stored.
        tvWelcome.setText("欢迎您" + SPUtil.get(this, Constant.SP_PHONE_NUMBER, "").toString()
                + SPUtil.get(this, Constant.SP_IDENTITY, "").toString());
        // In edit mode the form stays empty until requestHTTPGetMyExhibitionInfo's response
        // arrives and setDefaultValue fills it.
        mExId = getIntent().getIntExtra("id", 0);
        if( mExId != 0 ) {
            requestHTTPGetMyExhibitionInfo( mExId );
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_image_upload:
                uploadImageEvent();
                break;
            case R.id.btn_upload:
                doUploadEvent();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.et_exhibition_starttime:
                // With managed dialogs, onCreateDialog runs only the first time an id is shown and
                // the same dialog is reused after that, so the picker opens on today's date the
                // first time and on the last chosen date later.
                showDialog(START_DATE_DIALOG);
                break;
            case R.id.et_exhibition_endtime:
                showDialog(END_DATE_DIALOG);
                break;
            default:
                break;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case START_DATE_DIALOG:
                c = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1; the text has no zero
                        // padding, so month 0, day 5 of year Y becomes "Y.1.5", and this exact
                        // string is sent as beginDate.
                        etExhibitionStartTime.setText(year + "." + (month + 1) + "." + dayOfMonth); // 为文本框设置内容
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            case END_DATE_DIALOG:
                c = Calendar.getInstance();
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        etExhibitionEndTime.setText(year + "." + (month + 1) + "." + dayOfMonth); // 为文本框设置内容
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // dataList is empty only before any image has been added, because every later path keeps
        // at least the placeholder or one image in it.
        if (dataList.size() <= 0) {
            gridView.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(this);
            llImageHint.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            llImageHint.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(null);
        }
        gridImageAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_exhibition_introduce:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // Masking drops the pointer-index bits so multi-touch events still compare
                // correctly against ACTION_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // ==================================图片上传==========================
                case Constant.TAKE_PICTURE_FROM_CAMERA:// 相机打开时，拍照结束后返回图片
                    // 判断sdcard是否存在
                    String sdStatus = Environment.getExternalStorageState();
                    // Returns without adding the photo, and without calling super, when external
                    // storage is not mounted.
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        return;
                    }
                    // Decodes the camera file at uri within 400x400 bounds and saves a copy under
                    // a millisecond-timestamp name; that copy's path is what enters the grid.
                    Bitmap bitmap = ImageUtil.getUriBitmap(this, uri, 400, 400);
                    // 保存bitmap到SD卡中
                    String cameraImagePath = FileUtils.saveBitToSD(bitmap, System.currentTimeMillis() + ".jpg");
                    // Drops the trailing placeholder before appending the photo and re-adds it
                    // only if still under six, so [a, b, camera_default] becomes [a, b, c,
                    // camera_default], while five images plus a new one end as six images with no
                    // placeholder.
                    for (int i = 0; i < dataList.size(); i++) {
                        String path = dataList.get(i);
                        if (path.contains("camera_default")) {
                            dataList.remove(dataList.size() - 1);
                        }
                    }
                    dataList.add(cameraImagePath);
                    if (dataList.size() < 6) {
                        dataList.add("camera_default");
                    }
                    // Setting the adapter again forces the grid to rebuild with the changed
                    // dataList.
                    gridView.setAdapter(gridImageAdapter);
                    break;
                case Constant.TAKE_PICTURE_FROM_GALLERY:// 相册返回
                    // The album returns the whole selection, which replaces dataList. A null list
                    // leaves the grid empty with no placeholder. The detail arrays are indexed by
                    // position and are not changed here.
                    Bundle bundle = data.getExtras();
                    tDataList = (ArrayList<String>) bundle.getSerializable("dataList");
                    dataList.clear();
                    if (tDataList != null) {
                        for (int i = 0; i < tDataList.size(); i++) {
                            dataList.add(tDataList.get(i));
                        }
                        if (dataList.size() < 6) {
                            dataList.add("camera_default");
                        }
                    }
                    gridView.setAdapter(gridImageAdapter);
                    break;
                case Constant.DELETE_IMAGE:// 点击GridView的效果图
                    // The detail screen returns "save" with edited details for one position; any
                    // other action is handled as removing that image.
                    String action = data.getStringExtra("action");
                    if (action.equals("save")) {
                        // The position is the one sent in initGridViewListener, so the details
                        // land in the same slot the screen was opened for.
                        int position = data.getIntExtra("position", -1);
                        ExhibitionArtModel artModel = (ExhibitionArtModel) data.getSerializableExtra("artModel");
                        artOpusNames[position] = artModel.opusName;
                        artOpusSizes[position] = artModel.opusSize;
                        artOpusPrices[position] = artModel.price;
                        artOpusAuthors[position] = artModel.authorName;
                        artOpusMaterials[position] = artModel.opusMaterial;
                    } else {
                        int position = data.getIntExtra("position", -1);
                        // Only a non-empty name is recorded, and that name later goes to the
                        // server as deleteFileName in edit mode.
                        String delfilename = data.getStringExtra("delFileName");
                        if (!delfilename.equals("")) {
                            deleteFileList.add(delfilename);
                        }
                        // moveToFront runs right after the removal so the detail arrays shift the
                        // same way dataList does and stay aligned with grid positions.
                        dataList.remove(position);
                        moveToFront(position);
                        // Re-adds a placeholder, then removes the older one if two entries now
                        // contain "default". For example, [a, b, camera_default] minus a gives [b,
                        // camera_default, camera_default], and removing index size-2 leaves [b,
                        // camera_default]. Deleting one of six images instead gives a single
                        // placeholder, which stays.
                        if (dataList.size() < 6) {
                            dataList.add(dataList.size(), "camera_default");
                            int defaultNum = 0;
                            for (int i = 0; i < dataList.size(); i++) {
                                String path = dataList.get(i);
                                if (path.contains("default")) {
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
            }
            // super receives only results that reached the switch with RESULT_OK.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Shifts every detail slot after position one step left and blanks the slot it came from, so
     * removing position 1 moves slots 2..5 to 1..4 and leaves slot 5 as "". For position 5 the
     * loop does not run, so that slot is cleared separately below.
     */
    private void moveToFront(int position) {
        // 1234,删除1
        for (int i = position; i < 5; i++) {
            artOpusNames[i] = artOpusNames[i + 1];
            artOpusSizes[i] = artOpusSizes[i + 1];
            artOpusPrices[i] = artOpusPrices[i + 1];
            artOpusAuthors[i] = artOpusAuthors[i + 1];
            artOpusMaterials[i] = artOpusMaterials[i + 1];
            artOpusNames[i + 1] = "";
            artOpusSizes[i + 1] = "";
            artOpusPrices[i + 1] = "";
            artOpusAuthors[i + 1] = "";
            artOpusMaterials[i + 1] = "";
        }
        if (position == 5) {
            artOpusNames[position] = "";
            artOpusSizes[position] = "";
            artOpusPrices[position] = "";
            artOpusAuthors[position] = "";
            artOpusMaterials[position] = "";
        }
    }
    
    /**
     * Shown from the empty-hint area; item 0 launches the camera and item 1 opens the album
     * screen.
     */
    private void uploadImageEvent() {
        new AlertDialog.Builder(this).setItems(new String[] { "拍照", "从图库选择" }, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent cameraIntent = new Intent();
                        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Any existing file at the fixed capture path is deleted first, so the
                        // file found after capture is the new photo. The uri is kept in the field
                        // for onActivityResult and saved state.
                        File file = new File(Constant.FILE_PATH);
                        if (file.exists()) {
                            file.delete();
                        }
                        uri = Uri.fromFile(file);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(cameraIntent, Constant.TAKE_PICTURE_FROM_CAMERA);
                        dialog.dismiss();
                        break;
                    case 1:
                        Intent galleryIntent = new Intent(ExhibitionUploadActivity.this, AlbumActivity.class);
                        // These are static fields on Constant, set just before launching, that
                        // tell the album screen which caller it serves and the six-image limit.
                        Constant.WHAT_ATY = Constant.EXHIBITIONUPLOAD_ATY;
                        Constant.PIC_NUMBER = 6;
                        startActivityForResult(galleryIntent, Constant.TAKE_PICTURE_FROM_GALLERY);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }
    
    /**
     * A tap on the last entry, when it is the placeholder, opens the add-image dialog. Any other
     * tap opens the detail screen with the position, its five detail values and the path; the
     * result returns as DELETE_IMAGE.
     */
    private void initGridViewListener() {
        // GRIDVIEW监听器
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataList.get(position).contains("camera_default")
                        && position == dataList.size() - 1
                        && dataList.size() - 1 != 6) {
                    showSelectImageDialog();
                } else {
                    // 看艺术品详细信息
                    Intent intent = new Intent(mActThis, ExhibitionDeleteActivity.class);
                    intent.putExtra("position", position);
                    ExhibitionArtModel artModel = new ExhibitionArtModel();
                    artModel.opusName = artOpusNames[position];
                    artModel.opusSize = artOpusSizes[position];
                    artModel.price = artOpusPrices[position];
                    artModel.authorName = artOpusAuthors[position];
                    artModel.opusMaterial = artOpusMaterials[position];
                    intent.putExtra("artModel", artModel);
                    intent.putExtra("path", dataList.get(position));
                    startActivityForResult(intent, Constant.DELETE_IMAGE);
                }
            }
        });
    }
    
    /**
     * Same camera flow as uploadImageEvent. The album option also passes the current images, with
     * the placeholder removed, so the album screen receives the existing selection, and its result
     * replaces dataList in onActivityResult.
     */
    private void showSelectImageDialog() {
        final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);
        View picAddInflate = View.inflate(mActThis, R.layout.item_dialog_camera, null);
        TextView camera = (TextView) picAddInflate.findViewById(R.id.camera);
        camera.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent cameraIntent = new Intent();
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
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
        TextView mapStroge = (TextView) picAddInflate.findViewById(R.id.mapstorage);
        mapStroge.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mActThis, AlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList", getIntentArrayList(dataList));
                Constant.WHAT_ATY = Constant.ARTISTUPLOAD_ATY;
                Constant.PIC_NUMBER = 6;
                intent.putExtras(bundle);
                startActivityForResult(intent, Constant.TAKE_PICTURE_FROM_GALLERY);
                picAddDialog.dismiss();
            }
        });
        TextView cancel = (TextView) picAddInflate.findViewById(R.id.cancel);
        cancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                picAddDialog.dismiss();
            }
        });
        picAddDialog.setContentView(picAddInflate);
        picAddDialog.show();
    }
    
    /**
     * Returns the real image entries, local paths and server URLs, in grid order; its size is the
     * image count used for validation, for the detail arrays and for the files sent on a new
     * release.
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        ArrayList<String> tDataList = new ArrayList<String>();
        for (String s : dataList) {
            if (!s.contains("camera_default")) {
                tDataList.add(s);
            }
        }
        return tDataList;
    }
    
    /**
     * Keeps only entries whose path contains "storage". In edit mode these are treated as newly
     * added local files to upload, while server images are sent only by name through
     * retainFileName.
     */
    private ArrayList<String> getUpdateImageList(ArrayList<String> dataList) {
        ArrayList<String> imgList = new ArrayList<String>();
        for (String s : dataList) {
            if (!s.contains("camera_default") && s.contains("storage")) {
                imgList.add(s);
            }
        }
        return imgList;
    }
    
    /**
     * Checks fields in a fixed order and toasts only the first missing one. A date button still
     * showing its initial label counts as missing, and at least one real image is required.
     */
    private void doUploadEvent() {
        String exhibitionTitle = etExhibitionName.getText().toString();
        String exhibitionStartTime = etExhibitionStartTime.getText().toString();
        String exhibitionEndTime = etExhibitionEndTime.getText().toString();
        String exhibitionAddress = etExhibitionAddress.getText().toString();
        String exhibitionIntroduce = etExhibitionIntroduce.getText().toString();
        String exhibitionHolders = etExhibitionHolders.getText().toString();
        String exhibitionTelephone = etTelphone.getText().toString();
        if (StringUtil.isNull(exhibitionTitle)) {
            ToastUtil.showToast(this, "请填写展览名称");
        } else if (exhibitionStartTime.equals("展览开始时间")) {
            ToastUtil.showToast(this, "请填写展览开始时间");
        } else if (exhibitionEndTime.equals("展览结束时间")) {
            ToastUtil.showToast(this, "请填写展览结束时间");
        } else if (StringUtil.isNull(exhibitionAddress)) {
            ToastUtil.showToast(this, "请填写展览地点");
        } else if (StringUtil.isNull(exhibitionIntroduce)) {
            ToastUtil.showToast(this, "请填写展览简介");
        } else if (StringUtil.isNull(exhibitionIntroduce)) {
            ToastUtil.showToast(this, "请填写展览简介");
        } else if (StringUtil.isNull(exhibitionHolders)) {
            ToastUtil.showToast(this, "请填写展览策展人(或组织)");
        } else if (StringUtil.isNull(exhibitionTelephone)) {
            ToastUtil.showToast(this, "请填写联系电话");
        } else if (getIntentArrayList(dataList).size() == 0) {
            ToastUtil.showToast(this, "上传展览代表作(或海报)不能为空,请选择作品上传");
        } else {
            // The button label selects the mode: the publish label means a new release, and
            // setDefaultValue relabels the button in edit mode so the else branch sends an update.
            if( btnUpload.getText().toString().equals( "确定发布")) {
                loadingDialog.setTitle("发布中，请稍候...");
                loadingDialog.show();
                requestHTTPUploadExhibition();
            } else {
                // Both strings are cleared first so repeated taps do not keep appending. With
                // retained [a, b, c] and deleted [b], this gives deleteFileName "b," and
                // retainFileName "a,c,", and b is removed from retainFileList.
                deleteFileName = "";
                retainFileName = "";
                for (String s : deleteFileList) {
                    retainFileList.remove(s);
                    deleteFileName += s + ",";
                }
                for (String s : retainFileList) {
                    retainFileName += s + ",";
                }
                loadingDialog.setTitle("修改中，请稍候...");
                loadingDialog.show();
                requestHTTPUpdateExhibitionInfo();
            }
        }
    }
    
    /**
     * Builds five JSON arrays, one element per real image in grid order, with element i taken from
     * slot i of the detail arrays and null or empty values sent as "". Two images with no details
     * give ["",""] for each array.
     */
    private void requestHTTPUploadExhibition() {
        String url = "https://app-server.example/OneArt/exRelease";
        String filePartName = "fileUp";
        JSONArray jaAuthor = new JSONArray();
        JSONArray jaName = new JSONArray();
        JSONArray jaSize = new JSONArray();
        JSONArray jaMaterial = new JSONArray();
        JSONArray jaPrice = new JSONArray();
        for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
            String author = artOpusAuthors[i];
            String name = artOpusNames[i];
            String size = artOpusSizes[i];
            String material = artOpusMaterials[i];
            String price = artOpusPrices[i];
            if (StringUtil.isNull(author)) {
                author = "";
            }
            if (StringUtil.isNull(name)) {
                name = "";
            }
            if (StringUtil.isNull(size)) {
                size = "";
            }
            if (StringUtil.isNull(material)) {
                material = "";
            }
            if (StringUtil.isNull(price)) {
                price = "";
            }
            jaAuthor.put(author);
            jaName.put(name);
            jaSize.put(size);
            jaMaterial.put(material);
            jaPrice.put(price);
        }
        Map<String, String> params = new HashMap<String, String>();
        // The stored user id defaults to 0 and the token to an empty string when nothing is saved.
        params.put("userId", SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
        params.put("exName", etExhibitionName.getText().toString());
        params.put("beginDate", etExhibitionStartTime.getText().toString());
        params.put("endDate", etExhibitionEndTime.getText().toString());
        params.put("exAddress", etExhibitionAddress.getText().toString());
        params.put("artName", etExhibitionJoiners.getText().toString());
        params.put("brief", etExhibitionIntroduce.getText().toString());
        params.put("curator", etExhibitionHolders.getText().toString());
        params.put("phoneNum", etTelphone.getText().toString());
        params.put("webAddress", etWebUrl.getText().toString());
        params.put("authorName", jaAuthor.toString());
        params.put("opusName", jaName.toString());
        params.put("opusSize", jaSize.toString());
        params.put("opusMaterial", jaMaterial.toString());
        params.put("price", jaPrice.toString());
        params.put("token", SPUtil.get(this, Constant.SP_TOKEN, "").toString());
        // Every image, including any server URL entries, is passed through dealWithImage, and the
        // resulting temp copies are the files sent.
        List<File> files = new ArrayList<File>();
        int fileNumber = getIntentArrayList(dataList).size();
        for (int i = 0; i < fileNumber; i++) {
            File f = new File(getIntentArrayList(dataList).get(i));
            files.add(dealWithImage(f));
        }
        // Arguments are the error listener, the success listener, the multipart field name shared
        // by all files, the file list and the form fields.
        MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.showToast(ExhibitionUploadActivity.this, "网络不给力");
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // The status field is parsed as an int. Success toasts, deletes the artTemp copies
                // and closes the screen; the token-error code triggers the shared logout; any
                // other status shows the server's message.
                int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                if (status == Constant.REQUEST_SUCCESS_CODE) {
                    ToastUtil.showToast(ExhibitionUploadActivity.this, "发布成功");
                    File dir = new File(Environment.getExternalStorageDirectory(), "/artTemp");
                    FileUtils.deleteDirectory(dir.getAbsolutePath());
                    finish();
                } else if( status == Constant.REQUEST_ERROR_TOKEN ) {
                    ErrorToken.doLogoutEvent(ExhibitionUploadActivity.this);
                }
                else {
                    String msg = JsonUtil.getJsonValueByKey(response, "message");
                    ToastUtil.showToast(ExhibitionUploadActivity.this, msg);
                }
            }
        }, filePartName, files, params) {
        };
        // Volley retry policy: 35-second timeout, one retry and a backoff multiplier of 1.0, so a
        // timed-out upload is sent at most twice.
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 1, 1.0f));
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }
    
    /**
     * Sends the same five detail arrays as a new release, plus exId and the delete and retain name
     * lists. Only files picked by getUpdateImageList are uploaded.
     */
    private void requestHTTPUpdateExhibitionInfo() {
        String url = "https://app-server.example/OneArt/exUpdateAndroid";
        String filePartName = "fileUp";
        JSONArray jaAuthor = new JSONArray();
        JSONArray jaName = new JSONArray();
        JSONArray jaSize = new JSONArray();
        JSONArray jaMaterial = new JSONArray();
        JSONArray jaPrice = new JSONArray();

        for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
            String author = artOpusAuthors[i];
            String name = artOpusNames[i];
            String size = artOpusSizes[i];
            String material = artOpusMaterials[i];
            String price = artOpusPrices[i];
            if (StringUtil.isNull(author)) {
                author = "";
            }
            if (StringUtil.isNull(name)) {
                name = "";
            }
            if (StringUtil.isNull(size)) {
                size = "";
            }
            if (StringUtil.isNull(material)) {
                material = "";
            }
            if (StringUtil.isNull(price)) {
                price = "";
            }
            jaAuthor.put(author);
            jaName.put(name);
            jaSize.put(size);
            jaMaterial.put(material);
            jaPrice.put(price);
        }        
        System.out.println("删除的图片=" + deleteFileName + "   保留的图片=" + retainFileName);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
        params.put("exId", String.valueOf( mExId ) );
        params.put("exName", etExhibitionName.getText().toString());
        params.put("deleteFileName", deleteFileName);
        params.put("retainFileName", retainFileName);
        params.put("beginDate", etExhibitionStartTime.getText().toString());
        params.put("endDate", etExhibitionEndTime.getText().toString());
        params.put("exAddress", etExhibitionAddress.getText().toString());
        params.put("artName", etExhibitionJoiners.getText().toString());
        params.put("brief", etExhibitionIntroduce.getText().toString());
        params.put("curator", etExhibitionHolders.getText().toString());
        params.put("phoneNum", etTelphone.getText().toString());
        params.put("webAddress", etWebUrl.getText().toString());
        params.put("authorName", jaAuthor.toString());
        params.put("opusName", jaName.toString());
        params.put("opusSize", jaSize.toString());
        params.put("opusMaterial", jaMaterial.toString());  
        params.put("price", jaPrice.toString());
        params.put("token", SPUtil.get(this, Constant.SP_TOKEN, "").toString());
        List<File> files = new ArrayList<File>();
        int fileNumber = getUpdateImageList( dataList ).size();
        System.out.println( "新增的图像数量=" + fileNumber );
        for (int i = 0; i < fileNumber; i++) {
            File f = new File(getUpdateImageList(dataList).get(i));
            files.add(dealWithImage(f));
        }
        MultipartRequest request = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.showToast(ExhibitionUploadActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                if (status == Constant.REQUEST_SUCCESS_CODE) {
                    ToastUtil.showToast(ExhibitionUploadActivity.this, "修改成功");
                    File dir = new File(Environment.getExternalStorageDirectory(), "/artTemp");
                    FileUtils.deleteDirectory(dir.getAbsolutePath());
                    finish();
                } else if( status == Constant.REQUEST_ERROR_TOKEN ) {
                    ErrorToken.doLogoutEvent(ExhibitionUploadActivity.this);
                }
                else {
                    String msg = JsonUtil.getJsonValueByKey(response, "message");
                    ToastUtil.showToast(ExhibitionUploadActivity.this, msg);
                }
                System.out.println("response==" + response);
            }
        }, filePartName, files, params) {
        };
        request.setRetryPolicy(new DefaultRetryPolicy(35000, 1, 1.0f));
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);    
    }
    
    /**
     * Decodes a reduced bitmap through ImageUtil and writes it as a jpg under artTemp in external
     * storage, creating the folder if needed. The file name combines a second-resolution timestamp
     * with the current milliseconds, so several images processed in the same second get different
     * names.
     */
    public File dealWithImage(File file) {
        Bitmap bitmap = ImageUtil.getSmallBitmap(file.getAbsolutePath());
        File dir = new File(Environment.getExternalStorageDirectory(), "/artTemp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat SDFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = SDFormat.format(new Date());
        File newFile = new File(dir, "IMG_" + date + "_" + System.currentTimeMillis() + ".jpg");
        ImageUtil.Bitmap2File(bitmap, newFile.getAbsolutePath());
        return newFile;
    }
    
    /**
     * Posts userId, exId and the token as form fields, reads data.releaseList from the response
     * and fills the form from the first exhibition in it; no loading dialog is shown for this
     * request.
     */
    private void requestHTTPGetMyExhibitionInfo( int exId ) {
       String url = "https://app-server.example/OneArt/exMyRelease";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("请求我的发布信息response=" + response);
                int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                if (status == Constant.REQUEST_SUCCESS_CODE) {
                    String releaseList = JsonUtil.getJsonValueByKey(JsonUtil.getJsonValueByKey(
                            response, "data"), "releaseList");
                    // An empty list leaves the form blank and the screen in publish mode, because
                    // the button label is changed only in setDefaultValue.
                    List<ExhibitionModel> exList = JsonUtil.parseExhibitionList(releaseList);
                    if (exList.size() > 0) {
                        ExhibitionModel ex = exList.get(0);
                        setDefaultValue(ex);
                    }
                } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                    ErrorToken.doLogoutEvent(ExhibitionUploadActivity.this);
                } else {
                    String msg = JsonUtil.getJsonValueByKey(response, "message");
                    ToastUtil.showToast(ExhibitionUploadActivity.this, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(ExhibitionUploadActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
                }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get(ExhibitionUploadActivity.this, Constant.SP_USER_ID, 0)
                        .toString());
                params.put("exId", String.valueOf( exId ) );
                params.put("token", SPUtil.get(ExhibitionUploadActivity.this, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }
    
    /**
     * Fills every field from the server model and makes the name field non-focusable. It appends
     * each server image URL to dataList and its file name to retainFileList, and copies that
     * image's details into the same index of the detail arrays.
     */
    private void setDefaultValue(ExhibitionModel ex) {
        etExhibitionName.setFocusable(false);
        etExhibitionName.setText(ex.exName);
        etExhibitionStartTime.setText(ex.beginDate);
        etExhibitionEndTime.setText(ex.endDate);
        etExhibitionAddress.setText(ex.exAddress);
        etExhibitionJoiners.setText(ex.artName);
        etExhibitionIntroduce.setText(ex.brief);
        etExhibitionHolders.setText(ex.curator);
        etTelphone.setText(ex.phoneNum);
        etWebUrl.setText(ex.webAddress);
        // This label is what doUploadEvent checks to send an update instead of a new release.
        btnUpload.setText("确认修改");
        btnUpload.setOnClickListener(this);
        retainFileList.clear();
        for (int i = 0; i < ex.imageList.size(); i++) {
            dataList.add(ex.imageList.get(i).url);
            retainFileList.add(StringUtil.splitImageName(ex.imageList.get(i).url));
            System.out.println("图片的路径为:" + ex.imageList.get(i).url);
            artOpusNames[i] = ex.imageList.get(i).opusName;
            artOpusSizes[i] = ex.imageList.get(i).opusSize;
            artOpusPrices[i] = ex.imageList.get(i).price;
            artOpusMaterials[i] = ex.imageList.get(i).opusMaterial;
            artOpusAuthors[i] = ex.imageList.get(i).authorName;
        }
        // The placeholder rule matches the other paths. The visibility toggle repeats onResume's
        // because this response can arrive after onResume has already run.
        if (dataList.size() < 6) {
            dataList.add("camera_default");
        }
        if (dataList.size() <= 0) {
            gridView.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(this);
            llImageHint.setVisibility(View.VISIBLE);
        } else {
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uri", uri);
    }
}
