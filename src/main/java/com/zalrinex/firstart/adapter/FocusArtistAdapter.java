/*
 * Binds a list of followed artists to list rows, showing the avatar, name, optional dates, contact
 * text and an expandable introduction. At most one row at a time is expanded, which reveals its
 * action buttons and a strip of artwork thumbnails. The expanded position is held in
 * mLastPosition, which changeImageVisable toggles before forcing a full rebind. Tapping a
 * thumbnail builds a full-screen popup with the large image and the artwork's details. With a
 * stored token, the two buttons send POST requests: one removes the artist from the backing list
 * on success, and the other checks permission before building the message dialog whose send button
 * posts the message; without a token they open the login screen.
 */
package com.zalrinex.firstart.adapter;

import android.annotation.SuppressLint;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.model.ArtistArtModel;
import com.zalrinex.firstart.model.ArtistModel;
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

@SuppressLint("NewApi")
public class FocusArtistAdapter extends BaseAdapter {

	/**
	 * Replaced by a new window on every thumbnail tap; the photo tap listener dismisses whichever
	 * window this field holds at that moment.
	 */
	private PopupWindow mImageDetailPopupWindow;
	/**
	 * Set in showDialog and read again when the send request succeeds, so a later showDialog call
	 * replaces the dialog that the success branch dismisses.
	 */
	private LeaveMsgDialog leaveMsg;

	private Context context;
	private List<ArtistModel> artistList;
	/**
	 * Anchor view used to show the image popup at the top of the screen.
	 */
	private View parentView;
	/**
	 * Position of the single expanded row; it starts at 0, so the first row opens expanded, and -1
	 * means no row is expanded because no position equals it.
	 */
	private int mLastPosition;

	/**
	 * The list is kept by reference, so removals made by the cancel-focus response also change the
	 * caller's list.
	 */
	public FocusArtistAdapter(Context context, List<ArtistModel> artistList, View parentView) {
		this.context = context;
		this.artistList = artistList;
		this.parentView = parentView;
		this.mLastPosition = 0;
	}

