/*
 * Binds a list of GalleryModel entries to list rows, each with a cover image, descriptive fields
 * and contact details, and hides any section whose value is empty. Only the row at mLastPosition
 * is expanded to show its details and strips of artwork thumbnails. Tapping a thumbnail builds and
 * shows a full-screen PopupWindow with the enlarged image and that artwork's fields. The follow
 * and leave-message buttons send the user to LoginActivity when no token is stored; otherwise they
 * post Volley requests. Leaving a message is a chain: checkMsg must succeed before LeaveMsgDialog
 * is wired, and its send button then posts sendMsg.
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
import android.widget.RelativeLayout;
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
import com.zalrinex.firstart.model.GalleryModel;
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

public class GalleryAdapter extends BaseAdapter{

	
	/**
	 * Kept as the same list object the caller passed in, with no copy, so getCount and getItem
	 * read it directly; changes made to it appear once notifyDataSetChanged runs.
	 */
	private List<GalleryModel> galleryList;

	private Context context;
	/**
	 * A new PopupWindow is created on every thumbnail tap by popupWindowShowImageDetail, and the
	 * click handler shows it right after, so that method must run before showAtLocation.
	 */
	private PopupWindow mImageDetailPopupWindow;
	/**
	 * Set by showDialog; the sendMsg success handler dismisses whatever dialog this field holds at
	 * that moment.
	 */
	private LeaveMsgDialog leaveMsg;
	/**
	 * Anchor view passed to showAtLocation when the image-detail popup is shown.
	 */
	private View parentView;
	/**
	 * Position of the single expanded row, or -1 when every row is collapsed; starting at 0 means
	 * the first row opens expanded.
	 */
	private int mLastPosition;

	public GalleryAdapter(Context context, List<GalleryModel> galleryList, View parentView) {
		this.context = context;
		this.galleryList = galleryList;
		this.parentView=parentView;
		mLastPosition=0;
	}

	@Override
	public int getCount() {
		return galleryList.size();
	}

	@Override
	public Object getItem(int position) {
		return galleryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Standard holder pattern: views are looked up once per inflated row and cached in the
		// tag, and recycled rows reuse that cache.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_gallery, null);
			holder = new ViewHolder();
			holder.llHide=(LinearLayout)convertView.findViewById(R.id.ll_hide);
			holder.llHsvImage=(LinearLayout)convertView.findViewById(R.id.ll_hsv_image);
			holder.llHsvImage2=(LinearLayout)convertView.findViewById(R.id.ll_hsv_image2);
			holder.llAreaAndHistory=(LinearLayout)convertView.findViewById(R.id.ll_area_and_history);
			holder.rlCover=(RelativeLayout)convertView.findViewById(R.id.rl_gallery_cover);
			holder.tvTitle=(TextView)convertView.findViewById(R.id.tv_gallery_title);
			holder.tvAddress=(TextView)convertView.findViewById(R.id.tv_gallery_address);
			holder.tvAddressTitle=(TextView)convertView.findViewById(R.id.tv_gallery_address_title);
			holder.tvAreaTitle=(TextView)convertView.findViewById(R.id.tv_gallery_area_title);
			holder.tvArea=(TextView)convertView.findViewById(R.id.tv_gallery_area);
			holder.tvHistory=(TextView)convertView.findViewById(R.id.tv_gallery_history);
			holder.tvHistoryTitle=(TextView)convertView.findViewById(R.id.tv_gallery_history_title);
			holder.tvArtistTitle=(TextView)convertView.findViewById(R.id.tv_gallery_artist_title);
			holder.tvArtist=(TextView)convertView.findViewById(R.id.tv_gallery_artist);
			holder.tvIntroduceTitle=(TextView)convertView.findViewById(R.id.tv_gallery_introduce_title);
			holder.mtvIntroduce=(MoreTextView)convertView.findViewById(R.id.tv_more);
			holder.tvPreviewTitle=(TextView)convertView.findViewById(R.id.tv_gallery_preview_title);
			holder.tvContactTile=(TextView)convertView.findViewById(R.id.tv_gallery_contact_title);
			holder.tvContactPerson=(TextView)convertView.findViewById(R.id.tv_gallery_contact_person);
			holder.tvContactPhone=(TextView)convertView.findViewById(R.id.tv_gallery_contact_phone);
			holder.tvContactWebUrl=(TextView)convertView.findViewById(R.id.tv_gallery_contact_weburl);
			holder.tvContactWechat=(TextView)convertView.findViewById(R.id.tv_gallery_contact_wechat);
			holder.llImage=(LinearLayout)convertView.findViewById(R.id.ll_image);
			holder.ivSlideRight=(ImageView)convertView.findViewById(R.id.iv_slide_right);
			holder.btnFocus=(Button)convertView.findViewById(R.id.btn_focus);
			holder.btnLeaveMsg=(Button)convertView.findViewById(R.id.btn_leave_msg);
			holder.ivCover=(ImageView)convertView.findViewById(R.id.iv_cover);
			holder.llAddress=(LinearLayout)convertView.findViewById(R.id.ll_gallery_address);
			holder.llArea=(LinearLayout)convertView.findViewById(R.id.ll_gallery_area);
			holder.llHistory=(LinearLayout)convertView.findViewById(R.id.ll_gallery_history);
			holder.llArtist=(LinearLayout)convertView.findViewById(R.id.ll_gallery_artist);
			holder.llIntroduce=(LinearLayout)convertView.findViewById(R.id.ll_gallery_introduce);
			holder.llPreview=(LinearLayout)convertView.findViewById(R.id.ll_gallery_preview);
			holder.llContact=(LinearLayout)convertView.findViewById(R.id.ll_gallery_contact);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns Object, so the cast is needed; the final local lets the listeners below
		// capture this row's model.
		final GalleryModel gModel = (GalleryModel) getItem(position);

		// 自己的画廊不显示关注和留言按钮
		if(gModel.userId==Integer.parseInt(SPUtil.get(context, Constant.SP_USER_ID, 0).toString())){
			holder.btnFocus.setVisibility(View.GONE);
			holder.btnLeaveMsg.setVisibility(View.GONE);
		}else{
			holder.btnFocus.setVisibility(View.VISIBLE);
			holder.btnLeaveMsg.setVisibility(View.VISIBLE);
		}

		// Only the first entry of image is used as the cover, loaded from the server base path
		// plus its relative url with a 30% size thumbnail shown first.
		if (gModel.image.size()>0){
			Glide.with(context).load("http://server.example/api/"+gModel.image.get(0).url)
					.thumbnail(0.3f)
					.placeholder(R.drawable.default_image)
					.into(holder.ivCover);
		} else {// 复用的条目不留上一项的图片
			Glide.clear(holder.ivCover);
		}

        // Each optional section is hidden when StringUtil.isNull reports its field empty; every
        // branch sets visibility explicitly so a recycled row never keeps a previous row's hidden
        // or shown state.
        if (StringUtil.isNull(gModel.gaAddress)){
            holder.llAddress.setVisibility(View.GONE);
        }else holder.llAddress.setVisibility(View.VISIBLE);

        if (StringUtil.isNull(gModel.gaArea)){
            holder.llArea.setVisibility(View.GONE);
        }else holder.llArea.setVisibility(View.VISIBLE);

        if (StringUtil.isNull(gModel.createDuration)){
            holder.llHistory.setVisibility(View.GONE);
        }else holder.llHistory.setVisibility(View.VISIBLE);
        
        if (StringUtil.isNull(gModel.artCount)){
            holder.llArtist.setVisibility(View.GONE);
        }else holder.llArtist.setVisibility(View.VISIBLE);
        
        if (StringUtil.isNull(gModel.brief)){
            holder.llIntroduce.setVisibility(View.GONE);
        }else holder.llIntroduce.setVisibility(View.VISIBLE);
        

		// The titles are padded with spaces so the colons line up across rows of different label
		// lengths.
		holder.tvAddressTitle.setText("地        址：");
		holder.tvAreaTitle.setText("面        积：");
		holder.tvArtistTitle.setText("艺  术  家：");
		holder.tvContactTile.setText("联        系");
		holder.tvHistoryTitle.setText("创建时长：");
		holder.tvIntroduceTitle.setText("画廊简介：");
		holder.tvPreviewTitle.setText("典藏代表作品：");
		
		holder.tvTitle.setText(gModel.gaName);
		holder.tvAddress.setText(gModel.gaAddress);
		holder.tvArea.setText(gModel.gaArea);
		holder.tvHistory.setText(gModel.createDuration);
		// String.valueOf turns artCount into text whatever its field type, so the artist line
		// displays it directly.
		holder.tvArtist.setText(String.valueOf(gModel.artCount));
		holder.mtvIntroduce.setExpandTextViewColor(context.getResources().getColor(R.color.txt_red));
		holder.mtvIntroduce.setOnStateChangeListener(new MoreTextView.OnStateChangeListener() {
			
			@Override
			public void onStateChange(boolean isExpand) {
				gModel.isExpand=isExpand;
			}
		});
		holder.mtvIntroduce.setIsExpand(gModel.isExpand);
		holder.mtvIntroduce.setText(gModel.brief);
		
		// 初始化联系信息
		if(StringUtil.isNull(gModel.contactsName)&&StringUtil.isNull(gModel.phoneNum)&&StringUtil.isNull(gModel.webAddress)&&StringUtil.isNull(gModel.wXin)){
			holder.llContact.setVisibility(View.GONE);
		}else{
			holder.llContact.setVisibility(View.VISIBLE);
		}
		if(StringUtil.isNull(gModel.contactsName)){
			holder.tvContactPerson.setVisibility(View.GONE);
		}else holder.tvContactPerson.setVisibility(View.VISIBLE);
		if(StringUtil.isNull(gModel.phoneNum)){
			holder.tvContactPhone.setVisibility(View.GONE);
		}else holder.tvContactPhone.setVisibility(View.VISIBLE);
		if(StringUtil.isNull(gModel.webAddress)){
			holder.tvContactWebUrl.setVisibility(View.GONE);
		}else holder.tvContactWebUrl.setVisibility(View.VISIBLE);
		if(StringUtil.isNull(gModel.wXin)){
			holder.tvContactWechat.setVisibility(View.GONE);
		}else holder.tvContactWechat.setVisibility(View.VISIBLE);
		
		
		// Text is set even on hidden lines, which costs nothing since they are not drawn.
		holder.tvContactPerson.setText("联系人：" + gModel.contactsName);
		holder.tvContactPhone.setText("电话：" + gModel.phoneNum);
		holder.tvContactWebUrl.setText("画廊网址：" + gModel.webAddress);
		holder.tvContactWechat.setText("微信：" + gModel.wXin);
		
		// Listeners are reassigned on every bind so the captured gModel always matches the row
		// currently shown in this recycled view.
		holder.btnFocus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty stored token is treated as logged out, and the user is sent to the
				// login screen instead of making the request.
				if(SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					requestHTTPFocus(gModel.userId,gModel.gaId);
				}
			}
		});
		
		holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")){
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}else{
					// The gallery owner's id is checked first; the message dialog is only wired up
					// if the server answers with the success status.
					requestHTTPCheckMsg(gModel.userId);
				}
			}
		});
		
		
		// 只有当前展开的条目显示详细内容和作品图片
		if (mLastPosition==position){
			holder.llHide.setVisibility(View.VISIBLE);
			holder.rlCover.setVisibility(View.VISIBLE);
			holder.llAreaAndHistory.setVisibility(View.VISIBLE);
			// All thumbnails in this bind share one params object: the width and height given to
			// the constructor are replaced by an 86dp square, with 3dp margins left and right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		    lp.width = DisplayUtil.dip2Px(context,86);
		    lp.height=DisplayUtil.dip2Px(context,86);
		    lp.setMargins(DisplayUtil.dip2Px(context,3), 0,  DisplayUtil.dip2Px(context,3), 0);
			// Both strips are emptied before rebuilding, otherwise a recycled or rebound row would
			// pile new thumbnails onto the old ones.
			holder.llHsvImage.removeAllViews();
			holder.llHsvImage2.removeAllViews();
			if(gModel.imageList.size()>0){
				holder.llImage.setVisibility(View.VISIBLE);
				holder.llPreview.setVisibility(View.VISIBLE);
			}else{
				holder.llImage.setVisibility(View.GONE);
				holder.llPreview.setVisibility(View.GONE);
			}
			// The slide-right hint appears only with more than three images, for example 4 or
			// more; with 3 or fewer it stays hidden.
			if(gModel.imageList.size()>3){
				holder.ivSlideRight.setVisibility(View.VISIBLE);
			}else holder.ivSlideRight.setVisibility(View.GONE);
			
		    for (int i = 0;i < gModel.imageList.size(); i++) {
                ImageView ivImage = new ImageView(context);
                ivImage.setLayoutParams(lp);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A final copy of the loop index is needed because the anonymous click listener
                // cannot capture the changing loop variable.
                final int mCur=i;
                ivImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The popup is built first and then shown over parentView at the top, so
						// the show call relies on the field just assigned.
						popupWindowShowImageDetail(gModel.imageList.get(mCur));
                        mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
					}
                });
				Glide.with(context).load("http://server.example/api/"+gModel.imageList.get(i).url)
						.thumbnail(0.2f)
						.placeholder(R.drawable.default_image)
						.into(ivImage);
                // Thumbnails 0 through 5 go into the first strip and the rest into the second;
                // with 8 images that is 6 in the first and 2 in the second.
                if(i<6){
                    holder.llHsvImage.addView(ivImage);
                }else holder.llHsvImage2.addView(ivImage);
             }
		}else{
			// Collapsed rows hide the details, cover and area/history block; the thumbnail strips
			// are only rebuilt when the row is expanded again.
			holder.llHide.setVisibility(View.GONE);
			holder.rlCover.setVisibility(View.GONE);
			holder.llAreaAndHistory.setVisibility(View.GONE);
		}
		return convertView;
	}

	// 切换展开的条目，再次点击已展开的条目则收起
	public void changeImageVisable(View view, int position) {
		if (position != mLastPosition) {
			mLastPosition = position;
		} else {
			mLastPosition = -1;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Builds, but does not show, a full-screen popup for one artwork; the thumbnail click handler
	 * shows it immediately afterwards.
	 */
	private void popupWindowShowImageDetail(ExhibitionArtModel art) {
		// 获取作品详情弹窗的视图
		View popupView =LayoutInflater.from(context).inflate(R.layout.popup_exhibition_image_detail, null);
		// 创建全屏的PopupWindow实例
		mImageDetailPopupWindow= new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 点击其他地方消失
		mImageDetailPopupWindow
				.setBackgroundDrawable(new ColorDrawable(0));
		// Being focusable and outside-touchable with a background drawable set lets the back key
		// and touches outside the content dismiss the window.
		mImageDetailPopupWindow.setFocusable(true);
		mImageDetailPopupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mImageDetailPopupWindow.setContentView(popupView);
		
		PhotoView ivBigImage= (PhotoView)popupView.findViewById(R.id.iv_big_image);
		TextView tvArtAuthor=(TextView)popupView.findViewById(R.id.tv_art_author);
		TextView tvArtTitle=(TextView)popupView.findViewById(R.id.tv_art_title);
		TextView tvArtSize=(TextView)popupView.findViewById(R.id.tv_art_size);
		TextView tvMaterial=(TextView)popupView.findViewById(R.id.tv_art_material);
		TextView tvArtPrice=(TextView)popupView.findViewById(R.id.tv_art_price);
		LinearLayout llBottom=(LinearLayout)popupView.findViewById(R.id.ll_bottom);
		
		// The bottom info panel is hidden only when all five artwork fields are empty; each
		// present field gets its own labelled line.
		if(StringUtil.isNull(art.authorName) && StringUtil.isNull(art.opusName) && StringUtil.isNull(art.opusSize) && StringUtil.isNull(art.opusMaterial) && StringUtil.isNull(art.price)){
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
		
		// The options cache the full image in memory and on disk, show the default image while
		// loading, downsample by a power of two, and decode as RGB_565, which uses 2 bytes per
		// pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisk(true)
	    .showImageOnLoading(R.drawable.default_image)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
		ImageLoader.getInstance()
	    .displayImage("http://server.example/api/"+art.url, ivBigImage, options);
		
		// A single tap on the zoomable image closes the popup, since it fills the whole screen.
		ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				mImageDetailPopupWindow.dismiss();
			}
		});
	}

	
	
	/**
	 * Creates a fresh dialog for the given user and wires its send button: empty content only
	 * shows a toast and leaves the dialog open, while non-empty content is posted via
	 * requestHTTPLeaveMsg.
	 */
	private void showDialog(final int authorId) {
		leaveMsg = new LeaveMsgDialog(context);
		leaveMsg.setButtonSend(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content=leaveMsg.getMsgContent();
				if(StringUtil.isNull(content)){
					ToastUtil.showToast(context, "留言不能为空");
				}else{
					requestHTTPLeaveMsg(authorId,content);
				}
			}
		});
	}
	
	/**
	 * Posts a follow for the gallery owner. The response status decides the outcome: the success
	 * code shows a toast, the token-error code logs out, and any other code shows the server's
	 * message. A parse failure is caught and printed, and a network failure shows the connection
	 * error toast.
	 */
	private void requestHTTPFocus(final int attUserId,final int gaId) {
		String url = "https://server.example/api/addAttention";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								ToastUtil.showToast(context, "关注成功");
							}
							else if(status == Constant.REQUEST_ERROR_TOKEN){	//token过期，登出
								ErrorToken.doLogoutEvent(context);
							}
							else{
								String msg = JsonUtil.getJsonValueByKey(response, "message");
								ToastUtil.showToast(context, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Parameters are read from preferences when Volley builds the body, so they
				// reflect the stored user id and token at send time; the gallery id is sent under
				// the opusId key.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",  SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				params.put("attUserId", String.valueOf(attUserId));
				params.put("attType", "画廊");
				params.put("opusId", String.valueOf(gaId));
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * Posts a check for whether the current user may message the given user; only the success
	 * status leads on to showDialog.
	 */
	private void requestHTTPCheckMsg(final int userId) {
		String url = "https://server.example/api/checkMsg";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								// The same user id the check was made for becomes the message
								// recipient in the dialog.
								showDialog(userId);
							}
							else if(status == Constant.REQUEST_ERROR_TOKEN){	//token过期，登出
								ErrorToken.doLogoutEvent(context);
							}
							else{
								String msg = JsonUtil.getJsonValueByKey(response, "message");
								ToastUtil.showToast(context, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The current user, the recipient and the stored token are sent as form fields.
				params.put("userId",  SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				params.put("msgUserId", String.valueOf(userId));
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * Posts the message content to the given recipient; on the success status it shows a toast and
	 * dismisses the dialog held in leaveMsg, and on any other outcome the dialog stays open.
	 */
	private void requestHTTPLeaveMsg(final int cmtId,final String content) {
		String url = "https://server.example/api/sendMsg";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								ToastUtil.showToast(context, "发送成功");
								leaveMsg.dismiss();
							}
							else if(status == Constant.REQUEST_ERROR_TOKEN){	//token过期，登出
								ErrorToken.doLogoutEvent(context);
							}
							else{
								String msg = JsonUtil.getJsonValueByKey(response, "message");
								ToastUtil.showToast(context, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// This request sends the user id, recipient id and content, with no token field.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId",  SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				params.put("comUserId", String.valueOf(cmtId));
				params.put("content", content);
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * Cached view references for one inflated row, stored in the row's tag so getView skips
	 * findViewById on recycled rows.
	 */
	static class ViewHolder {
		private TextView tvTitle;
		private TextView tvAddress;
		private TextView tvAddressTitle;
		private TextView tvAreaTitle;
		private TextView tvHistoryTitle;
		private TextView tvArtistTitle;
		private TextView tvArea;
		private TextView tvHistory;
		private TextView tvArtist;
		private TextView tvIntroduceTitle;
		private MoreTextView mtvIntroduce;
		private TextView tvPreviewTitle;
		private TextView tvContactTile;
		private TextView tvContactPerson;
		private TextView tvContactPhone;
		private TextView tvContactWebUrl;
		private TextView tvContactWechat;
		private LinearLayout llImage;
		private ImageView ivSlideRight;
		private LinearLayout llAreaAndHistory;
		private RelativeLayout rlCover;
		private LinearLayout llHide;
		private LinearLayout llHsvImage;
		private LinearLayout llHsvImage2;
		private Button btnFocus;
		private Button btnLeaveMsg;
		private ImageView ivCover;
		private LinearLayout llAddress;
		private LinearLayout llArea;
		private LinearLayout llHistory;
		private LinearLayout llArtist;
		private LinearLayout llIntroduce;
		private LinearLayout llPreview;
		private LinearLayout llContact;
	}
}
