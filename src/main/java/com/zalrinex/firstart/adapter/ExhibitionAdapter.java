/*
 * Turns a list of exhibitions into list rows, hiding each text row whose field is empty. Only the
 * row at mLastPosition is expanded, showing a horizontal strip of artwork thumbnails;
 * changeImageVisable moves that position and forces a rebind. Tapping a thumbnail builds a
 * full-screen popup with the large image and whichever of its details are present. The follow and
 * message buttons send the user to login when no token is stored, and otherwise post to the server
 * through the shared Volley queue. A successful message check creates a LeaveMsgDialog whose send
 * button posts the text, and every response is routed by its status code to success, logout on
 * token error, or a toast of the server's message.
 */
package com.zalrinex.firstart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.model.ExhibitionArtModel;
import com.zalrinex.firstart.model.ExhibitionModel;
import com.zalrinex.firstart.util.DisplayUtil;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LeaveMsgDialog;
import com.zalrinex.firstart.widget.MoreTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ExhibitionAdapter extends BaseAdapter{
	
	private Context context;
	private List<ExhibitionModel> exhibitionList;
	/**
	 * Replaced on every thumbnail tap by popupWindowShowImageDetail; the click handler shows it
	 * right after that call, and the photo tap listener dismisses whatever instance this field
	 * holds at that moment.
	 */
	private PopupWindow mImageDetailPopupWindow;
	/**
	 * Assigned by showDialog and read in the success handler of requestHTTPLeaveMsg, which
	 * dismisses the dialog held here when the send succeeds.
	 */
	private LeaveMsgDialog leaveMsg;
	/**
	 * Index of the single expanded row, with -1 meaning none; starting at 0 makes the first row
	 * expanded on first display.
	 */
	private int mLastPosition;
	/**
	 * Anchor view passed to showAtLocation when the image popup opens.
	 */
	private View parentView;
	
	
	public ExhibitionAdapter(Context context, List<ExhibitionModel> exhibitionList, View parentView){
		this.context = context;
		this.exhibitionList = exhibitionList;
		this.parentView = parentView;
		
		mLastPosition = 0;
	}
	
	
	@Override
	public int getCount() {
		return exhibitionList.size();
	}

	@Override
	public Object getItem(int position) {
		return exhibitionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Recycled rows reuse the views cached in the holder, which is why each visibility and
		// color below is set in both branches: otherwise a reused row would keep the previous
		// item's state.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_exhibition, null);
			holder = new ViewHolder();
			holder.llHide = (LinearLayout) convertView.findViewById(R.id.ll_hide);
			holder.llHsvImage = (LinearLayout) convertView.findViewById(R.id.ll_hsv_image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_exhibition_time);
			holder.tvTimeTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_time_title);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_exhibition_address);
			holder.tvAddressTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_address_title);
			holder.tvHolderTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_holder_title);
			holder.tvHolder = (TextView) convertView.findViewById(R.id.tv_exhibition_holder);
			holder.tvJoinerTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_joiner_title);
			holder.tvJoiner = (TextView) convertView.findViewById(R.id.tv_exhibition_joiner);
			holder.tvIntroduceTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_introduce_title);
			holder.mtvExhibitionIntroduce = (MoreTextView) convertView.findViewById(R.id.tv_more);
			holder.tvPreviewTitle = (TextView) convertView.findViewById(R.id.tv_exhibition_preview_title);
			holder.tvTelphone = (TextView) convertView.findViewById(R.id.tv_exhibition_phone);
			holder.btnFocus = (Button) convertView.findViewById(R.id.btn_focus);
			holder.btnLeaveMsg = (Button) convertView.findViewById(R.id.btn_leave_msg);
			holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image);
			holder.ivSlideRight = (ImageView) convertView.findViewById(R.id.iv_slide_right);
			holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_time);
			holder.llAddress = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_address);
			holder.llHolder = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_holder);
			holder.llJoiner = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_joiner);
			holder.llIntroduce = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_introduce);
			holder.llPreview = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_preview);
			holder.llPhone = (LinearLayout) convertView.findViewById(R.id.ll_exhibition_phone);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ExhibitionModel exhibition = (ExhibitionModel) getItem(position);
		
		//判断是否显示关注和留言
		if(exhibition.userId == Integer.parseInt(SPUtil.get(context, Constant.SP_USER_ID, 0).toString()))
		{
			// The stored user id defaults to 0 when none is saved, so with nobody logged in the
			// buttons hide only for exhibitions whose userId is 0.
			holder.btnFocus.setVisibility(View.GONE);
			holder.btnLeaveMsg.setVisibility(View.GONE);
		}else{
			holder.btnFocus.setVisibility(View.VISIBLE);
			holder.btnLeaveMsg.setVisibility(View.VISIBLE);
		}
		
		//控制信息的显隐
		if(StringUtil.isNull(exhibition.beginDate) && StringUtil.isNull(exhibition.endDate)){
			// The time row hides only when both dates are empty; if just one is present, tvTime
			// below still joins both fields around a hyphen.
			holder.llTime.setVisibility(View.GONE);
		}else{
			holder.llTime.setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.isNull(exhibition.exAddress)){
			holder.llAddress.setVisibility(View.GONE);
		}else{
			holder.llAddress.setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.isNull(exhibition.curator)){
			holder.llHolder.setVisibility(View.GONE);
		}else{
			holder.llHolder.setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.isNull(exhibition.artName)){
			holder.llJoiner.setVisibility(View.GONE);
		}else{
			holder.llJoiner.setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.isNull(exhibition.brief)){
			holder.llIntroduce.setVisibility(View.GONE);
		}else{
			holder.llIntroduce.setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.isNull(exhibition.phoneNum)){
			holder.llPhone.setVisibility(View.GONE);
		}else{
			holder.llPhone.setVisibility(View.VISIBLE);
		}
		
		//展览标题
		holder.tvTitle.setText(exhibition.exName);
		//展览时间
		holder.tvTime.setText(exhibition.beginDate+"-"+exhibition.endDate);
		//展览地址
		holder.tvAddress.setText(exhibition.exAddress);
		// These labels are constant but set on every bind.
		holder.tvHolderTitle.setText("策展人员：");
		holder.tvJoinerTitle.setText("参展人员：");
		//策展人员
		holder.tvHolder.setText(exhibition.curator);
		//参展人员
		holder.tvJoiner.setText(exhibition.artName);
		//展览介绍
		holder.mtvExhibitionIntroduce.setExpandTextViewColor(context.getResources().getColor(R.color.txt_red));
		// Writing the expand state back into the model lets a recycled row restore each item's own
		// state through setIsExpand instead of inheriting the previous item's.
		holder.mtvExhibitionIntroduce.setOnStateChangeListener(new MoreTextView.OnStateChangeListener() {
			
			@Override
			public void onStateChange(boolean isExpand) {
				exhibition.isExpand = isExpand;
			}
		});
		holder.mtvExhibitionIntroduce.setIsExpand(exhibition.isExpand);
		holder.mtvExhibitionIntroduce.setText(exhibition.brief);
		//电话
		holder.tvTelphone.setText(exhibition.phoneNum);

		
		
		//关注监听
		holder.btnFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An empty stored token is treated as logged out and opens LoginActivity; the
				// message button below uses the same check.
				if(SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}else{
					
					//调关注接口
					requestHTTPFocus(exhibition.userId, exhibition.exId);
				}
			}
		});
		
		//留言按钮监听
		holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}else{
		
					// The server decides whether messaging this user is allowed; the dialog is
					// only created from a success response to this check.
					requestHTTPCheckMsg(exhibition.userId);
				}
			}
		});
		
		//图片布局显隐
		if (mLastPosition == position) {
			// The expanded row colors the time and address titles red, and the collapsed branch
			// resets them to black, since recycled rows carry the last color.
			holder.llHide.setVisibility(View.VISIBLE);
			holder.tvTimeTitle.setTextColor(context.getResources().getColor(R.color.txt_red));
			holder.tvAddressTitle.setTextColor(context.getResources().getColor(R.color.txt_red));
			
			//设置各个图片的显示大小
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.width = DisplayUtil.dip2Px(context, 86);
			lp.height = DisplayUtil.dip2Px(context, 86);
			lp.setMargins(DisplayUtil.dip2Px(context, 3), 0, DisplayUtil.dip2Px(context, 3), 0);
			
			// Clears the thumbnails from an earlier bind of this view; without it, each rebind
			// would append another full set of images.
			holder.llHsvImage.removeAllViews();
			
			// With an empty image list the image area and the preview label are both hidden, and
			// the loop below adds nothing.
			if(exhibition.imageList.size() > 0){
				holder.llImage.setVisibility(View.VISIBLE);
				holder.llPreview.setVisibility(View.VISIBLE);
			}else{
				holder.llImage.setVisibility(View.GONE);
				holder.llPreview.setVisibility(View.GONE);
			}
			
			// The slide hint appears only from four images upward, e.g. four images need 4 × 92dp
			// = 368dp of strip.
			if(exhibition.imageList.size() > 3){
				holder.ivSlideRight.setVisibility(View.VISIBLE);
			}else{
				holder.ivSlideRight.setVisibility(View.GONE);
			}
			
			for(int i=0; i< exhibition.imageList.size(); i++){
				ImageView ivImage = new ImageView(context);
				// Captures the loop index in a final copy so the anonymous listener can use it; i
				// itself changes each pass.
				final int mCur = i;
				ivImage.setLayoutParams(lp);
				ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The popup is built for this artwork before it is shown; showing first
						// would display the previous artwork's popup, or a null field on the first
						// tap.
						popupWindowShowImageDetail(exhibition.imageList.get(mCur));
						mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
					}
				});
				// The relative url is appended to the server prefix; thumbnail(0.2f) shows a
				// version at 20% of the size while the full image loads, with the placeholder
				// before either arrives.
				Glide.with(context).
						load("http://artserver.example/OneArt/"+exhibition.imageList.get(i).url)
						.thumbnail(0.2f).placeholder(R.drawable.default_image).into(ivImage);
				holder.llHsvImage.addView(ivImage);
			}
		}else {
			// Collapsing only hides llHide; the thumbnails stay in llHsvImage until the row is
			// next expanded and cleared.
			holder.llHide.setVisibility(View.GONE);
			holder.tvTimeTitle.setTextColor(context.getResources().getColor(R.color.txt_black));
			holder.tvAddressTitle.setTextColor(context.getResources().getColor(R.color.txt_black));
		}
		
		return convertView;
	}
	
	/**
	 * Trace: with mLastPosition 2, a call with 5 sets it to 5 and the rebind collapses row 2; a
	 * second call with 5 sets -1, so getView collapses every row.
	 */
	public void changeImageVisable(View v,int position){//操作展图布局的显示和隐藏，
		if (position != mLastPosition) {//比较改变那张图的显示和隐藏
			mLastPosition = position;
		} else {
			mLastPosition = -1;//如果点一次，则该张图正显示，再点一次隐藏，因为position是从0开始的，所以-1代表所有都隐藏
		}
		notifyDataSetChanged();//这个方法通知再次执行getView对各个位置的View对象进行重新构造
	}
	
	//展览图片详情
	private void popupWindowShowImageDetail(ExhibitionArtModel art){
		
		// Each call inflates a fresh layout and creates a new PopupWindow rather than reusing the
		// previous one.
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_exhibition_image_detail, null);
		
		
		// The popup fills the screen and is focusable, so it takes key input such as back while
		// open.
		mImageDetailPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mImageDetailPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mImageDetailPopupWindow.setFocusable(true);
		mImageDetailPopupWindow.setOutsideTouchable(true);
		mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mImageDetailPopupWindow.setContentView(popupView);
		
		PhotoView ivBigImage = (PhotoView) popupView.findViewById(R.id.iv_big_image);
		TextView tvArtAuthor = (TextView) popupView.findViewById(R.id.tv_art_author);
		TextView tvArtTitle = (TextView) popupView.findViewById(R.id.tv_art_title);
		TextView tvArtSize = (TextView) popupView.findViewById(R.id.tv_art_size);
		TextView tvMaterial = (TextView) popupView.findViewById(R.id.tv_art_material);
		TextView tvArtPrice = (TextView) popupView.findViewById(R.id.tv_art_price);
		LinearLayout llBottom = (LinearLayout) popupView.findViewById(R.id.ll_bottom);
		
		
		// The bottom panel hides only when all five fields are empty; each line below still hides
		// on its own, so an artwork with only a price shows the panel with a single price line.
		if(StringUtil.isNull(art.authorName) && StringUtil.isNull(art.opusName) && StringUtil.isNull(art.opusSize) && 
				StringUtil.isNull(art.opusMaterial) && StringUtil.isNull(art.price)){
			llBottom.setVisibility(View.GONE);
		}else{
			llBottom.setVisibility(View.VISIBLE);
		}
		
		if(StringUtil.isNull(art.authorName)){
			tvArtAuthor.setVisibility(View.GONE);
		}else{
			tvArtAuthor.setVisibility(View.VISIBLE);
			tvArtAuthor.setText("作者：" + art.authorName);
		}
		
		if(StringUtil.isNull(art.opusName)){
			tvArtTitle.setVisibility(View.GONE);
		}else{
			tvArtTitle.setVisibility(View.VISIBLE);
			tvArtTitle.setText("作品名称：" + art.opusName);
		}
		
		if(StringUtil.isNull(art.opusSize)){
			tvArtSize.setVisibility(View.GONE);
		}else{
			tvArtSize.setVisibility(View.VISIBLE);
			tvArtSize.setText("尺寸：" + art.opusSize);
		}
		
		if(StringUtil.isNull(art.opusMaterial)){
			tvMaterial.setVisibility(View.GONE);
		}else{
			tvMaterial.setVisibility(View.VISIBLE);
			tvMaterial.setText("材质：" + art.opusMaterial);
		}
		
		if(StringUtil.isNull(art.price)){
			tvArtPrice.setVisibility(View.GONE);
		}else{
			tvArtPrice.setVisibility(View.VISIBLE);
			tvArtPrice.setText("售价：" + art.price);
		}

		// Universal Image Loader caches the big image in memory and on disk; IN_SAMPLE_INT decodes
		// it subsampled by a whole-number factor, and RGB_565 stores 2 bytes per pixel instead of
		// 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageOnLoading(R.drawable.default_image)  //正加载时展示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) //图片按比例缩小到View大小
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// Same server prefix as the thumbnails, but loaded through ImageLoader with the options
		// above rather than Glide.
		ImageLoader.getInstance().displayImage("http://artserver.example/OneArt/"+art.url, ivBigImage, options);
		
		// A tap on the photo closes the popup through the field, so it closes the latest one
		// shown.
		ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				mImageDetailPopupWindow.dismiss();
			}
		});
	}
	
	//对该用户留言
	private void showDialog(final int authorId){
		
		// Each call creates a new dialog and overwrites the field, so later send responses act on
		// this instance.
		leaveMsg = new LeaveMsgDialog(context);

		leaveMsg.setButtonSend(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty content only shows a toast; nothing is sent, and the dialog stays as it
				// is.
				String content = leaveMsg.getMsgContent();
				
				if(StringUtil.isNull(content)){
					ToastUtil.showToast(context, "留言不能为空");
				}else{

					//调留言接口
					requestHTTPLeaveMsg(authorId, content);
				}
			}
		});
		
	}
	
	//关注接口调用
	private void requestHTTPFocus(final int attUserId, final int exId){
		String url = "https://artserver.example/OneArt/addAttention";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						try {
							// A missing or non-numeric status makes parseInt throw; the exception
							// is caught and printed, so the user sees no toast.
							int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if(status == Constant.REQUEST_SUCCESS_CODE){
								ToastUtil.showToast(context, "关注成功");
							}else if (status == Constant.REQUEST_ERROR_TOKEN) {//Token错误
								// On a token error, ErrorToken.doLogoutEvent handles the logout
								// instead of showing a message.
								ErrorToken.doLogoutEvent(context);
							} else {
								String msg = JsonUtil.getJsonValueByKey(response, "message");
								
								ToastUtil.showToast(context, msg);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failures all show the same connection-error toast,
						// whatever the cause.
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the form-encoded POST body, so the user id
				// and token are read from SPUtil then, not at click time.
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID, 0).toString() );
				params.put("attUserId",String.valueOf(attUserId));
				// The type is a fixed string, and opusId carries the exhibition id passed in.
				params.put("attType", "画展");
				params.put("opusId", String.valueOf(exId));
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		// 将请求加入全局队列中
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	//检查是否可以留言接口调用
	private void requestHTTPCheckMsg(final int userId){
		String url = "https://artserver.example/OneArt/checkMsg";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						try {
							int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if(status == Constant.REQUEST_SUCCESS_CODE){
								
								// Success opens the message flow aimed at the exhibition owner's
								// user id.
								showDialog(userId);
								
							}else if (status == Constant.REQUEST_ERROR_TOKEN) {//Token错误
								ErrorToken.doLogoutEvent(context);
							} else {
								String msg = JsonUtil.getJsonValueByKey(response, "message");
								
								ToastUtil.showToast(context, msg);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID, 0).toString() );
				// msgUserId is the owner whose messaging permission the server checks.
				params.put("msgUserId",String.valueOf(userId));

				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		// 将请求加入全局队列中
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	//留言接口调用
	private void requestHTTPLeaveMsg(final int cmtId, final String content){
		String url = "https://artserver.example/OneArt/sendMsg";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						
						try {
							int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if(status == Constant.REQUEST_SUCCESS_CODE){
								ToastUtil.showToast(context, "发送成功");
								// The dialog closes only on success; other statuses leave it open
								// with the typed text so it can be sent again.
								leaveMsg.dismiss();
							}else if (status == Constant.REQUEST_ERROR_TOKEN) {//Token错误
								ErrorToken.doLogoutEvent(context);
							} else {
								String msg = JsonUtil.getJsonValueByKey(response, "message");
								
								ToastUtil.showToast(context, msg);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID, 0).toString() );
				// cmtId is the authorId given to showDialog, which is the exhibition's userId,
				// sent here as comUserId.
				params.put("comUserId",String.valueOf(cmtId));
				params.put("content", content);
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		// 将请求加入全局队列中
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}

	/**
	 * Caches each row's child views, attached to the row with setTag in getView, so recycled rows
	 * skip findViewById.
	 */
	static class ViewHolder{
		LinearLayout llHide;
		LinearLayout llHsvImage;
		TextView tvTitle;
		TextView tvTime;
		TextView tvTimeTitle;
		TextView tvAddress;
		TextView tvAddressTitle;
		TextView tvHolderTitle;
		TextView tvHolder;
		TextView tvJoinerTitle;
		TextView tvJoiner;
		TextView tvIntroduceTitle;
		MoreTextView mtvExhibitionIntroduce;
		TextView tvPreviewTitle;
		TextView tvTelphone;
		TextView tvTelphoneTitle;
		Button btnFocus;
		Button btnLeaveMsg;
		LinearLayout llImage;
		ImageView ivSlideRight;
		LinearLayout llTime;
		LinearLayout llAddress;
		LinearLayout llHolder;
		LinearLayout llJoiner;
		LinearLayout llIntroduce;
		LinearLayout llPreview;
		LinearLayout llPhone;
	}
}
