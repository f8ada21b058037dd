/*
 * Binds a list of followed galleries into an expandable list. Each row shows a gallery's name and
 * optional address, area, age, artist count, introduction and contact lines, and hides any line
 * whose value StringUtil.isNull reports as empty. Only the row whose position equals mLastPosition
 * is expanded, with its cover, extra fields and a strip of preview thumbnails; changeImageVisable
 * moves or clears that position and redraws the list. Tapping a thumbnail builds a full-screen
 * popup with a zoomable image and the artwork's details. The cancel-follow and leave-message
 * buttons open the login screen when no token is stored; otherwise they post Volley requests whose
 * replies remove the row, open the message dialog, or log the user out on a token error.
 */
package com.zalrinex.firstart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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

/**
 * 关注画廊列表的适配器
 */
public class FocusGalleryAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts, loading images, reading preferences, showing toasts and starting
     * the login activity.
     */
    private Context context;
    /**
     * Rebuilt on every thumbnail tap by popupWindowShowImageDetail. The click handler shows it and
     * the photo-tap listener dismisses it right after, so it always refers to the most recent
     * popup.
     */
    private PopupWindow mImageDetailPopupWindow;
    /**
     * Holds the caller's list itself, with no copy made here. A successful cancel-follow removes
     * entries from it directly, so the caller's list shrinks too.
     */
    private List<GalleryModel> galleryList;
    /**
     * Position of the one expanded row, where -1 means no row is expanded. It starts at 0, so the
     * first row is open when the list first appears.
     */
    private int mLastPosition;
    /**
     * Anchor view for showing the image popup at the top of the screen.
     */
    private View parentView;
    /**
     * Dialog most recently built by showDialog. requestHTTPLeaveMsg dismisses it on success, so it
     * must be set before a send reply arrives.
     */
    private LeaveMsgDialog leaveMsg;

    public FocusGalleryAdapter(Context context, List<GalleryModel> list, View parentView) {
        this.context = context;
        this.galleryList = list;
        this.parentView = parentView;
        mLastPosition = 0;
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
        // The id is the position, so ids shift whenever an entry is removed from galleryList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // View-holder pattern: a new row inflates once and caches its child views in the tag, and
        // a recycled row reads them back, which avoids a findViewById for every child on each
        // bind.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_focus_gallery, null);
            holder = new ViewHolder();
            holder.llHide = (LinearLayout) convertView.findViewById(R.id.ll_hide);
            holder.llHsvImage = (LinearLayout) convertView.findViewById(R.id.ll_hsv_image);
            holder.llHsvImage2 = (LinearLayout) convertView.findViewById(R.id.ll_hsv_image2);
            holder.llAreaAndHistory = (LinearLayout) convertView.findViewById(R.id.ll_area_and_history);
            holder.rlCover = (RelativeLayout) convertView.findViewById(R.id.rl_gallery_cover);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_gallery_title);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_gallery_address);
            holder.tvAddressTitle = (TextView) convertView.findViewById(R.id.tv_gallery_address_title);
            holder.tvAreaTitle = (TextView) convertView.findViewById(R.id.tv_gallery_area_title);
            holder.tvArea = (TextView) convertView.findViewById(R.id.tv_gallery_area);
            holder.tvHistory = (TextView) convertView.findViewById(R.id.tv_gallery_history);
            holder.tvHistoryTitle = (TextView) convertView.findViewById(R.id.tv_gallery_history_title);
            holder.tvArtistTitle = (TextView) convertView.findViewById(R.id.tv_gallery_artist_title);
            holder.tvArtist = (TextView) convertView.findViewById(R.id.tv_gallery_artist);
            holder.tvIntroduceTitle = (TextView) convertView.findViewById(R.id.tv_gallery_introduce_title);
            holder.mtvIntroduce = (MoreTextView) convertView.findViewById(R.id.tv_more);
            holder.tvPreviewTitle = (TextView) convertView.findViewById(R.id.tv_gallery_preview_title);
            holder.tvContactTile = (TextView) convertView.findViewById(R.id.tv_gallery_contact_title);
            holder.tvContactPerson = (TextView) convertView.findViewById(R.id.tv_gallery_contact_person);
            holder.tvContactPhone = (TextView) convertView.findViewById(R.id.tv_gallery_contact_phone);
            holder.tvContactWebUrl = (TextView) convertView.findViewById(R.id.tv_gallery_contact_weburl);
            holder.tvContactWechat = (TextView) convertView.findViewById(R.id.tv_gallery_contact_wechat);
            holder.btnLeaveMsg = (Button) convertView.findViewById(R.id.btn_leave_msg);
            holder.btnCancelFocus = (Button) convertView.findViewById(R.id.btn_cancel_focus);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.ivSlideRight = (ImageView) convertView.findViewById(R.id.iv_slide_right);
            holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image);
            holder.llAddress = (LinearLayout) convertView.findViewById(R.id.ll_gallery_address);
            holder.llArea = (LinearLayout) convertView.findViewById(R.id.ll_gallery_area);
            holder.llHistory = (LinearLayout) convertView.findViewById(R.id.ll_gallery_history);
            holder.llArtist = (LinearLayout) convertView.findViewById(R.id.ll_gallery_artist);
            holder.llIntroduce = (LinearLayout) convertView.findViewById(R.id.ll_gallery_introduce);
            holder.llPreview = (LinearLayout) convertView.findViewById(R.id.ll_gallery_preview);
            holder.llContact = (LinearLayout) convertView.findViewById(R.id.ll_gallery_contact);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is stored on the button and read back below as delPosition, so it always
        // equals this call's position.
        holder.btnCancelFocus.setTag(position);
        // Final so the click and state listeners created below can capture this row's model.
        final GalleryModel gModel = (GalleryModel) getItem(position);
        //设置封面图片
        if (gModel.image.size() > 0) {
            // The cover is the first entry of image, with its relative url appended to the server
            // path. thumbnail(0.3f) first shows a 30%-size version while the full image loads.
            Glide.with(context)
                    .load("http://art-server.example/OneArt/" + gModel.image.get(0).url)
                    .thumbnail(0.3f)
                    .placeholder(R.drawable.default_image)
                    .into(holder.ivCover);
        } else {// 复用的条目不留上一项的图片
            // Clearing also cancels any cover load still pending for the item this view showed
            // before.
            Glide.clear(holder.ivCover);
        }

        // Visibility is set in both branches because a recycled row may still carry the hidden or
        // shown state of a previous item.
        if (StringUtil.isNull(gModel.gaAddress)) {
            holder.llAddress.setVisibility(View.GONE);
        } else {
            holder.llAddress.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.gaArea)) {
            holder.llArea.setVisibility(View.GONE);
        } else {
            holder.llArea.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.createDuration)) {
            holder.llHistory.setVisibility(View.GONE);
        } else {
            holder.llHistory.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.artCount)) {
            holder.llArtist.setVisibility(View.GONE);
        } else {
            holder.llArtist.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.brief)) {
            holder.llIntroduce.setVisibility(View.GONE);
        } else {
            holder.llIntroduce.setVisibility(View.VISIBLE);
        }

        // The labels are set in code on every bind; they do not depend on the model.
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
        holder.tvArtist.setText(gModel.artCount);
        // The expand/collapse link text is drawn in the olive text colour.
        holder.mtvIntroduce.setExpandTextViewColor(context.getResources().getColor(R.color.txt_olive));
        // The listener writes the expanded state back into the model. setIsExpand then restores it
        // before setText, so a recycled row shows each gallery's own state rather than the
        // previous item's.
        holder.mtvIntroduce.setOnStateChangeListener(new MoreTextView.OnStateChangeListener() {
            @Override
            public void onStateChange(boolean isExpand) {
                gModel.isExpand = isExpand;
            }
        });
        holder.mtvIntroduce.setIsExpand(gModel.isExpand);
        holder.mtvIntroduce.setText(gModel.brief);


        //当都为空时，联系方式区域不显示
        if (StringUtil.isNull(gModel.contactsName) && StringUtil.isNull(gModel.phoneNum)
                && StringUtil.isNull(gModel.webAddress) && StringUtil.isNull(gModel.wXin)) {
            // The whole contact block is hidden only when all four values are empty; otherwise
            // each line below is shown or hidden on its own.
            holder.llContact.setVisibility(View.GONE);
        } else {
            holder.llContact.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.contactsName)) {
            holder.tvContactPerson.setVisibility(View.GONE);
        } else {
            holder.tvContactPerson.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.phoneNum)) {
            holder.tvContactPhone.setVisibility(View.GONE);
        } else {
            holder.tvContactPhone.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.webAddress)) {
            holder.tvContactWebUrl.setVisibility(View.GONE);
        } else {
            holder.tvContactWebUrl.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(gModel.wXin)) {
            holder.tvContactWechat.setVisibility(View.GONE);
        } else {
            holder.tvContactWechat.setVisibility(View.VISIBLE);
        }

        // Text is set on every line whether or not it is visible; only the visibility checks above
        // decide what appears.
        holder.tvContactPerson.setText("联系人：" + gModel.contactsName);
        holder.tvContactPhone.setText("电话：" + gModel.phoneNum);
        holder.tvContactWebUrl.setText("画廊网址：" + gModel.webAddress);
        holder.tvContactWechat.setText("微信：" + gModel.wXin);

        // Copied into a final local so the click listener keeps this row's position.
        final int delPosition = (int) holder.btnCancelFocus.getTag();
        holder.btnCancelFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time rather than bind time, so logging in or out
                // while the list is on screen takes effect on the next tap. A missing token
                // defaults to an empty string and counts as logged out.
                if (SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // The gallery's gaId is what the request sends as attentionId.
                    requestHTTPCancelFocus(delPosition, gModel.gaId);
                }
            }
        });

        holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // The gallery model's userId is the account that gets checked for messaging.
                    requestHTTPCheckMsg(gModel.userId);
                }
            }
        });

        //只有当前选中的item展开,其余隐藏
        if (mLastPosition == position) {
            // Expanded branch: it shows the cover and extra sections and rebuilds the preview
            // strip.
            holder.llHide.setVisibility(View.VISIBLE);
            holder.rlCover.setVisibility(View.VISIBLE);
            holder.llAreaAndHistory.setVisibility(View.VISIBLE);
            //动态添加预览展示图片
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // All thumbnails share one 86dp-square LayoutParams with 3dp margins on the left and
            // right.
            lp.width = DisplayUtil.dip2Px(context, 86);
            lp.height = DisplayUtil.dip2Px(context, 86);
            lp.setMargins(DisplayUtil.dip2Px(context, 3), 0, DisplayUtil.dip2Px(context, 3), 0);
            // Every notifyDataSetChanged rebinds the expanded row, so old thumbnails must be
            // removed first or they would pile up on each redraw.
            holder.llHsvImage.removeAllViews();
            holder.llHsvImage2.removeAllViews();

            //动态隐藏和显示
            if (gModel.imageList.size() > 0) {
                // The preview section is hidden entirely when the gallery has no preview images.
                holder.llImage.setVisibility(View.VISIBLE);
                holder.llPreview.setVisibility(View.VISIBLE);
            } else {
                holder.llImage.setVisibility(View.GONE);
                holder.llPreview.setVisibility(View.GONE);
            }
            // The slide-right hint appears only with more than three previews: with 4 images it
            // shows, with 3 it stays hidden.
            if (gModel.imageList.size() > 3) {
                holder.ivSlideRight.setVisibility(View.VISIBLE);
            } else {
                holder.ivSlideRight.setVisibility(View.GONE);
            }

            for (int i = 0; i < gModel.imageList.size(); i++) {
                ImageView ivImage = new ImageView(context);
                // Copy of the loop index so each thumbnail's listener opens its own image.
                final int mCur = i;
                ivImage.setLayoutParams(lp);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a fresh popup for that artwork and then shows it at the
                        // top of parentView.
                        popupWindowShowImageDetail(gModel.imageList.get(mCur));
                        mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
                    }
                });
                // Thumbnails first load a 20%-size version while the full image loads.
                Glide.with(context)
                        .load("http://art-server.example/OneArt/" + gModel.imageList.get(i).url)
                        .thumbnail(0.2f).placeholder(R.drawable.default_image)
                        .into(ivImage);
                //前6张放第一行,其余放第二行
                if (i < 6) {
                    // For example, with 8 images, indices 0 to 5 go in the first row and 6 and 7
                    // in the second.
                    holder.llHsvImage.addView(ivImage);
                } else {
                    holder.llHsvImage2.addView(ivImage);
                }
            }
        } else {
            // Collapsed rows hide the cover and extra sections. The thumbnail strip is left as it
            // is, since it sits inside the hidden area.
            holder.llHide.setVisibility(View.GONE);
            holder.rlCover.setVisibility(View.GONE);
            holder.llAreaAndHistory.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 切换Item的展开和收起
     */
   public void changeImageVisable(View view, int position) {
        // Tapping the open row again sets -1, which matches no position, so every row collapses.
        // Tapping another row makes it the only expanded one. For example, from 2, tapping 2 gives
        // -1 and tapping 5 gives 5.
        if (position != mLastPosition) {
            mLastPosition = position;
        } else {
            mLastPosition = -1;   // 关闭
        }
        // Rebinds every visible row so the old row collapses and the new one expands.
        notifyDataSetChanged();
    }

    /**
     * item点击时触发popupWindow
     * 展示大图弹窗
     */
    private void popupWindowShowImageDetail(ExhibitionArtModel art) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_exhibition_image_detail, null);
        // A full-screen, focusable window that can be dismissed by touching outside it.
        mImageDetailPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageDetailPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mImageDetailPopupWindow.setFocusable(true);
        mImageDetailPopupWindow.setOutsideTouchable(true);
        // This later call replaces the transparent ColorDrawable set above as the popup's
        // background.
        mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mImageDetailPopupWindow.setContentView(popupView);
        final PhotoView ivBigImage = (PhotoView) popupView.findViewById(R.id.iv_big_image);
        final TextView tvArtAuthor = (TextView) popupView.findViewById(R.id.tv_art_author);
        final TextView tvArtTitle = (TextView) popupView.findViewById(R.id.tv_art_title);
        final TextView tvArtSize = (TextView) popupView.findViewById(R.id.tv_art_size);
        final TextView tvMaterial = (TextView) popupView.findViewById(R.id.tv_art_material);
        final TextView tvArtPrice = (TextView) popupView.findViewById(R.id.tv_art_price);
        LinearLayout llBottom = (LinearLayout) popupView.findViewById(R.id.ll_bottom);
        // The bottom info panel is hidden only when all five artwork fields are empty. Each line
        // is then shown or hidden on its own, and its text is set only when it is shown.
        if (StringUtil.isNull(art.authorName) && StringUtil.isNull(art.opusName)
                && StringUtil.isNull(art.opusSize) && StringUtil.isNull(art.opusMaterial) && StringUtil.isNull(art.price)) {
            llBottom.setVisibility(View.GONE);
        } else {
            llBottom.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isNull(art.authorName)) {
            tvArtAuthor.setVisibility(View.GONE);
        } else {
            tvArtAuthor.setVisibility(View.VISIBLE);
            tvArtAuthor.setText("作者：" + art.authorName);
        }
        if (StringUtil.isNull(art.opusName)) {
            tvArtTitle.setVisibility(View.GONE);
        } else {
            tvArtTitle.setVisibility(View.VISIBLE);
            tvArtTitle.setText("作品名称：" + art.opusName);
        }
        if (StringUtil.isNull(art.opusSize)) {
            tvArtSize.setVisibility(View.GONE);
        } else {
            tvArtSize.setVisibility(View.VISIBLE);
            tvArtSize.setText("尺寸：" + art.opusSize);
        }
        if (StringUtil.isNull(art.opusMaterial)) {
            tvMaterial.setVisibility(View.GONE);
        } else {
            tvMaterial.setVisibility(View.VISIBLE);
            tvMaterial.setText("材质：" + art.opusMaterial);
        }
        if (StringUtil.isNull(art.price)) {
            tvArtPrice.setVisibility(View.GONE);
        } else {
            tvArtPrice.setVisibility(View.VISIBLE);
            tvArtPrice.setText("售价：" + art.price);
        }
        //IN_SAMPLE_INT:代表将图片按整数倍数进行缩放,以填满ImageView,可保证显示速度,并在一定情况下减少内存使用
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The large image goes through Universal Image Loader with memory and disk caching.
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
        ImageLoader.getInstance().displayImage("http://art-server.example/OneArt/" + art.url, ivBigImage, options);
        // Tapping anywhere on the photo closes the popup.
        ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mImageDetailPopupWindow.dismiss();
            }
        });
    }

    /**
     * Builds a new dialog on every call and stores it in leaveMsg for requestHTTPLeaveMsg to
     * dismiss. Pressing send with empty content only shows a toast and sends nothing.
     */
    private void showDialog(final int authorId) {
        leaveMsg = new LeaveMsgDialog(context);
        leaveMsg.setButtonSend(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = leaveMsg.getMsgContent();
                if (StringUtil.isNull(content)) {
                    ToastUtil.showToast(context, "留言不能为空");
                } else {
                    requestHTTPLeaveMsg(authorId, content);
                }
            }
        });
    }

    /**
     * 请求HTTP取消关注画廊
     */
    private void requestHTTPCancelFocus(final int position, final int attId) {
        // The item is captured now and removed later as an object, so the reply removes the right
        // gallery even if rows have shifted in the meantime.
        final GalleryModel item = galleryList.get(position);// 回应到达前位置可能已变
        String url = "https://art-server.example/OneArt/delAttention";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // If status is missing or not a number, parseInt throws and the catch
                            // below only prints the stack trace, so the user sees no message.
                            int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                // Removing the item and then notifying redraws the list without
                                // the unfollowed gallery.
                                galleryList.remove(item);
                                notifyDataSetChanged();
                            } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                                // A token error is handed to ErrorToken.doLogoutEvent instead of
                                // showing the server message.
                                ErrorToken.doLogoutEvent(context);
                            } else {
                                String msg = JsonUtil.getJsonValueByKey(response, "message");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures show the same generic connection message.
                        ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                params.put("attentionId", String.valueOf(attId));
                params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 根据作者的id 查询是否可以 留言
     */
    private void requestHTTPCheckMsg(final int userId) {
        String url = "https://art-server.example/OneArt/checkMsg";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                            // Only a success status opens the message dialog; any other status
                            // shows the server's message or logs the user out.
                            if (status == Constant.REQUEST_SUCCESS_CODE) {//显示留言弹窗
                                showDialog(userId);
                            } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                                ErrorToken.doLogoutEvent(context);
                            } else {
                                String msg = JsonUtil.getJsonValueByKey(response, "message");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                // msgUserId is the gallery owner's id passed in from the leave-message button.
                params.put("msgUserId", String.valueOf(userId));
                params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * 发送 留言
     */
    private void requestHTTPLeaveMsg(final int cmtId, final String content) {
        String url = "https://art-server.example/OneArt/sendMsg";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                ToastUtil.showToast(context, "发送成功");
                                // The dialog closes only on success. On failure it stays open, so
                                // the typed content is kept for another try.
                                leaveMsg.dismiss();
                            } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                                ErrorToken.doLogoutEvent(context);
                            } else {
                                String msg = JsonUtil.getJsonValueByKey(response, "message");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                params.put("comUserId", String.valueOf(cmtId));
                params.put("content", content);
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
    }


    /**
     * Caches one row's child views in the row's tag so binding does not look them up again.
     */
    static class ViewHolder {
        private RelativeLayout rlCover;
        private TextView tvTitle;
        private TextView tvAddress;
        private TextView tvAddressTitle;
        private TextView tvArea;
        private TextView tvAreaTitle;
        private TextView tvHistory;
        private TextView tvHistoryTitle;
        private TextView tvArtist;
        private TextView tvArtistTitle;
        private TextView tvIntroduceTitle;
        private TextView tvPreviewTitle;
        private TextView tvContactPerson;
        private TextView tvContactPhone;
        private TextView tvContactTile;
        private TextView tvContactWebUrl;
        private TextView tvContactWechat;
        private ImageView ivCover;

        private LinearLayout llHide;
        private LinearLayout llHsvImage;
        private LinearLayout llHsvImage2;
        private LinearLayout llAreaAndHistory;
        private LinearLayout llImage;
        private LinearLayout llAddress;
        private LinearLayout llArea;
        private LinearLayout llHistory;
        private LinearLayout llArtist;
        private LinearLayout llIntroduce;
        private LinearLayout llPreview;
        private LinearLayout llContact;

        private ImageView ivSlideRight;
        private Button btnLeaveMsg;
        private Button btnCancelFocus;
        private MoreTextView mtvIntroduce;
    }
}
