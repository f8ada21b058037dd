/*
 * Builds an auction listing from a form and sends it to the server as a multipart request, either
 * as a new release or as an edit of an existing auction. The form has text fields, up to six
 * artwork photos with a name, size and brief for each, and up to three organizer photos. When the
 * activity is started with a nonzero "id" extra, it first fetches that auction and fills the form,
 * which also switches the button label that doUploadEvent checks to choose between release and
 * update. Each photo list holds file paths or image URLs, and while the list is below its cap it
 * ends with a "camera_default" placeholder. The three metadata arrays stay index-aligned with
 * dataList. The camera, album and delete screens report back through onActivityResult, which edits
 * the lists and re-binds the grids, and onResume switches between the grids and their empty-state
 * hints.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.zalrinex.firstart.activity.chooseimage.AuctionDeleteActivity;
import com.zalrinex.firstart.activity.chooseimage.ImageDelActivity;
import com.zalrinex.firstart.adapter.GridImageAdapter;
import com.zalrinex.firstart.fragment.AuctionFragment;
import com.zalrinex.firstart.model.AuctionArtModel;
import com.zalrinex.firstart.model.AuctionModel;
import com.zalrinex.firstart.util.FileUtils;
import com.zalrinex.firstart.util.ImageUtil;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.MultipartRequest;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.AuctionDateDialog;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Form screen for releasing or editing an auction. It relies on AbsActivity for loader, options
 * and mActThis, handles clicks for its buttons and fields, and handles touch events on the
 * introduction field.
 */
