/*
 * Binds a list of followed exhibitions to list rows, where at most one row at a time, tracked by
 * mLastPosition, is expanded to show a horizontal strip of artwork thumbnails. getView fills each
 * recycled row from its ExhibitionModel and wires two buttons that post to the server once a token
 * is stored: one removes the follow and drops the item from the shared list, the other checks
 * whether messaging is allowed and then builds a message dialog whose send button posts the text.
 * Tapping a thumbnail builds a full-screen popup with the large image and its artwork details,
 * shown over parentView. All three requests share one pattern: a numeric status decides between
 * success, the logout handling on a token error, or a toast with the server message.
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

public class FocusExhibitionAdapter extends BaseAdapter{

	private Context context;
	private List<ExhibitionModel> exhibitionList;
	/**
	 * Index of the single expanded row, or -1 when no row is expanded; starting at 0 means the
	 * first row opens expanded before any tap.
	 */
	private int mLastPosition;
	/**
	 * Most recent message dialog, kept in a field so the send request's success handler can
	 * dismiss it; replaced on each successful check.
	 */
	private LeaveMsgDialog leaveMsg;
	/**
	 * View whose window the image popup is shown on through showAtLocation.
	 */
	private View parentView;
	/**
	 * Popup for the currently enlarged image; rebuilt on each thumbnail tap and read back by the
	 * tap-to-dismiss listener and by the click handler that shows it.
	 */
	private PopupWindow mImageDetailPopupWindow;
	
	/**
	 * Stores the caller's list itself rather than a copy, so a cancelled follow removes the item
	 * from that list as well.
	 */
	public FocusExhibitionAdapter(
			Context context, 
			List<ExhibitionModel> list, 
			View parentView){
		this.context = context;
		this.exhibitionList = list;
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
		// Row ids are positions, so an item's id shifts after an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a fresh row; a recycled row reuses the holder
		// kept in its tag.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_focus_exhibition, null);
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
			holder.btnLeaveMsg = (Button) convertView.findViewById(R.id.btn_leave_msg);
			holder.btnCancelFocus = (Button) convertView.findViewById(R.id.btn_cancel_focus);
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
			holder = (ViewHolder)convertView.getTag();
		}
		// 设置取消关注的tag以便操作exhibitionList的删除
		holder.btnCancelFocus.setTag(position);
		final ExhibitionModel exhibition = (ExhibitionModel) getItem(position);
		// Each section's visibility is set in both directions because the row may be recycled from
		// an item whose sections were hidden; the time row hides only when StringUtil.isNull holds
		// for both dates.
		if(StringUtil.isNull(exhibition.beginDate)
				&& StringUtil.isNull(exhibition.endDate)){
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
		holder.tvTitle.setText(exhibition.exName);
		// Dates are joined with a hyphen as they are, so a beginDate of "3.1" and an endDate of
		// "3.9" show as "3.1-3.9".
		holder.tvTime.setText(exhibition.beginDate+"-"+exhibition.endDate);
		holder.tvAddress.setText(exhibition.exAddress);
		holder.tvHolderTitle.setText("策展人员：");
		holder.tvJoinerTitle.setText("参展人员：");
		holder.tvHolder.setText(exhibition.curator);
		holder.tvJoiner.setText(exhibition.artName);
		holder.mtvExhibitionIntroduce.setExpandTextViewColor(context.getResources().getColor(R.color.txt_olive));
		// The listener writes the expand state back into the model, so a recycled row restores
		// this item's state through setIsExpand below instead of keeping the previous item's.
		holder.mtvExhibitionIntroduce.setOnStateChangeListener(new MoreTextView.OnStateChangeListener() {
			
			@Override
			public void onStateChange(boolean isExpand) {
				exhibition.isExpand = isExpand;
			}
		});
		holder.mtvExhibitionIntroduce.setIsExpand(exhibition.isExpand);
		holder.mtvExhibitionIntroduce.setText(exhibition.brief);
		holder.tvTelphone.setText(exhibition.phoneNum);
		// Reads back the position just stored in the tag, so delPosition equals position; it is
		// final so the click listener can capture it.
		final int delPosition = (Integer)holder.btnCancelFocus.getTag();
		holder.btnCancelFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored token sends the user to LoginActivity; otherwise the follow
				// identified by exId is cancelled for this row.
				if(SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}else{
					requestHTTPCancelFocus(delPosition, exhibition.exId);
				}
			}
		});
		holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}else{
					// Passes the exhibition's userId, which the check request sends as msgUserId
					// and which, on success, becomes the recipient in the message dialog.
					requestHTTPCheckMsg(exhibition.userId);
				}
			}
		});
		// Only the row matching mLastPosition builds its thumbnail strip; every other row just
		// hides the extra section, so collapsed rows load no images.
		if(mLastPosition == position){
			holder.llHide.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// One params object, an 86dp square with 3dp left and right margins, is shared by
			// every thumbnail in the strip; the MATCH_PARENT and WRAP_CONTENT values given to the
			// constructor are overwritten here.
			lp.width = DisplayUtil.dip2Px(context, 86);
			lp.height = DisplayUtil.dip2Px(context, 86);
			lp.setMargins(DisplayUtil.dip2Px(context, 3), 0, DisplayUtil.dip2Px(context, 3), 0);
			// Clears thumbnails left from an earlier bind of this recycled row; without it each
			// rebind would append another full set.
			holder.llHsvImage.removeAllViews();
			if(exhibition.imageList.size()>0){
				holder.llImage.setVisibility(View.VISIBLE);
				holder.llPreview.setVisibility(View.VISIBLE);
			}else{
				holder.llImage.setVisibility(View.GONE);
				holder.llPreview.setVisibility(View.GONE);
			}
			// The slide hint appears from four images up; with one to three images it stays
			// hidden.
			if(exhibition.imageList.size()>3){
				holder.ivSlideRight.setVisibility(View.VISIBLE);
			}else{
				holder.ivSlideRight.setVisibility(View.GONE);
			}
			for(int i=0; i<exhibition.imageList.size(); i++){
				ImageView ivImage = new ImageView(context);
				// Copies the loop index into a final local so each click listener opens its own
				// image, e.g. the third thumbnail shows imageList.get(2).
				final int mCur = i;
				ivImage.setLayoutParams(lp);
				ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Builds the popup first, because showAtLocation on the next line uses the
						// mImageDetailPopupWindow field that this call assigns.
						popupWindowShowImageDetail(exhibition.imageList.get(mCur));
						mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
					}
				});
				// Requests a thumbnail at 0.2 of the full size alongside the full image and shows
				// the default drawable until one arrives; each url is a path appended to the
				// server base.
				Glide.with(context)
					.load("http://server.example/OneArt/"+exhibition.imageList.get(i).url)
					.thumbnail(0.2f)
					.placeholder(R.drawable.default_image)
					.into(ivImage);
				holder.llHsvImage.addView(ivImage);
			}
		}else{
			holder.llHide.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Child views looked up once per inflated row and kept in that row's tag, so recycled rows
	 * skip findViewById.
	 */
	static class ViewHolder{
		private LinearLayout llHide;
		private LinearLayout llHsvImage;
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvTimeTitle;
		private TextView tvAddress;
		private TextView tvAddressTitle;
		private TextView tvHolderTitle;
		private TextView tvHolder;
		private TextView tvJoinerTitle;
		private TextView tvJoiner;
		private TextView tvIntroduceTitle;
		private MoreTextView mtvExhibitionIntroduce;
		private TextView tvPreviewTitle;
		private TextView tvTelphone;
		private TextView tvTelphoneTitle;
		private Button btnLeaveMsg;
		private Button btnCancelFocus;
		private LinearLayout llImage;
		private ImageView ivSlideRight;
		private LinearLayout llTime;
		private LinearLayout llAddress;
		private LinearLayout llHolder;
		private LinearLayout llJoiner;
		private LinearLayout llIntroduce;
		private LinearLayout llPreview;
		private LinearLayout llPhone;
	}
	
	/**
	 * 切换展开的条目，再次点击同一条目则收起
	 */
	public void changeImageVisable(View v, int position) {
		// Worked case: with row 2 expanded, tapping row 5 moves the expansion to 5; tapping 5
		// again sets -1, which matches no position, so every row collapses.
		if(position != mLastPosition){
			mLastPosition = position;
		}else{
			mLastPosition = -1;
		}
		// Rebinding the visible rows is what expands or collapses them, since getView reads
		// mLastPosition.
		notifyDataSetChanged();
	}
	
	/**
	 * 点击图片显示全屏弹窗
	 * @param art
	 */
	private void popupWindowShowImageDetail(ExhibitionArtModel art) {
		// A new content view and popup are created on every tap and replace the field; the popup
		// fills the screen in both directions.
		View view = LayoutInflater.from(context).inflate(R.layout.popup_exhibition_image_detail, null);
		mImageDetailPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mImageDetailPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Focusable plus outside-touchable lets the popup take key events and close on touches
		// outside it.
		mImageDetailPopupWindow.setFocusable(true);
		mImageDetailPopupWindow.setOutsideTouchable(true);
        // 设置背景后按返回键也能关闭弹窗
		mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mImageDetailPopupWindow.setContentView(view);
		PhotoView ivBigImage = (PhotoView) view.findViewById(R.id.iv_big_image);
		LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		TextView tvArtAuthor = (TextView) view.findViewById(R.id.tv_art_author);
		TextView tvArtTitle = (TextView) view.findViewById(R.id.tv_art_title);
		TextView tvArtSize = (TextView) view.findViewById(R.id.tv_art_size);
		TextView tvMaterial = (TextView) view.findViewById(R.id.tv_art_material);
		TextView tvArtPrice = (TextView) view.findViewById(R.id.tv_art_price);
		// The bottom info bar hides only when all five fields are null-like; otherwise each line
		// below shows or hides on its own and gets its label prefix.
		if(StringUtil.isNull(art.authorName)
		&& StringUtil.isNull(art.opusName)
		&& StringUtil.isNull(art.opusSize)
		&& StringUtil.isNull(art.opusMaterial)
		&& StringUtil.isNull(art.price)){
			llBottom.setVisibility(View.GONE);
		}else{
			llBottom.setVisibility(View.VISIBLE);
		}
		if(StringUtil.isNull(art.authorName)){
			tvArtAuthor.setVisibility(View.GONE);
		}else{
			tvArtAuthor.setVisibility(View.VISIBLE);
			tvArtAuthor.setText("作者："+art.authorName);
		}
		if(StringUtil.isNull(art.opusName)){
			tvArtTitle.setVisibility(View.GONE);
		}else{
			tvArtTitle.setVisibility(View.VISIBLE);
			tvArtTitle.setText("作品名称："+art.opusName);
		}
		if(StringUtil.isNull(art.opusSize)){
			tvArtSize.setVisibility(View.GONE);
		}else{
			tvArtSize.setVisibility(View.VISIBLE);
			tvArtSize.setText("尺寸："+art.opusSize);
		}
		if(StringUtil.isNull(art.opusMaterial)){
			tvMaterial.setVisibility(View.GONE);
		}else{
			tvMaterial.setVisibility(View.VISIBLE);
			tvMaterial.setText("材质："+art.opusMaterial);
		}
		if(StringUtil.isNull(art.price)){
			tvArtPrice.setVisibility(View.GONE);
		}else{
			tvArtPrice.setVisibility(View.VISIBLE);
			tvArtPrice.setText("售价："+art.price);
		}
		// The large image is decoded with an integer sample factor and in RGB_565, which uses two
		// bytes per pixel instead of four, and is cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(
				"http://server.example/OneArt/" + art.url, ivBigImage, options);
		// Any tap on the photo dismisses the popup through the field assigned above.
		ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
        		mImageDetailPopupWindow.dismiss();
            }
        });
	}
	
	/**
	 * 显示留言板
	 * @param authorId
	 */
	private void showDialog(final int authorId) {
		// The dialog goes into the field so requestHTTPLeaveMsg can dismiss it after a successful
		// send; authorId is the recipient id that passed the check.
		leaveMsg = new LeaveMsgDialog(context);
		leaveMsg.setButtonSend(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = leaveMsg.getMsgContent();
				// Empty content only shows a toast and keeps the dialog open; nothing is sent.
				if(StringUtil.isNull(content)){
		    		ToastUtil.showToast(context, "留言不能为空");
		    	}else{
			    	requestHTTPLeaveMsg(authorId, content);
		    	}
			}
		});
	}
	
	/**
	 * 取消关注
	 * @param position
	 * @param attId
	 */
	private void requestHTTPCancelFocus(final int position, final int attId){
		final ExhibitionModel item = exhibitionList.get(position);// 回应到达前位置可能已变
		String url = "https://server.example/OneArt/delAttention";
		// The model itself was captured above, so the success handler removes that object even if
		// earlier rows were removed meanwhile; position is used only for that lookup.
		StringRequest request = new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// The status value is parsed as an int; a missing or non-numeric
							// status throws, is caught below and printed, and leaves the list
							// unchanged with no message to the user.
							int code = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if(code==Constant.REQUEST_SUCCESS_CODE){
								exhibitionList.remove(item);
								notifyDataSetChanged();
							}else if(code == Constant.REQUEST_ERROR_TOKEN){
								// On a token error the logout handling in ErrorToken runs instead
								// of a toast.
								ErrorToken.doLogoutEvent(context);
							}else{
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
						// Every Volley error, network or HTTP, shows the same connection error
						// toast.
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> param = new HashMap<String,String>();
				param.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				param.put("attentionId", String.valueOf(attId));
				param.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return param;
			}
		};
		// The request is queued on the shared queue; Volley runs the listeners later on the main
		// thread, by which time the row may have been rebound.
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * 检查能否留言，成功后显示留言板
	 * @param userId
	 */
	private void requestHTTPCheckMsg(final int userId){
		String url = "https://server.example/OneArt/checkMsg";
		StringRequest request = new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							// Same status handling as the cancel request; only a success code
							// builds the message dialog for this recipient.
							int code = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if(code==Constant.REQUEST_SUCCESS_CODE){
								showDialog(userId);
							}else if(code == Constant.REQUEST_ERROR_TOKEN){
								ErrorToken.doLogoutEvent(context);
							}else{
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
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> param = new HashMap<String,String>();
				param.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				param.put("msgUserId", String.valueOf(userId));
				param.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return param;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * 发送留言
	 * @param cmtId
	 */
	private void requestHTTPLeaveMsg(final int cmtId, final String content){
		String url = "https://server.example/OneArt/sendMsg";
		StringRequest request = new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							int code = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							// Success closes the dialog stored by showDialog; any other code
							// leaves it open so the text can be sent again.
							if(code==Constant.REQUEST_SUCCESS_CODE){
								ToastUtil.showToast(context, "发送成功");
								leaveMsg.dismiss();
							}else if(code == Constant.REQUEST_ERROR_TOKEN){
								ErrorToken.doLogoutEvent(context);
							}else{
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
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> param = new HashMap<String,String>();
				// Sends the sender id from preferences, the recipient id from the check step and
				// the typed text.
				param.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				param.put("comUserId", String.valueOf(cmtId));
				param.put("content", content);
				return param;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
}
