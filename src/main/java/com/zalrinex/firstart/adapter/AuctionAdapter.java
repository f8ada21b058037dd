/*
 * Shows a list of auction records as rows, of which at most one is expanded at a time to show its
 * art thumbnails and its gallery of company images. getView reuses rows through a ViewHolder kept
 * in each view's tag, hides every label and value pair whose field is empty, and wires each row's
 * buttons to POST requests that first require a login. mLastPosition is the state that links
 * changeImageVisable and getView: the first sets it and refreshes the list, and the second expands
 * only the row whose position matches it. Tapping a thumbnail builds a full-screen popup with the
 * art details. Leaving a message starts with a check request; when it succeeds, a dialog is built
 * whose send button posts the text.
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
import android.widget.AdapterView;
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
import com.zalrinex.firstart.activity.ImagePagerActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.model.AuctionArtModel;
import com.zalrinex.firstart.model.AuctionModel;
import com.zalrinex.firstart.model.AvatarModel;
import com.zalrinex.firstart.util.DisplayUtil;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LeaveMsgDialog;
import com.zalrinex.firstart.widget.MoreTextView;
import com.zalrinex.firstart.widget.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AuctionAdapter extends BaseAdapter {
    private Context context;
    private List<AuctionModel> auctionList;
    /**
     * Anchor view for the image detail popup, which is shown at the top of this view's window.
     */
    private View parentView;
    /**
     * Position of the expanded row, or -1 when no row is expanded; it starts at 0, so the first
     * row is expanded when the list is first drawn.
     */
    private int mLastPosition;
    /**
     * A new popup replaces this on every thumbnail tap, and the photo tap listener dismisses
     * whichever popup is held here when the tap happens.
     */
    private PopupWindow mImageDetailPopupWindow;
    /**
     * Dialog built by the latest showDialog call; a successful send response dismisses it, so
     * showDialog must have run before a send can complete.
     */
    private LeaveMsgDialog leaveMsg;

    /**
     * Keeps the caller's list by reference, so items added to or removed from that list appear
     * after notifyDataSetChanged is called.
     */
    public AuctionAdapter(Context c, List<AuctionModel> auctionList, View parentView) {
        this.context = c;
        this.auctionList = auctionList;
        this.parentView = parentView;
        mLastPosition = 0;
    }

    @Override
    public int getCount() {
        return auctionList.size();
    }


    @Override
    public Object getItem(int position) {
        return auctionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // With a null root, the layout params on the XML root element are not applied to the
            // inflated row.
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_auction, null);
            holder = new ViewHolder();

            holder.llHide = (LinearLayout) convertView.findViewById(R.id.ll_hide);
            holder.llHsvImage = (LinearLayout) convertView.findViewById(R.id.ll_hsv_image);
            holder.gvImage = (NoScrollGridView) convertView.findViewById(R.id.list_gv_image);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_auction_title);
            holder.tvAuctionAddressTitle = (TextView) convertView.findViewById(R.id.tv_auction_address_title);
            holder.tvAuctionAddress = (TextView) convertView.findViewById(R.id.tv_auction_address);
            holder.tvAuctionTime = (TextView) convertView.findViewById(R.id.tv_auction_time);
            holder.tvAuctionTimeTitle = (TextView) convertView.findViewById(R.id.tv_auction_time_title);
            holder.tvAuctionContent = (TextView) convertView.findViewById(R.id.tv_auction_content);
            holder.tvAuctionContentTitle = (TextView) convertView.findViewById(R.id.tv_auction_content_title);

            holder.tvIntroduceTitle = (TextView) convertView.findViewById(R.id.tv_auction_introduce_title);
            holder.mtvIntroduce = (MoreTextView) convertView.findViewById(R.id.tv_more);
            holder.tvArtTitle = (TextView) convertView.findViewById(R.id.tv_auction_art_title);

            holder.tvPreviewTimeTitle = (TextView) convertView.findViewById(R.id.tv_auction_previewtime_title);
            holder.tvPreviewTime = (TextView) convertView.findViewById(R.id.tv_auction_previewtime);
            holder.tvPreviewAddress = (TextView) convertView.findViewById(R.id.tv_auction_previewaddress);
            holder.tvPreviewAddressTitle = (TextView) convertView.findViewById(R.id.tv_auction_previewaddress_title);
            holder.tvOrganization = (TextView) convertView.findViewById(R.id.tv_auction_organization);
            holder.tvOrganizationTitle = (TextView) convertView.findViewById(R.id.tv_auction_organization_title);
            holder.tvCompanyAddress = (TextView) convertView.findViewById(R.id.tv_auction_companyaddress);
            holder.tvCompanyAddressTitle = (TextView) convertView.findViewById(R.id.tv_auction_companyaddress_title);
            holder.tvTelphone = (TextView) convertView.findViewById(R.id.tv_auction_phone);
            holder.tvTelphoneTitle = (TextView) convertView.findViewById(R.id.tv_auction_phone_title);

            holder.btnFocus = (Button) convertView.findViewById(R.id.btn_focus);
            holder.btnLeaveMsg = (Button) convertView.findViewById(R.id.btn_leave_msg);

            holder.ivSlideRight = (ImageView) convertView.findViewById(R.id.iv_slide_right);

            holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_auction_time);
            holder.llAddress = (LinearLayout) convertView.findViewById(R.id.ll_auction_address);
            holder.llContent = (LinearLayout) convertView.findViewById(R.id.ll_auction_content);

            holder.llIntroduce = (LinearLayout) convertView.findViewById(R.id.ll_auction_introduce);
            holder.llArt = (LinearLayout) convertView.findViewById(R.id.ll_auction_art);
            holder.llPreviewTime = (LinearLayout) convertView.findViewById(R.id.ll_auction_preview_time);
            holder.llPreviewAddress = (LinearLayout) convertView.findViewById(R.id.ll_auction_preview_address);
            holder.llOrganization = (LinearLayout) convertView.findViewById(R.id.ll_auction_organization);
            holder.llCompanyAddress = (LinearLayout) convertView.findViewById(R.id.ll_auction_companyaddress);
            holder.llPhone = (LinearLayout) convertView.findViewById(R.id.ll_auction_phone);

            // Storing the holder in the tag lets a recycled row skip all these findViewById
            // lookups on later binds.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click and state listeners below capture the model of this bind, not that of
        // a later one for the same recycled row.
        final AuctionModel aModel = (AuctionModel) getItem(position);

        // The stored user id, defaulting to 0, is parsed to an int; for example, with a stored id
        // 42 and an auction by user 42, both buttons are hidden because users do not follow or
        // message themselves.
        if (aModel.userId == Integer.parseInt(SPUtil.get(context, Constant.SP_USER_ID, 0).toString())) {
            holder.btnFocus.setVisibility(View.GONE);
            holder.btnLeaveMsg.setVisibility(View.GONE);
        } else {
            holder.btnFocus.setVisibility(View.VISIBLE);
            holder.btnLeaveMsg.setVisibility(View.VISIBLE);
        }

        // Each optional section is hidden when its field is empty by StringUtil.isNull. Both
        // branches set visibility because a recycled row keeps whatever state the previous item
        // left behind.
        if (StringUtil.isNull(aModel.auctionTime)) {
            holder.llTime.setVisibility(View.GONE);
        } else {
            holder.llTime.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.auctionAddress)) {
            holder.llAddress.setVisibility(View.GONE);
        } else {
            holder.llAddress.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.auctionContent)) {
            holder.llContent.setVisibility(View.GONE);
        } else {
            holder.llContent.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.introduce)) {
            holder.llIntroduce.setVisibility(View.GONE);
        } else {
            holder.llIntroduce.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.preViewTime)) {
            holder.llPreviewTime.setVisibility(View.GONE);
        } else {
            holder.llPreviewTime.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.previewAddress)) {
            holder.llPreviewAddress.setVisibility(View.GONE);
        } else {
            holder.llPreviewAddress.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.organization)) {
            holder.llOrganization.setVisibility(View.GONE);
        } else {
            holder.llOrganization.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.companyAddress)) {
            holder.llCompanyAddress.setVisibility(View.GONE);
        } else {
            holder.llCompanyAddress.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(aModel.telphone)) {
            holder.llPhone.setVisibility(View.GONE);
        } else {
            holder.llPhone.setVisibility(View.VISIBLE);
        }

        holder.tvTitle.setText(aModel.auctionTitle);
        holder.tvAuctionTime.setText(aModel.auctionTime);
        holder.tvAuctionAddress.setText(aModel.auctionAddress);
        holder.tvAuctionContent.setText(aModel.auctionContent);

        holder.tvPreviewTime.setText(aModel.preViewTime);
        holder.tvPreviewAddress.setText(aModel.previewAddress);
        holder.tvOrganization.setText(aModel.organization);
        holder.tvCompanyAddress.setText(aModel.companyAddress);
        holder.tvTelphone.setText(aModel.telphone);

        // The expanded or collapsed state lives in the model rather than the view, so a recycled
        // row restores each item's own state; the listener writes any toggle back into the model.
        holder.mtvIntroduce.setExpandTextViewColor(context.getResources().getColor(R.color.txt_red));
        holder.mtvIntroduce.setOnStateChangeListener(new MoreTextView.OnStateChangeListener() {
            @Override
            public void onStateChange(boolean isExpand) {
                aModel.isExpand = isExpand;
            }
        });
        holder.mtvIntroduce.setIsExpand(aModel.isExpand);
        holder.mtvIntroduce.setText(aModel.introduce);

        // An empty stored token means no login, so the login screen opens instead of sending the
        // request.
        holder.btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    requestHTTPFocus(aModel.userId, aModel.auctionId);
                }
            }
        });
        // Follows the same login check; when logged in, a server check must pass before the
        // message dialog is built.
        holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SPUtil.get(context, Constant.SP_TOKEN, "").toString().equals("")) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    requestHTTPCheckMsg(aModel.userId);
                }
            }
        });

        // Only the expanded row loads images and colors its section titles red. Other rows just
        // hide the hidden block and reset the titles to black, which recycled rows need.
        if (mLastPosition == position) {
            holder.llHide.setVisibility(View.VISIBLE);
            holder.tvAuctionTimeTitle.setTextColor(context.getResources().getColor(R.color.txt_red));
            holder.tvAuctionAddressTitle.setTextColor(context.getResources().getColor(R.color.txt_red));
            holder.tvAuctionContentTitle.setTextColor(context.getResources().getColor(R.color.txt_red));

            // One params object is shared by every thumbnail in this row. The FILL_PARENT and
            // WRAP_CONTENT values are overwritten at once to an 86dp square with 3dp margins on
            // the left and right, converted to pixels by DisplayUtil.dip2Px.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = DisplayUtil.dip2Px(context, 86);
            lp.height = DisplayUtil.dip2Px(context, 86);
            lp.setMargins(DisplayUtil.dip2Px(context, 3), 0, DisplayUtil.dip2Px(context, 3), 0);
            // A recycled row may still hold the previous item's thumbnails; without this clear,
            // images from several items would pile up in the strip.
            holder.llHsvImage.removeAllViews();
            // The image area and the art title show only when there is at least one art image.
            if (aModel.imageList.size() > 0) {
                holder.llImage.setVisibility(View.VISIBLE);
                holder.llArt.setVisibility(View.VISIBLE);
            } else {
                holder.llImage.setVisibility(View.GONE);
                holder.llArt.setVisibility(View.GONE);
            }
            // The slide hint shows only past three images: 4 images make it visible, while 3 or
            // fewer hide it.
            if (aModel.imageList.size() > 3) {
                holder.ivSlideRight.setVisibility(View.VISIBLE);
            } else {
                holder.ivSlideRight.setVisibility(View.GONE);
            }

            for (int i = 0; i < aModel.imageList.size(); i++) {
                ImageView ivImage = new ImageView(context);
                // The final copy of i lets each anonymous listener keep its own index, because the
                // loop variable cannot be captured.
                final int mCur = i;
                ivImage.setLayoutParams(lp);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is built fresh with this image's details and then shown,
                        // anchored to parentView.
                        popupWindowShowImageDetail(aModel.imageList.get(mCur));
                        mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP, 0, 0);
                    }
                });

                String url = "http://server.example/OneArt/" + aModel.imageList.get(i).url;
                // Glide first shows a thumbnail at 20% of full size and the placeholder until the
                // full image arrives.
                Glide.with(context).load(url).thumbnail(0.2f).placeholder(R.drawable.default_image).into(ivImage);
                holder.llHsvImage.addView(ivImage);
            }

            // The full gallery URLs are collected into a final list so the grid click listener can
            // pass the same list to the image browser.
            final ArrayList<String> imageUrls = new ArrayList<String>();
            for (AvatarModel avatar : aModel.companyImages) {
                imageUrls.add("http://server.example/OneArt/" + avatar.url);
            }
            // A new grid adapter is set on every bind of the expanded row, so a recycled grid
            // never shows another item's images.
            holder.gvImage.setAdapter(new NoScrollGridAdapter(context, imageUrls));
            holder.gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                    // This position is the tapped grid cell's index, which hides the row position
                    // of getView inside this listener.
                    imageBrower(position, imageUrls);
                }
            });

        } else {
            holder.llHide.setVisibility(View.GONE);
            holder.tvAuctionTimeTitle.setTextColor(context.getResources().getColor(R.color.txt_black));
            holder.tvAuctionAddressTitle.setTextColor(context.getResources().getColor(R.color.txt_black));
            holder.tvAuctionContentTitle.setTextColor(context.getResources().getColor(R.color.txt_black));
        }

        return convertView;
    }

    // Toggles the expanded item; tapping the expanded one collapses it
    public void changeImageVisable(View view, int position) {
        // For example, with row 2 expanded, a tap on row 5 expands 5; a second tap on 5 sets -1,
        // which collapses every row. The refresh then runs getView again for the visible rows so
        // the change shows.
        if (position != mLastPosition) {
            mLastPosition = position;
        } else {
            mLastPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the popup and fills it but does not show it; the caller calls showAtLocation
     * afterwards. Being focusable and touchable outside, with a background drawable set, lets a
     * touch outside dismiss it. The second setBackgroundDrawable replaces the first.
     */
    private void popupWindowShowImageDetail(AuctionArtModel art) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_auction_image_detail, null);
        mImageDetailPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mImageDetailPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mImageDetailPopupWindow.setFocusable(true);
        mImageDetailPopupWindow.setOutsideTouchable(true);
        mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mImageDetailPopupWindow.setContentView(popupView);

        PhotoView ivBigImage = (PhotoView) popupView.findViewById(R.id.iv_big_image);
        TextView tvArtTitle = (TextView) popupView.findViewById(R.id.tv_art_title);
        TextView tvArtSize = (TextView) popupView.findViewById(R.id.tv_art_size);
        TextView tvArtIntroduce = (TextView) popupView.findViewById(R.id.tv_art_introduce);
        LinearLayout llBottom = (LinearLayout) popupView.findViewById(R.id.ll_bottom);

        // The whole bottom panel hides only when all three fields are empty; otherwise each line
        // below is shown or hidden on its own.
        if (StringUtil.isNull(art.artName) && StringUtil.isNull(art.artSize) && StringUtil.isNull(art.artBrief)) {
            llBottom.setVisibility(View.GONE);
        } else {
            llBottom.setVisibility(View.VISIBLE);
        }

        if (StringUtil.isNull(art.artName)) {
            tvArtTitle.setVisibility(View.GONE);
        } else {
            tvArtTitle.setVisibility(View.VISIBLE);
            // A fixed label prefix is put before the name, and likewise before the size below.
            tvArtTitle.setText("藏品名称：" + art.artName);
        }

        if (StringUtil.isNull(art.artSize)) {
            tvArtSize.setVisibility(View.GONE);
        } else {
            tvArtSize.setVisibility(View.VISIBLE);
            tvArtSize.setText("藏品规格：" + art.artSize);
        }

        if (StringUtil.isNull(art.artBrief)) {
            tvArtIntroduce.setVisibility(View.GONE);
        } else {
            tvArtIntroduce.setVisibility(View.VISIBLE);
            tvArtIntroduce.setText(art.artBrief);
        }

        // Caches the large image in memory and on disk, decodes it downsampled by a power of two,
        // and uses RGB_565, which takes half the memory per pixel of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_image)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().displayImage("http://server.example/OneArt/" + art.url,
                ivBigImage, options);
        // A tap on the photo itself closes the popup.
        ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mImageDetailPopupWindow.dismiss();
            }
        });
    }

    /**
     * Builds the message dialog for one recipient. Send with empty content only shows a toast and
     * sends nothing; otherwise the text is posted to authorId.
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
     * Starts the pager with the full URL list and the tapped index as intent extras, so it can
     * open on that image and still page through the rest.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * Posts a follow of the auction's owner. Volley calls getParams when it builds the form body,
     * so the current user id and token are read at send time, not when this method runs. Success
     * shows a toast, a token error status logs the user out, and any other status shows the
     * server's message. A network failure shows the generic connection error.
     */
    private void requestHTTPFocus(final int attUserId, final int auctionId) {
        final String url = "https://server.example/OneArt/addAttention";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A missing or non-numeric status makes parseInt throw; the catch
                            // below only prints it, so the user sees no toast in that case.
                            int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                ToastUtil.showToast(context, "关注成功");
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                params.put("attUserId", String.valueOf(attUserId));
                params.put("attType", "拍卖");
                params.put("opusId", String.valueOf(auctionId));
                params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        // The request goes on the shared queue, and Volley delivers its callbacks on the main
        // thread, so toasts and dialogs can be shown from them directly.
        RequestQueueSingleton.getInstance(context)
                .addToRequestQueue(request);
    }

    /**
     * Asks the server whether the current user may message userId. Only a success status builds
     * the message dialog; a token error logs out and any other status shows the server's message.
     */
    private void requestHTTPCheckMsg(final int userId) {
        final String url = "https://server.example/OneArt/checkMsg";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                // The dialog is created only after this check passes, which is why
                                // leaveMsg is set before any send response can arrive.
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                params.put("msgUserId", String.valueOf(userId));
                params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context)
                .addToRequestQueue(request);

    }

    /**
     * Posts the message text to the recipient given as cmtId, sent as comUserId along with the
     * current user id. Success shows a toast and dismisses the dialog; other statuses are handled
     * the same way as in the other requests.
     */
    private void requestHTTPLeaveMsg(final int cmtId, final String content) {
        final String url = "https://server.example/OneArt/sendMsg";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                ToastUtil.showToast(context, "发送成功");
                                // Dismisses the dialog only on success, so after a failure the
                                // typed text stays in place for another try.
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
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                params.put("comUserId", String.valueOf(cmtId));
                params.put("content", content);
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context)
                .addToRequestQueue(request);
    }

    /**
     * Holds the child views of one row so a reused row skips the lookups. The private fields are
     * still readable from the adapter because this class is nested inside it.
     */
    static class ViewHolder {
        private LinearLayout llHide, llHsvImage, llImage, llArt;
        private NoScrollGridView gvImage;
        private TextView tvTitle, tvAuctionTime, tvAuctionTimeTitle, tvAuctionAddress, tvAuctionAddressTitle,
                tvAuctionContent, tvAuctionContentTitle, tvIntroduceTitle, tvArtTitle, tvPreviewTime,
                tvPreviewAddress, tvPreviewTimeTitle, tvPreviewAddressTitle, tvOrganization, tvOrganizationTitle,
                tvCompanyAddress, tvCompanyAddressTitle, tvTelphone, tvTelphoneTitle;
        private MoreTextView mtvIntroduce;
        private Button btnFocus, btnLeaveMsg;
        private ImageView ivSlideRight;
        private LinearLayout llTime, llAddress, llContent, llIntroduce, llPreviewTime, llPreviewAddress, llOrganization,
                llCompanyAddress, llPhone;
    }

}