	@Override
	public int getCount() {
		return artistList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.artistList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after an item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled through a ViewHolder stored as the view tag, so every branch below
		// sets both the shown and the hidden state; otherwise a recycled row would keep the
		// previous item's settings.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.lv_item_focus_artist, null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvBirthday = (TextView) convertView.findViewById(R.id.tv_birthday);
			holder.btnCancelFocus = (Button)convertView.findViewById(R.id.btn_cancel_focus);
			holder.btnLeaveMsg = (Button)convertView.findViewById(R.id.btn_leave_msg);
			holder.mtvTvAuthorIntroduce = (MoreTextView) convertView.findViewById(R.id.tv_more);
			holder.tvContactWay = (TextView)convertView.findViewById( R.id.tv_contact_way);
			holder.llHideItem = (LinearLayout)convertView.findViewById(R.id.ll_hide);
			holder.llFocusAndMsg = (LinearLayout)convertView.findViewById(R.id.ll_focus_and_msg_btn);
			holder.llImage = (LinearLayout)convertView.findViewById(R.id.ll_image);
			holder.llHsvImage = (LinearLayout)convertView.findViewById(R.id.ll_hsv_image);
			holder.llHsvImage2 = (LinearLayout)convertView.findViewById(R.id.ll_hsv_image2);
			holder.ivSlideRight = (ImageView)convertView.findViewById(R.id.iv_slide_right);
			holder.llContact = (LinearLayout)convertView.findViewById(R.id.ll_contact);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position is stored on the button and read straight back into delPosition, so the
		// click handler keeps the position this row had when it was bound.
		holder.btnCancelFocus.setTag(position);
		final ArtistModel artist = (ArtistModel)this.getItem(position);
		
		//如果是本人，则隐藏取消关注和发送私信按钮
		if(artist.userId == Integer.parseInt(SPUtil.get(this.context, Constant.SP_USER_ID, 0).toString())){
			holder.btnCancelFocus.setVisibility(View.GONE);
			holder.btnLeaveMsg.setVisibility(View.GONE);
		}else{
			holder.btnCancelFocus.setVisibility(View.VISIBLE);
			holder.btnLeaveMsg.setVisibility(View.VISIBLE);
		}

		//头像
		if(artist.image.size() > 0){
			Glide.with(this.context)
			.load("http://gallery.example/app/"+artist.image.get(0).url)
			.thumbnail(0.3f)
			.placeholder(R.drawable.default_image)
			.into(holder.ivAvatar);
		} else {// 复用的条目不留上一项的图片
			Glide.clear(holder.ivAvatar);
		}

		//简介展开状态
		holder.mtvTvAuthorIntroduce.setExpandTextViewColor(this.context.getResources().getColor(R.color.txt_olive));
		// The listener copies each expand or collapse into the model, and setIsExpand restores it
		// on rebind, so the state follows the item rather than the recycled row.
		holder.mtvTvAuthorIntroduce.setOnStateChangeListener(new MoreTextView.OnStateChangeListener() {
			
			@Override
			public void onStateChange(boolean isExpand) {
				artist.isExpand = isExpand;
			}
		});
		holder.mtvTvAuthorIntroduce.setIsExpand(artist.isExpand);
		holder.mtvTvAuthorIntroduce.setText(artist.brief);
		holder.tvName.setText(artist.artName);

		//设置生卒日期
		if(!StringUtil.isNull(artist.birthDate)){
			holder.tvBirthday.setVisibility(View.VISIBLE);
			holder.tvBirthday.setText("("+artist.birthDate+")");
		}else{
			holder.tvBirthday.setVisibility(View.GONE);
		}

		//设置微博、电话，如果都为空，则隐藏linearlayout
		if(StringUtil.isNull(artist.telphone)&&StringUtil.isNull(artist.mblog)){
			holder.llContact.setVisibility(View.GONE);
		}else{
			holder.llContact.setVisibility(View.VISIBLE);
		}
		
		// Example: with only a telephone, the text is the telephone; with only a microblog, it is
		// the microblog; with both, it is the telephone, a newline, then the microblog.
		String contactWay = artist.telphone;
		if(StringUtil.isNull(contactWay)){
			contactWay = artist.mblog;
		}else if(!StringUtil.isNull(artist.mblog)){
			contactWay = contactWay + "\n" + artist.mblog;
		}
		holder.tvContactWay.setText(contactWay);

		//记录删除的position
		final int delPosition = (int)holder.btnCancelFocus.getTag();
		holder.btnCancelFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty stored token counts as logged out, so the login screen opens and no
				// request is sent.
				if(!SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					requestHTTPCancelFocus(delPosition, artist.artId);
				}else{
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					requestHTTPCheckMsg(artist.userId);
				}else{
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		// Only the expanded row fills its hidden section; other rows just hide it, and thumbnails
		// are rebuilt from scratch on each bind of the expanded row.
		if(mLastPosition == position){
			holder.llHideItem.setVisibility(View.VISIBLE);
			holder.llFocusAndMsg.setVisibility(View.VISIBLE);
			//动态添加图片，点击后进行预览,确定imageview宽度和高度
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.width = DisplayUtil.dip2Px(this.context, 86);
			lp.height = DisplayUtil.dip2Px(this.context, 86);
			lp.setMargins(DisplayUtil.dip2Px(this.context, 3), 0, DisplayUtil.dip2Px(this.context, 3), 0);
			// Both strips are cleared first, because a recycled row still holds the thumbnails
			// added for an earlier item.
			holder.llHsvImage.removeAllViews();
			holder.llHsvImage2.removeAllViews();
			if(artist.imageList.size() > 0){
				holder.llImage.setVisibility(View.VISIBLE);
			}else{
				holder.llImage.setVisibility(View.GONE);
			}
			
			// The slide hint appears only when there are more than three images; example: four
			// images show it and three hide it.
			if(artist.imageList.size() > 3){
				holder.ivSlideRight.setVisibility(View.VISIBLE);
			}else{
				holder.ivSlideRight.setVisibility(View.GONE);
			}
			for(int i=0; i<artist.imageList.size(); i++){
				final ImageView ivImage = new ImageView(this.context);
				// The loop index is copied into a final local so each click listener opens its own
				// image.
				final int mCur =i;
				ivImage.setLayoutParams(lp);
				ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ivImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popupWindowShowImageDetail(artist.imageList.get(mCur));
						// The popup must be built before this call, since
						// popupWindowShowImageDetail assigns the field that is shown here.
						mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
					}
				});
				Glide.with(this.context)
				.load("http://gallery.example/app/"+artist.imageList.get(i).url)
				.thumbnail(0.2f)
				.placeholder(R.drawable.default_image)
				.into(ivImage);
				// Indices 0 to 5 go into the first strip and the rest into the second; example:
				// eight images split into six and two.
				if(i < 6){
					holder.llHsvImage.addView(ivImage);
				}else{
					holder.llHsvImage2.addView(ivImage);
				}
			}
			
		}else{
			holder.llHideItem.setVisibility(View.GONE);
			holder.llFocusAndMsg.setVisibility(View.GONE);
		}
		return convertView;
	}


	/**
	 * Tapping the row that is already expanded sets -1 and collapses it; any other position
	 * becomes the expanded one. Example: with row 2 expanded, tapping 2 gives -1, then tapping 4
	 * gives 4.
	 */
	public void changeImageVisable(View v, final int position) {  
		//如果本次点击的是同一个item则隐藏  
		if (position != mLastPosition) {  
			mLastPosition = position;  
		}else{
			this.mLastPosition = -1;
		}
		// A full rebind is needed because both the previously expanded row and the newly expanded
		// one must redraw.
		this.notifyDataSetChanged();
	}
	
	/**
	 * 显示作品详情
	 */
	private void popupWindowShowImageDetail(ArtistArtModel art){
		// The layout is inflated and a new full-screen window is built on every call, so no state
		// is carried over from the previous artwork.
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup_artist_image_detail, null);  
		mImageDetailPopupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
		//这段代码是让点击屏幕其他地方使PopupWindow消失  
		mImageDetailPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));  
		mImageDetailPopupWindow.setFocusable(true);  
		mImageDetailPopupWindow.setOutsideTouchable(true);
		mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());//使点击其他地方窗口取消的关键方法
		mImageDetailPopupWindow.setContentView(popupView);

		PhotoView ivBigImage = (PhotoView)popupView.findViewById(R.id.iv_big_image);
		TextView tvArtTitle = (TextView)popupView.findViewById(R.id.tv_art_title);
		TextView tvArtSize = (TextView)popupView.findViewById(R.id.tv_art_size);
		TextView tvArtPrice = (TextView)popupView.findViewById(R.id.tv_art_price);
		TextView tvArtIntroduce = (TextView)popupView.findViewById(R.id.tv_art_introduce);
		// The title is always set, while size, price and introduction are hidden when empty; size
		// and price get a label prefix.
		tvArtTitle.setText(art.opusName);
		//动态显示控件
		if(StringUtil.isNull(art.opusSize)){
			tvArtSize.setVisibility(View.GONE);
		}else{
			tvArtSize.setVisibility(View.VISIBLE);
			tvArtSize.setText("尺寸："+art.opusSize);
		}
		if(StringUtil.isNull(art.opusPrice)){
			tvArtPrice.setVisibility(View.GONE);
		}else{
			tvArtPrice.setVisibility(View.VISIBLE);
			tvArtPrice.setText("售价："+art.opusPrice);
		}
		if(StringUtil.isNull(art.opusBrief)){
			tvArtIntroduce.setVisibility(View.GONE);
		}else{
			tvArtIntroduce.setVisibility(View.VISIBLE);
			tvArtIntroduce.setText(art.opusBrief);
		}
		//imageloader    
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnLoading(R.drawable.default_image)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//优化内存 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The large image is loaded with Universal Image Loader, cached in memory and on disk,
		// decoded as RGB_565 and downsampled by powers of two, whereas the row thumbnails use
		// Glide.
		ImageLoader.getInstance().displayImage("http://gallery.example/app/"+art.url,ivBigImage,options);
		// A tap on the photo closes the popup.
		ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				mImageDetailPopupWindow.dismiss();
			}
		});    

	}

	/**
	 * Holds the views looked up once per inflated row, so rebinding does not repeat findViewById.
	 */
	static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvBirthday;
		MoreTextView mtvTvAuthorIntroduce; 
		TextView tvContactWay;
		Button btnCancelFocus;
		Button btnLeaveMsg;
		LinearLayout llHideItem;
		LinearLayout llFocusAndMsg;
		LinearLayout llImage;
		LinearLayout llHsvImage;
		LinearLayout llHsvImage2;
		LinearLayout llContact;
		ImageView ivSlideRight;
	}
	
	/**
	 * 留言对话框
	 */
	private void showDialog(final int authorId){
		// Builds a new dialog on each call and wires its send button: empty content only shows a
		// toast, otherwise the content and the author id go to requestHTTPLeaveMsg.
		leaveMsg = new LeaveMsgDialog(this.context);
		leaveMsg.setButtonSend(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送留言
				String content = leaveMsg.getMsgContent();
				if(StringUtil.isNull(content)){
					ToastUtil.showToast(context, "留言不能为空");
				}else{
					requestHTTPLeaveMsg(authorId, content);
				}
			}
		});
	}

	/**
	 * POST
	 * 取消关注
	 */
	private void requestHTTPCancelFocus(final int position, final int attId){
		final ArtistModel item = artistList.get(position);// 回应到达前位置可能已变
		// Posts the current user id, the followed artist id and the stored token, all read when
		// the request body is built.
		String url = "https://gallery.example/app/delAttention";
		StringRequest request = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// A status that cannot be parsed throws into the catch block, which only
					// prints the trace, so nothing changes on screen.
					int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
					if(status == Constant.REQUEST_SUCCESS_CODE){
						// Removal is by the item captured before sending, not by index, so the
						// right artist goes even if earlier rows were removed while the request
						// was pending.
						artistList.remove(item);
						notifyDataSetChanged();
					}else if(status == Constant.REQUEST_ERROR_TOKEN){
						// A token error logs the user out; any other non-success status shows the
						// server's message.
						ErrorToken.doLogoutEvent(context);
					}else {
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
				// A network or server failure shows a fixed connection error toast.
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID,0).toString());
				params.put("attentionId", String.valueOf(attId));
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		RequestQueueSingleton.getInstance(this.context).addToRequestQueue(request);
	}
	
	/**
	 * POST
	 * 查看是否可以发送私信
	 */
	private void requestHTTPCheckMsg(final int userId){
		// On success, showDialog builds the message dialog for this user; token errors and other
		// statuses are handled as in the cancel-focus response.
		String url = "https://gallery.example/app/checkMsg";
		StringRequest request = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
					if(status == Constant.REQUEST_SUCCESS_CODE){
						showDialog(userId);
					}else if(status == Constant.REQUEST_ERROR_TOKEN){
						ErrorToken.doLogoutEvent(context);
					}else {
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID,0).toString());
				// msgUserId is the artist's user id, which was passed in from the row's button.
				params.put("msgUserId", String.valueOf(userId));
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		RequestQueueSingleton.getInstance(this.context).addToRequestQueue(request);
	}
	
	/**
	 * POST
	 * 留言
	 */
	private void requestHTTPLeaveMsg(final int cmtId,final String content){
		// Sends the current user id, the recipient and the message text.
		String url = "https://gallery.example/app/sendMsg";
		StringRequest request = new StringRequest(StringRequest.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
					if(status == Constant.REQUEST_SUCCESS_CODE){
						ToastUtil.showToast(context, "发送成功");
						// Success dismisses the dialog held in leaveMsg, which is the one built by
						// the latest showDialog call.
						leaveMsg.dismiss();
					}else if(status == Constant.REQUEST_ERROR_TOKEN){
						ErrorToken.doLogoutEvent(context);
					}else {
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID,0).toString());
				params.put("comUserId", String.valueOf(cmtId));
				params.put("content", content);
				return params;
			}
		};
		RequestQueueSingleton.getInstance(this.context).addToRequestQueue(request);
	}

}