public class AuctionUploadActivity extends AbsActivity implements OnClickListener,
        OnTouchListener {
    private TextView tvTitle,tvBack;
    /**
     * The first grid shows artwork photos backed by dataList, and the second shows organizer
     * photos backed by auctionDataList.
     */
    private NoScrollGridView gvAuctionArt, gvAcutionCompany;
    /**
     * dataList and auctionDataList hold local file paths or server URLs, plus a trailing
     * "camera_default" entry while below their caps of six and three. The two t-prefixed lists
     * only receive the list returned by the album screen before it is copied.
     */
    private ArrayList<String> dataList, auctionDataList, tDataList,
            tAuctionDataList;
    private LoadingDialog loadingDialog;
    private EditText etAuctionName, etAuctionIntroduce, etAuctionTime,
            etAuctionAddress, etAuctionContent, etPreviewTime,
            etPreviewAddress, etArtStyle, etOrganization, etCompanyAddress,
            etTelphone;
    private Button btnUpload;
    private TextView tvWelcome, tvCompanyHint;
    private LinearLayout llImageUpload, llHint, llCompanyUpload;
    private GridImageAdapter auctionArtAdapter, auctionCompanyAdapter;
    /**
     * Index i of artOpusNames, artOpusSizes and artOpusBriefs describes dataList item i. Slots
     * that were never filled stay null until the upload code turns them into "".
     */
    private String artOpusNames[] = new String[6];
    private String artOpusSizes[] = new String[6];
    private String artOpusBriefs[] = new String[6];
    /**
     * deleteFileList collects the server file names of images removed during an edit.
     * retainFileList holds the names of the server images loaded by setDefaultValue.
     */
    private List<String> deleteFileList,retainFileList;
    /**
     * These are the comma-joined forms that doUploadEvent builds, with a comma after every name,
     * for example "a.jpg,b.jpg,". Only the update request sends them.
     */
    private String deleteFileName = "", retainFileName = "";
    /**
     * Id of the auction being edited. 0 means a new release, and any other value triggers the
     * initial fetch and is sent as auId on update.
     */
    private int mAuId = 0;
    /**
     * Output Uri handed to the camera. It is read back when the camera result arrives and is saved
     * in onSaveInstanceState.
     */
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {// 拍照期间本页被系统重建时, 取回拍照输出的文件
            uri = savedInstanceState.getParcelable("uri");
        }
        setContentView(R.layout.activity_auction_upload);
        initWidget();
    }

    /**
     * 初始化控件
     */
    private void initWidget() {
    	// The lists are created here, before the adapters that are built with them.
    	deleteFileList = new ArrayList<String>();
    	retainFileList = new ArrayList<String>();
        loadingDialog = new LoadingDialog(this);
        dataList = new ArrayList<String>();
        auctionDataList = new ArrayList<String>();
        gvAuctionArt = (NoScrollGridView) findViewById(R.id.gv_auction_art);
        gvAcutionCompany = (NoScrollGridView) findViewById(R.id.gv_acution_company);
        // loader and options are inherited from AbsActivity. Both grids use the same loader and
        // options.
        auctionArtAdapter = new GridImageAdapter(this, dataList, loader,
                options);
        auctionCompanyAdapter = new GridImageAdapter(this, auctionDataList,
                loader, options);
        gvAuctionArt.setAdapter(auctionArtAdapter);
        gvAcutionCompany.setAdapter(auctionCompanyAdapter);
        // The grids stay hidden until their lists have entries; onResume and setDefaultValue
        // decide which of grid or hint is shown.
        initGridViewListener();
        llImageUpload = (LinearLayout) findViewById(R.id.ll_art_image);
        llHint = (LinearLayout) findViewById(R.id.ll_hint);
        llCompanyUpload = (LinearLayout) findViewById(R.id.ll_company_image);
        tvCompanyHint = (TextView) findViewById(R.id.tv_company_image_hint);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("编辑  上传");
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);
        tvWelcome = (TextView) findViewById(R.id.tv_welcome_user);
        etAuctionName = (EditText) findViewById(R.id.et_auction_name);
        etAuctionIntroduce = (EditText) findViewById(R.id.et_auction_introduce);
        // See onTouch. This lets the multi-line introduction field scroll its own text inside the
        // scrolling page.
        etAuctionIntroduce.setOnTouchListener(this);
        etAuctionTime = (EditText) findViewById(R.id.et_auction_time);
        // Clicking either time field opens the date dialog through onClick; 0 selects the auction
        // time and 1 selects the preview time.
        etAuctionTime.setOnClickListener(this);
        etAuctionAddress = (EditText) findViewById(R.id.et_auction_address);
        etAuctionContent = (EditText) findViewById(R.id.et_auction_content);
        etPreviewTime = (EditText) findViewById(R.id.et_auction_preview_time);
        etPreviewTime.setOnClickListener(this);
        etPreviewAddress = (EditText) findViewById(R.id.et_auction_preview_address);
        etArtStyle = (EditText) findViewById(R.id.et_auction_art_style);
        etOrganization = (EditText) findViewById(R.id.et_auction_organization);
        etCompanyAddress = (EditText) findViewById(R.id.et_auction_company_address);
        etTelphone = (EditText) findViewById(R.id.et_auction_telphone);
        btnUpload = (Button) findViewById(R.id.btn_upload);
        btnUpload.setOnClickListener(this);
        // Greeting text made of the stored phone number followed by the stored identity. Each
        // value falls back to "" when it is absent.
        tvWelcome.setText("欢迎您"
                + SPUtil.get(this, Constant.SP_PHONE_NUMBER, "").toString() + SPUtil.get(this, Constant.SP_IDENTITY, "").toString());
        // A nonzero id means edit mode. The fetch runs asynchronously and fills the form later
        // through setDefaultValue.
        mAuId = getIntent().getIntExtra("id", 0);
        if (mAuId != 0) {
            requestHTTPGetMyAuctionInfo(mAuId);
        }
    }

    /**
     * 根据图片数量切换显示，刷新数据
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // With no photos, the grid is hidden and the whole container opens the upload dialog. Once
        // photos exist, the container's listener is removed so that taps reach the grid items
        // instead, where the placeholder cell opens the add dialog.
        if (dataList.size() <= 0) {
            gvAuctionArt.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(this);
            llHint.setVisibility(View.VISIBLE);
        } else {
            gvAuctionArt.setVisibility(View.VISIBLE);
            llHint.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(null);
        }
        if (auctionDataList.size() <= 0) {
            gvAcutionCompany.setVisibility(View.GONE);
            llCompanyUpload.setOnClickListener(this);
            tvCompanyHint.setVisibility(View.VISIBLE);
        } else {
            gvAcutionCompany.setVisibility(View.VISIBLE);
            tvCompanyHint.setVisibility(View.GONE);
            llCompanyUpload.setOnClickListener(null);
        }
        // The lists may have changed in onActivityResult while another screen was in front, so
        // both grids are redrawn here.
        auctionArtAdapter.notifyDataSetChanged();
        auctionCompanyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored completely, including the call to super at the
        // end.
        if (resultCode == RESULT_OK) {
            int position = 0;
            String delfilename ="";
            switch (requestCode) {
                // Camera photo for the art grid. The picture written to uri is decoded with 400 by
                // 400 size arguments and saved under a new millisecond-timestamp name. The
                // placeholder is then dropped, the new path is appended, and the placeholder is
                // re-added if the list is still below six.
                case Constant.TAKE_PICTURE_FROM_CAMERA:
                    // 先判断SD卡是否可用
                    String sdStatus = Environment.getExternalStorageState();
                    // If external storage is not mounted, the method returns and the lists are
                    // left untouched.
                    if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        Bitmap bitmap = ImageUtil.getUriBitmap(
                                AuctionUploadActivity.this, uri, 400, 400);
                        String cameraImagePath = FileUtils.saveBitToSD(bitmap,
                                System.currentTimeMillis() + ".jpg");
                        // The placeholder is kept as the last entry, so finding it anywhere leads
                        // to removing the last element before the new path is appended.
                        for (int i = 0; i < dataList.size(); i++) {
                            String path = dataList.get(i);
                            if (path.contains("camera_default")) {
                                dataList.remove(dataList.size() - 1);
                            }
                        }
                        dataList.add(cameraImagePath);
                        // For example, with four photos plus the placeholder, the new photo makes
                        // five and the placeholder comes back. With five photos, the new one makes
                        // six and no placeholder is added, so the grid no longer offers "+".
                        if (dataList.size() < 6) {
                            dataList.add("camera_default");
                        }
                        // Setting the adapter again makes the grid rebuild all of its cells from
                        // the edited list.
                        gvAuctionArt.setAdapter(auctionArtAdapter);
                    } else {
                        return;
                    }
                    break;
                // Same flow as the art camera case, but for the organizer grid with a cap of
                // three.
                case Constant.TAKE_AUCTION_PICTURE_FROM_CAMERA:
                    // 先判断SD卡是否可用
                    String auctionSdStatus = Environment.getExternalStorageState();
                    if (auctionSdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        Bitmap bitmap = ImageUtil.getUriBitmap(
                                AuctionUploadActivity.this, uri, 400, 400);
                        String cameraImagePath = FileUtils.saveBitToSD(bitmap,
                                System.currentTimeMillis() + ".jpg");
                        for (int i = 0; i < auctionDataList.size(); i++) {
                            String path = auctionDataList.get(i);
                            if (path.contains("camera_default")) {
                                auctionDataList.remove(auctionDataList.size() - 1);
                            }
                        }
                        auctionDataList.add(cameraImagePath);
                        if (auctionDataList.size() < 3) {
                            auctionDataList.add("camera_default");
                        }
                        gvAcutionCompany.setAdapter(auctionCompanyAdapter);
                    } else {
                        return;
                    }
                    break;
                // The album returns the whole selection, so the list is replaced rather than
                // appended to. If the "dataList" extra is missing, the list stays empty with no
                // placeholder, and onResume then shows the hint instead of the grid.
                case Constant.TAKE_PICTURE_FROM_GALLERY://选图完成返回
                    Bundle bundle = data.getExtras();
                    tDataList = (ArrayList<String>) bundle
                            .getSerializable("dataList");
                    dataList.clear();
                    if (tDataList != null) {
                        for (int i = 0; i < tDataList.size(); i++) {
                            dataList.add(tDataList.get(i));
                        }
                        if (dataList.size() < 6) {
                            dataList.add("camera_default");
                        }
                    }
                    gvAuctionArt.setAdapter(auctionArtAdapter);
                    break;
                // Album result for the organizer grid, handled like the art grid but with a cap of
                // three.
                case Constant.TAKE_AUCTION_PICTURE_FROM_GALLERY://选图完成返回
                    Bundle auctionBundle = data.getExtras();
                    tAuctionDataList = (ArrayList<String>) auctionBundle
                            .getSerializable("dataList");
                    auctionDataList.clear();
                    if (tAuctionDataList != null) {
                        for (int i = 0; i < tAuctionDataList.size(); i++) {
                            auctionDataList.add(tAuctionDataList.get(i));
                        }
                        if (auctionDataList.size() < 3) {
                            auctionDataList.add("camera_default");
                        }
                    }
                    gvAcutionCompany.setAdapter(auctionCompanyAdapter);
                    break;
                // The art delete screen returns action "save" with edited metadata for a position.
                // Any other action removes that photo.
                case Constant.DELETE_IMAGE:
                    String action = data.getStringExtra("action");
                    // Saving changes only the metadata slot at position. The photo list and the
                    // grid stay as they are.
                    if (action.equals("save")) {
                        position = data.getIntExtra("position", -1);
                        AuctionArtModel artModel = (AuctionArtModel) data
                                .getSerializableExtra("artModel");
                        artOpusNames[position] = artModel.artName;
                        artOpusSizes[position] = artModel.artSize;
                        artOpusBriefs[position] = artModel.artBrief;
                    } else {
                    	// Only non-empty file names are recorded for server-side deletion. The
                    	// photo is removed and moveToFront shifts the metadata so that slot i
                    	// still matches dataList item i.
                    	position = data.getIntExtra("position",-1);
                        delfilename = data.getStringExtra("delFileName");
                        if(!delfilename.equals("")){
                        	deleteFileList.add(delfilename);
                        }
                        dataList.remove(position);
                        moveToFront(position);
                        if (dataList.size() < 6) {
                            // Worked example: [a,b,c,default] minus b gives [a,c,default], and
                            // appending gives [a,c,default,default]. Two defaults are found, so
                            // the one at size-2 is removed, leaving [a,c,default]. From a full
                            // list of six photos the removal leaves five, the single placeholder
                            // stays, and the grid offers "+" again.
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
                        gvAuctionArt.setAdapter(auctionArtAdapter);
                    }
                    break;
                // Organizer photo removal follows the same steps with a cap of three. These photos
                // have no metadata arrays to shift.
                case Constant.DELETE_AUCTION_IMAGE:
                	position = data.getIntExtra("position",-1);
                    delfilename = data.getStringExtra("delFileName");
                    if(!delfilename.equals("")){
                    	deleteFileList.add(delfilename);
                    }
                    auctionDataList.remove(position);
                    if (auctionDataList.size() < 3) {
                        auctionDataList.add(auctionDataList.size(), "camera_default");
                        int defaultNum = 0;
                        for (int i = 0; i < auctionDataList.size(); i++) {
                            String path = auctionDataList.get(i);
                            if (path.contains("default")) {
                                defaultNum++;
                            }
                        }
                        if (defaultNum >= 2) {
                            auctionDataList.remove(auctionDataList.size() - 2);
                        }
                    }
                    gvAcutionCompany.setAdapter(auctionCompanyAdapter);
                    break;
            }
            // Reached only for RESULT_OK, after the lists have been updated.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 前移
     *
     * @param position
     */
    private void moveToFront(int position) {
        // Shifts slots position+1 through 5 down by one, clearing each vacated slot as it goes.
        // For position 2: slot 2 takes 3, slot 3 takes 4, slot 4 takes 5, and slot 5 ends as "".
        // For position 5 the loop does not run, and the branch below clears slot 5 directly.
        // position is expected to be between 0 and 5.
        for (int i = position; i < 5; i++) {
            artOpusNames[i] = artOpusNames[i + 1];
            artOpusSizes[i] = artOpusSizes[i + 1];
            artOpusBriefs[i] = artOpusBriefs[i + 1];

            artOpusBriefs[i + 1] = "";
            artOpusNames[i + 1] = "";
            artOpusSizes[i + 1] = "";
        }
        if (position == 5) {
            artOpusBriefs[position] = "";
            artOpusNames[position] = "";
            artOpusSizes[position] = "";
        }
    }

    /**
     * 弹出上传选择对话框
     */
    private void uploadArtImage() {
        // Dialog shown from the empty-state container. Item 0 starts the camera and item 1 opens
        // the album for the art grid.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从图库选择"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        // 调用系统相机
                                        Intent cameraIntent = new Intent();
                                        // 设置action
                                        cameraIntent
                                                .setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // 设置分类
                                        cameraIntent
                                                .addCategory(Intent.CATEGORY_DEFAULT);
                                        // The camera always writes to the fixed path
                                        // Constant.FILE_PATH. Any old file is deleted first so
                                        // that the result read back is the new shot.
                                        File file = new File(Constant.FILE_PATH);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        // Stored in the field because the result arrives later in
                                        // onActivityResult, which needs it to find the photo.
                                        uri = Uri.fromFile(file);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                uri);
                                        startActivityForResult(cameraIntent, Constant.TAKE_PICTURE_FROM_CAMERA);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        Intent galleryIntent = new Intent(
                                                AuctionUploadActivity.this,
                                                AlbumActivity.class);
                                        // The album screen is configured through static fields in
                                        // Constant, which must be set before it starts. 6 matches
                                        // the art grid's cap.
                                        Constant.WHAT_ATY = Constant.AUCTIONUPLOAD_ATY;
                                        Constant.PIC_NUMBER = 6;
                                        startActivityForResult(galleryIntent, Constant.TAKE_PICTURE_FROM_GALLERY);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * 上传公司图片
     */
    private void uploadCompanyImage() {
        // Counterpart of uploadArtImage for the organizer grid. It uses the organizer request
        // codes and a cap of three.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从图库选择"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        // 调用系统相机
                                        Intent cameraIntent = new Intent();
                                        // 设置action
                                        cameraIntent
                                                .setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // 设置分类
                                        cameraIntent
                                                .addCategory(Intent.CATEGORY_DEFAULT);
                                        File file = new File(Constant.FILE_PATH);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        uri = Uri.fromFile(file);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                uri);
                                        startActivityForResult(cameraIntent, Constant.TAKE_AUCTION_PICTURE_FROM_CAMERA);
                                        dialog.dismiss();
                                        break;
                                    case 1:
                                        Intent galleryIntent = new Intent(
                                                AuctionUploadActivity.this,
                                                AlbumActivity.class);
                                        Constant.WHAT_ATY = Constant.AUCTIONUPLOAD_ATY;
                                        Constant.PIC_NUMBER = 3;
                                        startActivityForResult(galleryIntent, Constant.TAKE_AUCTION_PICTURE_FROM_GALLERY);
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).show();
    }

    private void initGridViewListener() {
        gvAuctionArt.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only a placeholder in the last cell counts as "+". Since the placeholder exists
                // only while the list is below six, size-1 is at most 5 there. Any other cell
                // opens the art delete screen with that photo's path and current metadata, and the
                // reply comes back as DELETE_IMAGE.
                if (dataList.get(position).contains("camera_default")
                        && position == dataList.size() - 1
                        && dataList.size() - 1 != 6) {
                    showSelectImageDialog();
                } else {
                    Intent intent = new Intent(mActThis,
                            AuctionDeleteActivity.class);
                    intent.putExtra("position", position);
                    AuctionArtModel artModel = new AuctionArtModel();
                    artModel.artName = artOpusNames[position];
                    artModel.artSize = artOpusSizes[position];
                    artModel.artBrief = artOpusBriefs[position];
                    intent.putExtra("artModel", artModel);
                    intent.putExtra("path", dataList.get(position));
                    startActivityForResult(intent, Constant.DELETE_IMAGE);
                }
            }
        });
        gvAcutionCompany.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The organizer grid works the same way with a cap of three. Its delete screen
                // gets only the position and the path, because these photos carry no metadata.
                if (auctionDataList.get(position).contains("camera_default")
                        && position == auctionDataList.size() - 1
                        && auctionDataList.size() - 1 != 3) {
                    showSelectedCompanyImage();
                } else {
                    Intent intent = new Intent(mActThis, ImageDelActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("path", auctionDataList.get(position));
                    startActivityForResult(intent, Constant.DELETE_AUCTION_IMAGE);
                }
            }
        });
    }

    /**
     * "+"按钮，弹窗出现图库和拍照窗口
     */
    private void showSelectImageDialog() {
        // Add-photo dialog opened from the art grid's "+" cell, offering camera, album and cancel.
        final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);
        final View picAddInflate = View.inflate(mActThis,
                R.layout.item_dialog_camera, null);
        TextView camera = (TextView) picAddInflate.findViewById(R.id.camera);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统相机
                Intent cameraIntent = new Intent();
                // 设置action
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置分类
                cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The camera path matches uploadArtImage: the old output file is cleared, and uri
                // is kept for onActivityResult.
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
        mapStroge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike uploadArtImage, this passes the current selection with placeholders
                // removed, so the album is given the photos already chosen. Whatever it returns
                // replaces dataList.
                Intent intent = new Intent(mActThis,
                        AlbumActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("dataList",
                        getIntentArrayList(dataList));
                Constant.WHAT_ATY = Constant.ARTISTUPLOAD_ATY;
                Constant.PIC_NUMBER = 6;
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
     * 上传公司图片
     */
    private void showSelectedCompanyImage() {
        // Add-photo dialog opened from the organizer grid's "+" cell. It mirrors
        // showSelectImageDialog, with the organizer request codes and a cap of three.
        final Dialog picAddDialog = new Dialog(mActThis, R.style.dialog);
        final View picAddInflate = View.inflate(mActThis,
                R.layout.item_dialog_camera, null);
        TextView camera = (TextView) picAddInflate.findViewById(R.id.camera);
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统相机
                Intent cameraIntent = new Intent();
                // 设置action
                cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置分类
                cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                File file = new File(Constant.FILE_PATH);
                if (file.exists()) {
                    file.delete();
                }
                uri = Uri.fromFile(file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, Constant.TAKE_AUCTION_PICTURE_FROM_CAMERA);
                picAddDialog.dismiss();
            }
        });
        TextView mapStroge = (TextView) picAddInflate
                .findViewById(R.id.mapstorage);
        mapStroge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActThis,
                        AlbumActivity.class);
                Bundle bundle = new Bundle();
                // The current organizer photos go to the album without the placeholder, and the
                // album's result replaces auctionDataList.
                bundle.putStringArrayList("dataList",
                        getIntentArrayList(auctionDataList));
                Constant.WHAT_ATY = Constant.ARTISTUPLOAD_ATY;
                Constant.PIC_NUMBER = 3;
                intent.putExtras(bundle);
                startActivityForResult(intent, Constant.TAKE_AUCTION_PICTURE_FROM_GALLERY);
                picAddDialog.dismiss();
            }
        });
        TextView cancel = (TextView) picAddInflate.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                picAddDialog.dismiss();
            }
        });
        picAddDialog.setContentView(picAddInflate);
        picAddDialog.show();
    }

    /**
     * 获得字符串列表并判断去除多余的"camera_default"字段
     *
     * @return
     */
    private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
        // Returns a new list of the real photo entries, and the argument is not changed. For
        // example, [a,b,"camera_default"] gives [a,b], and an empty input gives an empty list.
        ArrayList<String> tDataList = new ArrayList<String>();
        for (String path : dataList) {
            if (!path.contains("camera_default")) {
                tDataList.add(path);
            }
        }
        return tDataList;
    }

    /**
     * 获得修改图片地址列表,只保留本地存储中的新图片
     *
     * @return
     */
    private ArrayList<String> getUpdateImageList(ArrayList<String> dataList) {
        // Keeps entries whose path contains "storage" and drops placeholders, so server URLs
        // loaded for editing are left out. For example, [server URL, "/storage/emulated/0/y.jpg",
        // "camera_default"] gives only the local y.jpg.
        ArrayList<String> imgList = new ArrayList<String>();
        for (String path : dataList) {
            if (!path.contains("camera_default") && path.contains("storage")) {
                imgList.add(path);
            }
        }
        return imgList;
    }

    @Override
    public void onClick(View v) {
        // The two image containers only have this listener while their lists are empty; see
        // onResume.
        switch (v.getId()) {
            case R.id.ll_art_image:// 上传图片对话框
                uploadArtImage();
                break;
            case R.id.ll_company_image://上传组织机构图片对话框
                uploadCompanyImage();
                break;
            case R.id.et_auction_time:// 选取时间
                pickAuctionTime(0);
                break;
            case R.id.et_auction_preview_time:// 选取时间
                pickAuctionTime(1);
                break;
            case R.id.btn_upload:// 确定上传
                doUploadEvent();
                break;
            case R.id.tv_back://返回
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 时间选择对话框
     * @param whatTime
     */
    private void pickAuctionTime(final int whatTime){
        // whatTime 0 writes the result into the auction time field and 1 into the preview time
        // field. Any other value closes the dialog without writing anything.
        final AuctionDateDialog dateDialog = new AuctionDateDialog(this);
        dateDialog.setOkButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String startTime = "";
                String endTime = "";
                // All six parts are required. If any is empty, a toast is shown and the dialog
                // stays open.
                if(StringUtil.isNull(dateDialog.getEtStartYear())
                        || StringUtil.isNull(dateDialog.getEtStartMonth())
                        || StringUtil.isNull(dateDialog.getEtStartDays())
                        || StringUtil.isNull(dateDialog.getEtEndYear())
                        || StringUtil.isNull(dateDialog.getEtEndMonth())
                        || StringUtil.isNull(dateDialog.getEtEndDays())){
                    ToastUtil.showToast(AuctionUploadActivity.this,"请填写完整日期");
                }else {
                    // Each end of the range is built as year.month.day, so the field ends up as
                    // "Y.M.D-Y2.M2.D2".
                    if(!StringUtil.isNull(dateDialog.getEtStartYear())){
                        startTime = dateDialog.getEtStartYear();
                        if(!StringUtil.isNull(dateDialog.getEtStartMonth())){
                            startTime += "." + dateDialog.getEtStartMonth();
                            if(!StringUtil.isNull(dateDialog.getEtStartDays())){
                                startTime += "." + dateDialog.getEtStartDays();
                            }
                        }
                    }
                    if(!StringUtil.isNull(dateDialog.getEtEndYear())){
                        endTime = dateDialog.getEtEndYear();
                        if(!StringUtil.isNull(dateDialog.getEtEndMonth())){
                            endTime += "." + dateDialog.getEtEndMonth();
                            if(!StringUtil.isNull(dateDialog.getEtEndDays())){
                                endTime += "." + dateDialog.getEtEndDays();
                            }
                        }
                    }
                    if(whatTime == 0){
                        etAuctionTime.setText(startTime + "-" + endTime);
                    }else if(whatTime == 1){
                        etPreviewTime.setText(startTime + "-" + endTime);
                    }
                    // The keyboard is hidden using the end-day field's window token before the
                    // dialog is dismissed, in both the OK and cancel handlers.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dateDialog.getEtEndDay()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    dateDialog.dismiss();
                }
            }
        });
        dateDialog.setCancelButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dateDialog.getEtEndDay()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dateDialog.dismiss();
            }
        });
    }

    /**
     * 点击上传事件
     */
    private void doUploadEvent() {
        // Each field is checked in the order listed, and the first empty one produces a toast and
        // stops. Preview time, preview address and organizer photos are optional, but at least one
        // real art photo is required.
        String auctionName = etAuctionName.getText().toString();
        String auctionIntroduce = etAuctionIntroduce.getText()
                .toString();
        String auctionTime = etAuctionTime.getText().toString();
        String auctionAddress = etAuctionAddress.getText()
                .toString();
        String auctionContent = etAuctionContent.getText()
                .toString();
        String auctionArtType = etArtStyle.getText().toString();
        String auctionOrganizer = etOrganization.getText().toString();
        String companyAddress = etCompanyAddress.getText().toString();
        String telphone = etTelphone.getText().toString();
        if (StringUtil.isNull(auctionName)) {
            ToastUtil.showToast(this, "请填写拍卖活动名称");
        } else if (StringUtil.isNull(auctionIntroduce)) {
            ToastUtil.showToast(this, "请填写拍卖活动简介");
        } else if (StringUtil.isNull(auctionTime)) {
            ToastUtil.showToast(this, "请填写拍卖时间");
        } else if (StringUtil.isNull(auctionAddress)) {
            ToastUtil.showToast(this, "请填写拍卖地点");
        } else if (StringUtil.isNull(auctionContent)) {
            ToastUtil.showToast(this, "请填写拍卖内容");
        } else if (StringUtil.isNull(auctionArtType)) {
            ToastUtil.showToast(this, "请填写拍卖艺术品的类型");
        } else if (StringUtil.isNull(auctionOrganizer)) {
            ToastUtil.showToast(this, "请填写组织机构");
        } else if (StringUtil.isNull(companyAddress)) {
            ToastUtil.showToast(this, "请填写组织机构或公司地址");
        } else if (StringUtil.isNull(telphone)) {
            ToastUtil.showToast(this, "请填写联系电话");
        } else if (getIntentArrayList(dataList).size() == 0) {
            ToastUtil.showToast(this, "拍卖艺术品图片不能为空,请选择艺术品上传");
        } else {
        	// The button label selects the path. "确定发布" means a new release, while setDefaultValue
        	// changes it to "确认修改", which leads to the update request.
        	if(btnUpload.getText().toString().equals("确定发布")){
        		loadingDialog.setTitle("发布中,请稍候...");
        		loadingDialog.show();
        		requestHTTPUploadAuction();
        	}else{
        		// Both strings are rebuilt on each attempt so that repeated taps do not append
        		// names twice.
        		deleteFileName = "";
        		retainFileName = "";
        		// Deleted names are also removed from retainFileList for good. For example,
        		// retained [a,b,c] and deleted [b] give deleteFileName "b," and retainFileName
        		// "a,c,".
        		for(String s:deleteFileList){
        			retainFileList.remove(s);
        			deleteFileName += s + ",";
        		}
        		for(String fileName:retainFileList){
        			retainFileName += fileName + ",";
        		}
        		loadingDialog.setTitle("修改中，请稍候...");
        		loadingDialog.show();
        		requestHTTPUpdateAuctionInfo();
        	}
        }
    }

    /**
     * 请求拍卖上传内容
     */
    private void requestHTTPUploadAuction() {
        // Sends a new release. The artwork metadata goes as three parallel JSON arrays with one
        // entry per real art photo, in grid order.
        String url = "https://upload.example/OneArt/auRelease";
        String filePartName = "fileUp";
        String fileSinglePartName = "vividPhoto";
        JSONArray jaName = new JSONArray();
        JSONArray jaSize = new JSONArray();
        JSONArray jaBrief = new JSONArray();
        for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
            String name = artOpusNames[i];
            String size = artOpusSizes[i];
            String brief = artOpusBriefs[i];
            // Empty or null slots are sent as "" so that all three arrays keep the same length.
            // For example, two photos with only the first name set give artName ["n1",""].
            if (StringUtil.isNull(name)) {
                name = "";
            }
            if (StringUtil.isNull(size)){
                size = "";
            }
            if (StringUtil.isNull(brief)) {
                brief = "";
            }
            jaName.put(name);
            jaSize.put(size);
            jaBrief.put(brief);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
        params.put("auName", etAuctionName.getText().toString());
        params.put("auContent", etAuctionContent.getText().toString());
        params.put("brief", etAuctionIntroduce.getText().toString());
        params.put("auDate", etAuctionTime.getText().toString());
        params.put("auAddress", etAuctionAddress.getText().toString());
        params.put("previewDate", etPreviewTime.getText().toString());
        params.put("previewAddress", etPreviewAddress.getText().toString());
        params.put("artType", etArtStyle.getText().toString());
        params.put("auOrganization", etOrganization.getText().toString());
        params.put("companyAddress", etCompanyAddress.getText().toString());
        params.put("phoneNum", etTelphone.getText().toString());
        params.put("artName", jaName.toString());
        params.put("artSize", jaSize.toString());
        params.put("artBrief", jaBrief.toString());
        params.put("token", SPUtil.get(this, Constant.SP_TOKEN, "").toString());
        // Each photo is first recompressed into a temporary copy by dealWithImage. Organizer
        // photos are sent under the part name "vividPhoto" and art photos under "fileUp".
        List<File> auctionFiles = new ArrayList<File>();
        int auctionFileNumber = getIntentArrayList(auctionDataList).size();
        for (int i = 0; i < auctionFileNumber; i++) {
            File f = new File(getIntentArrayList(auctionDataList).get(i));
            auctionFiles.add(dealWithImage(f));
        }
        List<File> files = new ArrayList<File>();
        int fileNumber = getIntentArrayList(dataList).size();
        for (int i = 0; i < fileNumber; i++) {
            File f = new File(getIntentArrayList(dataList).get(i));
            files.add(dealWithImage(f));
        }
        // The MultipartRequest arguments are the url, the error listener, the success listener,
        // the single part name and its files, the multi part name and its files, and the text
        // fields.
        MultipartRequest request = new MultipartRequest(url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        ToastUtil.showToast(AuctionUploadActivity.this, "网络不给力");
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                // The status field is parsed as an int. On success, the artTemp folder holding the
                // compressed copies is deleted, a broadcast with AuctionFragment's action is sent,
                // and the screen closes. A token error triggers logout, and any other status shows
                // the server's message.
                int status = Integer.parseInt(JsonUtil.getJsonValueByKey(
                        response, "status"));
                if (status == Constant.REQUEST_SUCCESS_CODE) {
                    ToastUtil.showToast(AuctionUploadActivity.this, "发布成功");
                    File dir = new File(Environment.getExternalStorageDirectory(),
                			"/artTemp");
                    FileUtils.deleteDirectory(dir.getAbsolutePath());
                    Intent intent = new Intent();
                    intent.setAction(AuctionFragment.BROAD_ACTION_AUCTION);
                    sendBroadcast(intent);
                    finish();
                } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                    ErrorToken.doLogoutEvent(AuctionUploadActivity.this);
                } else {
                    String msg = JsonUtil.getJsonValueByKey(response, "message");
                    ToastUtil.showToast(AuctionUploadActivity.this, msg);
                }
            }
        }, fileSinglePartName, auctionFiles, filePartName, files, params) {
        };
        // 35 second timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(35 * 1000, 1, 1.0f));
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 修改拍卖信息
     */
    private void requestHTTPUpdateAuctionInfo() {
    	// Update request for the auction in mAuId. It also sends the delete and retain name lists
    	// built by doUploadEvent.
    	String url = "https://upload.example/OneArt/auUpdateAndroid";
    	String filePartName = "fileUp";
        String fileSinglePartName = "vividPhoto";
        // 获取所有作品信息
        JSONArray jaName = new JSONArray();
        JSONArray jaSize = new JSONArray();
        JSONArray jaBrief = new JSONArray();
        // The metadata arrays cover every real art photo, whether already on the server or newly
        // added, in the same order as the grid.
        for (int i = 0; i < getIntentArrayList(dataList).size(); i++) {
            String name = artOpusNames[i];
            String size = artOpusSizes[i];
            String brief = artOpusBriefs[i];
            if (StringUtil.isNull(name)) {
                name = "";
            }
            if (StringUtil.isNull(size)) {
                size = "";
            }
            if (StringUtil.isNull(brief)) {
                brief = "";
            }
            jaName.put(name);
            jaSize.put(size);
            jaBrief.put(brief);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SPUtil.get(this, Constant.SP_USER_ID, 0).toString());
        params.put("auId", String.valueOf(mAuId));
        params.put("auName", etAuctionName.getText().toString());
        params.put("deleteFileName", deleteFileName);
        params.put("retainFileName", retainFileName);
        params.put("auContent", etAuctionContent.getText().toString());
        params.put("brief", etAuctionIntroduce.getText().toString());
        params.put("auDate", etAuctionTime.getText().toString());
        params.put("auAddress", etAuctionAddress.getText().toString());
        params.put("previewDate", etPreviewTime.getText().toString());
        params.put("previewAddress", etPreviewAddress.getText().toString());
        params.put("artType", etArtStyle.getText().toString());
        params.put("auOrganization", etOrganization.getText().toString());
        params.put("companyAddress", etCompanyAddress.getText().toString());
        params.put("phoneNum", etTelphone.getText().toString());
        params.put("artName", jaName.toString());
        params.put("artSize", jaSize.toString());
        params.put("artBrief", jaBrief.toString());
        params.put("token", SPUtil.get(this, Constant.SP_TOKEN, "").toString());
        List<File> auctionFiles = new ArrayList<File>();
        // Only newly added local photos are uploaded here, as chosen by getUpdateImageList. Photos
        // already on the server are kept or deleted through the name lists instead.
        int auctionFileNumber = getUpdateImageList(auctionDataList).size();
        for (int i = 0; i < auctionFileNumber; i++) {
            File f = new File(getUpdateImageList(auctionDataList).get(i));
            auctionFiles.add(dealWithImage(f));
        }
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
                        ToastUtil.showToast(AuctionUploadActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same handling as the release response, including removal of the temporary folder
                // and the broadcast on success.
                loadingDialog.dismiss();
                int status = Integer.parseInt(JsonUtil.getJsonValueByKey(
                        response, "status"));
                if (status == Constant.REQUEST_SUCCESS_CODE) {
                    ToastUtil.showToast(AuctionUploadActivity.this, "修改成功");
                    File dir = new File(Environment.getExternalStorageDirectory(),
                			"/artTemp");
                    FileUtils.deleteDirectory(dir.getAbsolutePath());
                    Intent intent = new Intent();
                    intent.setAction(AuctionFragment.BROAD_ACTION_AUCTION);
                    sendBroadcast(intent);
                    finish();
                } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                    ErrorToken.doLogoutEvent(AuctionUploadActivity.this);
                } else {
                    String msg = JsonUtil.getJsonValueByKey(response, "message");
                    ToastUtil.showToast(AuctionUploadActivity.this, msg);
                }
                System.out.println("response==" + response);
            }
        }, fileSinglePartName, auctionFiles, filePartName, files, params) {
        };
        request.setRetryPolicy(new DefaultRetryPolicy(35 * 1000, 1, 1.0f));
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

    /**
     * 创建临时文件，并对图片进行压缩
     *
     * @param file
     */
    public File dealWithImage(File file) {
        // Reads the source through ImageUtil.getSmallBitmap, then writes the result to a new file
        // in artTemp, which is created if missing.
        Bitmap bitmap = ImageUtil.getSmallBitmap(file.getAbsolutePath());
        File dir = new File(Environment.getExternalStorageDirectory(),
                "/artTemp");// 临时文件的存放目录
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat SDFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = SDFormat.format(new Date());
        // For example, IMG_<yyyyMMdd_HHmmss>_<millis>.jpg. The millisecond suffix keeps apart
        // files made within the same second.
        File newFile = new File(dir, "IMG_" + date + "_" + System.currentTimeMillis() + ".jpg");
        ImageUtil.Bitmap2File(bitmap, newFile.getAbsolutePath());
        return newFile;
    }

    /**
     * 请求我的拍卖信息
     *
     * @param auId
     */
    private void requestHTTPGetMyAuctionInfo(final int auId) {
        // Loads the auction being edited. userId, auId and token are sent as POST form parameters
        // through getParams.
        String url = "https://upload.example/OneArt/auMyRelease";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("请求我的发布信息response=" + response);
                        int status = Integer.parseInt(JsonUtil
                                .getJsonValueByKey(response, "status"));
                        if (status == Constant.REQUEST_SUCCESS_CODE) {
                            // releaseList is read from inside the "data" object. Only the first
                            // parsed auction fills the form, and an empty list leaves the form
                            // unchanged.
                            String releaseList = JsonUtil.getJsonValueByKey(
                                    JsonUtil.getJsonValueByKey(response, "data"),
                                    "releaseList");
                            List<AuctionModel> auList = JsonUtil.parseAuctionList(releaseList);
                            if (auList.size() > 0) {
                                AuctionModel au = auList.get(0);
                                setDefaultValue(au);
                            }
                        } else if (status == Constant.REQUEST_ERROR_TOKEN) {// token失效
                            ErrorToken.doLogoutEvent(AuctionUploadActivity.this);
                        } else {
                            String msg = JsonUtil.getJsonValueByKey(response,
                                    "message");
                            ToastUtil.showToast(AuctionUploadActivity.this,
                                    msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(AuctionUploadActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            // 传递参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get(
                        AuctionUploadActivity.this, Constant.SP_USER_ID, 0).toString());
                params.put("auId", String.valueOf(auId));
                params.put("token", SPUtil.get(AuctionUploadActivity.this,
                        Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 设置默认值
     *
     * @param au
     */
    private void setDefaultValue(AuctionModel au) {
    	// The auction name cannot be focused in edit mode, so it keeps the server's value.
    	etAuctionName.setFocusable(false);
    	etAuctionName.setText(au.auctionTitle);
    	etAuctionIntroduce.setText(au.introduce);
    	etAuctionTime.setText(au.auctionTime);
    	etAuctionAddress.setText(au.auctionAddress);
    	etAuctionContent.setText(au.auctionContent);
    	etPreviewTime.setText(au.preViewTime);
    	etPreviewAddress.setText(au.previewAddress);
    	etArtStyle.setText(au.artType);
    	etOrganization.setText(au.organization);
    	etCompanyAddress.setText(au.companyAddress);
    	etTelphone.setText(au.telphone);
        // This label tells doUploadEvent to send an update instead of a new release.
        btnUpload.setText("确认修改");
        btnUpload.setOnClickListener(this);
        // retainFileList is refilled with the file name that StringUtil.splitImageName takes from
        // each image URL. These names are the starting point for retainFileName.
        retainFileList.clear();
        for (int i = 0; i < au.imageList.size(); i++) {
        	dataList.add(au.imageList.get(i).url);
        	retainFileList.add(StringUtil.splitImageName(au.imageList.get(i).url));
        	System.out.println("图片的路径为:" + au.imageList.get(i).url);
        	// Slot i receives image i's metadata. This matches its position in dataList when the
        	// list starts empty, as it is after initWidget.
        	artOpusNames[i] = au.imageList.get(i).artName;
        	artOpusSizes[i] = au.imageList.get(i).artSize;
        	artOpusBriefs[i] = au.imageList.get(i).artBrief;
        }
        if (dataList.size() < 6) {
        	dataList.add("camera_default");
        }
        for (int i = 0; i < au.companyImages.size(); i++) {
        	auctionDataList.add(au.companyImages.get(i).url);
        	System.out.println("图片的路径为:" + au.companyImages.get(i).url);
        }
        if (auctionDataList.size() < 3) {
        	auctionDataList.add("camera_default");
        }
        // The response arrives after onResume has already run, so the grid-or-hint choice is
        // repeated here for the filled lists.
        if (dataList.size() <= 0) {
            gvAuctionArt.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(this);
            llHint.setVisibility(View.VISIBLE);
        } else {
            gvAuctionArt.setVisibility(View.VISIBLE);
            llHint.setVisibility(View.GONE);
            llImageUpload.setOnClickListener(null);
        }
        if (auctionDataList.size() <= 0) {
            gvAcutionCompany.setVisibility(View.GONE);
            llCompanyUpload.setOnClickListener(this);
            tvCompanyHint.setVisibility(View.VISIBLE);
        } else {
            gvAcutionCompany.setVisibility(View.VISIBLE);
            tvCompanyHint.setVisibility(View.GONE);
            llCompanyUpload.setOnClickListener(null);
        }
        auctionArtAdapter.notifyDataSetChanged();
        auctionCompanyAdapter.notifyDataSetChanged();
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.et_auction_introduce:
                // While a finger is down on the introduction field, the parent is asked not to
                // take the gesture, so the field scrolls its own text. The request is released on
                // ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;
        }
        // Returning false leaves the EditText's normal touch handling in place.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output Uri so that onCreate can restore it if the activity is recreated
        // while the camera is open.
        outState.putParcelable("uri", uri);
    }
}
