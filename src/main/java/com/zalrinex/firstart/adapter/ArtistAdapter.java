/*
 * Binds a list of artist records to list rows, each showing an avatar, name, optional birth date,
 * a collapsible introduction and contact lines. Only the row whose position equals mLastPosition
 * is expanded to reveal follow and message buttons and horizontal strips of artwork thumbnails;
 * changeImageVisable moves or clears that position and redraws the list. Tapping a thumbnail
 * builds a full-screen popup with a zoomable image and the artwork's details. The follow and
 * message buttons send Volley POST requests built from the stored user id and token, and the
 * message flow asks the server first, then builds a dialog whose send button posts the text. All
 * three responses are handled the same way: success, logout on a token error, or the server's
 * message shown as a toast.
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
import com.android.volley.Request;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * <p>Description：艺术家采用的适配器</p>
 */
@SuppressLint("NewApi")
public class ArtistAdapter extends BaseAdapter {

    /**
     * Used for inflating layouts, loading images, reading preferences, showing toasts and starting
     * the login screen.
     */
    private Context context;
    /**
     * The caller's list is kept by reference, so changes made to it show up once
     * notifyDataSetChanged is called.
     */
    private List<ArtistModel> artistList;
    /**
     * Replaced on every thumbnail tap; the field lets the tap listener show the popup and the
     * photo tap listener dismiss it.
     */
    private PopupWindow mImageDetailPopupWindow;
    /**
     * Anchor view passed to showAtLocation when the image popup opens.
     */
    private View parentView;
    /**
     * Holds the dialog most recently built by showDialog, which requestHTTPLeaveMsg dismisses
     * after a successful send.
     */
    private LeaveMsgDialog leaveMsg;
    /**
     * Position of the single expanded row, or -1 when every row is collapsed; starting at 0 means
     * the first row is expanded on first display.
     */
    private int mLastPosition;

    public ArtistAdapter(Context context, List<ArtistModel> list, View parentView) {

        this.context = context;
        this.artistList = list;
        this.parentView = parentView;
        this.mLastPosition = 0;
    }


    @Override
    public int getCount() {
        return artistList.size();
    }


    @Override
    public Object getItem(int position) {
        return artistList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its children looked up once; a recycled row gets the same
        // views back from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .lv_item_artist, null);
            holder = new ViewHolder();
            holder.ivAvatar = (ImageView) convertView.findViewById(R.id
                    .iv_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id
                    .tv_name);
            holder.tvBirthday = (TextView) convertView.findViewById(R.id
                    .tv_birthday);
            holder.btnFocus = (Button) convertView.findViewById(R.id
                    .btn_focus);
            holder.btnLeaveMsg = (Button) convertView.findViewById(R.id
                    .btn_leave_msg);
            holder.mtvTvAuthorIntroduce = (MoreTextView) convertView.findViewById(R.id
                    .tv_more);
            holder.tvContactWay = (TextView) convertView.findViewById(R.id
                    .tv_contact_way);
            holder.llHideItem = (LinearLayout) convertView.findViewById(R.id
                    .ll_hide);
            holder.llFocusAndMsg = (LinearLayout) convertView.findViewById(R.id
                    .ll_focus_and_msg_btn);
            holder.llImage = (LinearLayout) convertView.findViewById(R.id.ll_image);
            holder.llHsvImage = (LinearLayout) convertView.findViewById(R.id
                    .ll_hsv_image);
            holder.llHsvImage2 = (LinearLayout) convertView.findViewById(R.id
                    .ll_hsv_image2);
            holder.ivSlideRight = (ImageView) convertView.findViewById(R.id
                    .iv_slide_right);
            holder.llContact = (LinearLayout) convertView.findViewById(R.id
                    .ll_contact);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ArtistModel artist = (ArtistModel) getItem(position);
        // The logged-in user id is read from preferences (default 0), turned into a string and
        // parsed; on the user's own entry the follow and message buttons are hidden.
        if (artist.userId == Integer.parseInt(SPUtil.get(context,
                Constant.SP_USER_ID, 0).toString())) {
            holder.btnFocus.setVisibility(View.GONE);
            holder.btnLeaveMsg.setVisibility(View.GONE);
        } else {
            holder.btnFocus.setVisibility(View.VISIBLE);
            holder.btnLeaveMsg.setVisibility(View.VISIBLE);
        }

        // The first entry of artist.image is the avatar, loaded from a base address plus its
        // relative path; thumbnail(0.3f) shows a 30% size copy while the full image loads.
        if (artist.image.size() > 0){
            String url = "http://gallery.example/OneArt/"
                    + artist.image.get(0).url;
            Glide.with(context)
                    .load(url)
                    .thumbnail(0.3f)
                    .placeholder(R.drawable.default_image)
                    .into(holder.ivAvatar);
        } else {// 复用的条目不留上一项的图片
            Glide.clear(holder.ivAvatar);
        }

        holder.mtvTvAuthorIntroduce.setExpandTextViewColor(context.getResources()
                .getColor(R.color.txt_orange));
        // The expand state is written back to the model, so when a recycled view is bound to
        // another artist, setIsExpand restores that artist's own state instead of the previous
        // row's.
        holder.mtvTvAuthorIntroduce.setOnStateChangeListener(new MoreTextView
                .OnStateChangeListener() {
            @Override
            public void onStateChange(boolean isExpand) {
                artist.isExpand = isExpand;
            }
        });
        holder.mtvTvAuthorIntroduce.setIsExpand(artist.isExpand);

        holder.mtvTvAuthorIntroduce.setText(artist.brief);
        holder.tvName.setText(artist.artName);
        if (!StringUtil.isNull(artist.birthDate)) {
            holder.tvBirthday.setVisibility(View.VISIBLE);
            holder.tvBirthday.setText("(" + artist.birthDate + ")");
        } else {
            holder.tvBirthday.setVisibility(View.GONE);
        }

        // The contact row is hidden only when both the phone and the blog are empty.
        if (StringUtil.isNull(artist.telphone) && StringUtil.isNull
                (artist.mblog)) {
            holder.llContact.setVisibility(View.GONE);
        } else {
            holder.llContact.setVisibility(View.VISIBLE);
        }
        // Joins the available contacts: phone "123" and blog "abc" give "123\nabc"; an empty phone
        // gives the blog alone, and an empty blog leaves the phone alone.
        String contactWay = artist.telphone;
        if (StringUtil.isNull(contactWay)) {
            contactWay = artist.mblog;
        } else if (!StringUtil.isNull(artist.mblog)) {
            contactWay = contactWay + "\n" + artist.mblog;
        }
        holder.tvContactWay.setText(contactWay);


        // Listeners are reassigned on every bind so they capture the artist now in this row; an
        // empty stored token means no login, so the login screen opens instead of a request.
        holder.btnFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPUtil.get(context, Constant.SP_TOKEN, "").toString()
                        .equals("")) {
                    Intent intent = new Intent(context, LoginActivity
                            .class);
                    context.startActivity(intent);
                } else {
                    requestHTTPFocus(artist.userId, artist.artId);
                }
            }
        });
        holder.btnLeaveMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SPUtil.get(context, Constant.SP_TOKEN, "").toString()
                        .equals("")) {
                    Intent intent = new Intent(context, LoginActivity
                            .class);
                    context.startActivity(intent);
                } else {
                    requestHTTPCheckMsg(artist.userId);
                }
            }
        });

        // Only the row matching mLastPosition builds its thumbnail strips; every other row only
        // hides its detail sections.
        if (mLastPosition == position) {
            holder.llHideItem.setVisibility(View.VISIBLE);
            holder.llFocusAndMsg.setVisibility(View.VISIBLE);

            // One params object is shared by all thumbnails of this bind: each is 86dp square with
            // 3dp on the left and right, and the MATCH_PARENT and WRAP_CONTENT values are
            // overwritten at once.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = DisplayUtil.dip2Px(context, 86);
            lp.height = DisplayUtil.dip2Px(context, 86);
            lp.setMargins(DisplayUtil.dip2Px(context, 3), 0, DisplayUtil
                    .dip2Px(context, 3), 0);

            // A recycled holder still has the thumbnails of whatever row it showed before, so both
            // strips are emptied before adding, or images would pile up across binds.
            holder.llHsvImage.removeAllViews();
            holder.llHsvImage2.removeAllViews();

            if (artist.imageList.size() > 0) {
                holder.llImage.setVisibility(View.VISIBLE);
            } else {
                holder.llImage.setVisibility(View.GONE);
            }
            // The slide hint appears only when there are more than three images: 4 shows it, 3
            // hides it.
            if (artist.imageList.size() > 3) {
                holder.ivSlideRight.setVisibility(View.VISIBLE);
            } else {
                holder.ivSlideRight.setVisibility(View.GONE);
            }
            for (int i = 0; i < artist.imageList.size(); i++) {
                ImageView ivImage = new ImageView(context);
                // Final copy of the loop index so the anonymous click listener can read it.
                final int mCur = i;
                ivImage.setLayoutParams(lp);
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds the popup first, since that call creates the window the next line
                        // shows.
                        popupWindowShowImageDetail(artist.imageList.get(mCur));
                        mImageDetailPopupWindow.showAtLocation(parentView, Gravity.TOP,
                                0, 0);
                    }
                });

                String url = "http://gallery.example/OneArt/"
                        + artist.imageList.get(i).url;
                Glide.with(context)
                        .load(url)
                        .thumbnail(0.2f)
                        .placeholder(R.drawable.default_image)
                        .into(ivImage);

                // the first six images go in the first row, the rest in the second
                if (i < 6) {
                    // With 8 images, indices 0 to 5 go to the first strip and 6 and 7 to the
                    // second.
                    holder.llHsvImage.addView(ivImage);
                } else {
                    holder.llHsvImage2.addView(ivImage);
                }
            }

        } else {
            holder.llHideItem.setVisibility(View.GONE);
            holder.llFocusAndMsg.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Tapping the expanded row again collapses it by setting -1, and tapping any other row makes
     * it the expanded one: with mLastPosition 2, position 2 gives -1 and position 5 gives 5.
     * notifyDataSetChanged makes getView rebind the visible rows so the new state shows.
     */
    public void changeImageVisable(final View view, final int position) {
        if (position != mLastPosition) {
            mLastPosition = position;
        } else {
            mLastPosition = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * 根据艺术家被点击的作品进行展示，点击后显示大图和图片信息
     */
    private void popupWindowShowImageDetail(final ArtistArtModel art) {
        // A new layout and window are made on each call, and the field then points to this latest
        // popup.
        View popupView = LayoutInflater.from(context).inflate(R.layout
                .popup_artist_image_detail, null);
        mImageDetailPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        mImageDetailPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Focusable lets the popup receive key events, so the back key can close it.
        mImageDetailPopupWindow.setFocusable(true);
        mImageDetailPopupWindow.setOutsideTouchable(true);
        mImageDetailPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mImageDetailPopupWindow.setContentView(popupView);

        PhotoView ivBigImage = (PhotoView) popupView.findViewById(R.id
                .iv_big_image);
        TextView tvArtTitle = (TextView) popupView.findViewById(R.id
                .tv_art_title);
        TextView tvArtSize = (TextView) popupView.findViewById(R.id
                .tv_art_size);
        TextView tvArtPrice = (TextView) popupView.findViewById(R.id
                .tv_art_price);
        TextView tvArtIntroduce = (TextView) popupView.findViewById(R.id
                .tv_art_introduce);
        // The title is always set; size, price and introduction are each hidden when empty, so no
        // label shows without a value.
        tvArtTitle.setText(art.opusName);
        if (StringUtil.isNull(art.opusSize)) {
            tvArtSize.setVisibility(View.GONE);
        } else {
            tvArtSize.setVisibility(View.VISIBLE);
            tvArtSize.setText("尺寸：" + art.opusSize);
        }
        if (StringUtil.isNull(art.opusPrice)) {
            tvArtPrice.setVisibility(View.GONE);
        } else {
            tvArtPrice.setVisibility(View.VISIBLE);
            tvArtPrice.setText("售价：" + art.opusPrice);
        }
        if (StringUtil.isNull(art.opusBrief)) {
            tvArtIntroduce.setVisibility(View.GONE);
        } else {
            tvArtIntroduce.setVisibility(View.VISIBLE);
            tvArtIntroduce.setText(art.opusBrief);
        }

        // Universal Image Loader caches the large image in memory and on disk, shows the default
        // image while loading, and decodes as RGB_565, which uses 2 bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        String url = "http://gallery.example/OneArt/" + art.url;
        ImageLoader.getInstance().displayImage(url, ivBigImage, options);
        // A single tap on the photo closes the popup, while pinch zoom and panning stay with
        // PhotoView.
        ivBigImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                mImageDetailPopupWindow.dismiss();
            }
        });
    }

    /**
     * Caches each row's child views so rebinding a recycled row needs no findViewById lookups.
     */
    static class ViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvBirthday;
        Button btnFocus;
        Button btnLeaveMsg;
        MoreTextView mtvTvAuthorIntroduce;
        TextView tvContactWay;
        LinearLayout llHideItem;
        LinearLayout llFocusAndMsg;
        LinearLayout llImage;
        LinearLayout llHsvImage;
        LinearLayout llHsvImage2;
        ImageView ivSlideRight;
        LinearLayout llContact;
    }
    /**
     * Builds the message dialog and its send handler: empty text gives a toast and sends nothing,
     * otherwise the text goes to requestHTTPLeaveMsg with authorId as the recipient.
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
     * Posts a follow request for the artist and, for the given artwork id, attType marks the
     * target as an artist. A status that cannot be parsed as an integer throws inside the try and
     * is only printed, so the user sees no message.
     */
    private void requestHTTPFocus(final int attUserId, final int artId) {
        String url = "https://gallery.example/OneArt/addAttention";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil
                                    .getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                ToastUtil.showToast(context, "关注成功");
                            } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                                ErrorToken.doLogoutEvent(context);
                            } else {
                                String msg = JsonUtil.getJsonValueByKey
                                        (response, "message");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley failure, such as no network or an HTTP error, shows the same
                        // fixed connection-error message.
                        ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get
                        (context, Constant.SP_USER_ID, 0).toString());
                params.put("attUserId", String.valueOf(attUserId));
                params.put("attType", "艺术家");
                params.put("opusId", String.valueOf(artId));
                params.put("token", SPUtil.get
                        (context, Constant.SP_TOKEN, "").toString());

                return params;
            }
        };

        RequestQueueSingleton.getInstance(context).addToRequestQueue
                (request);
    }
    /**
     * Asks the server whether the current user may message this artist before any dialog is built.
     */
    private void requestHTTPCheckMsg(final int userId) {
        String url = "https://gallery.example/OneArt/checkMsg";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil
                                    .getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                // The dialog is built only after the server returns the success
                                // code; a token error logs out and any other status shows the
                                // server's message.
                                showDialog(userId);
                            } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                                ErrorToken.doLogoutEvent(context);
                            } else {
                                String msg = JsonUtil.getJsonValueByKey
                                        (response, "message");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get
                        (context, Constant.SP_USER_ID, 0).toString());
                params.put("msgUserId", String.valueOf(userId));
                params.put("token", SPUtil.get
                        (context, Constant.SP_TOKEN, "").toString());

                return params;
            }
        };

        RequestQueueSingleton.getInstance(context).addToRequestQueue
                (request);
    }
    /**
     * Sends the dialog text to the user id passed in as cmtId; the form fields are the sender's
     * stored id, comUserId and content.
     */
    private void requestHTTPLeaveMsg(final int cmtId, final String content) {
        String url = "https://gallery.example/OneArt/sendMsg";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            int status = Integer.parseInt(JsonUtil
                                    .getJsonValueByKey(response, "status"));
                            if (status == Constant.REQUEST_SUCCESS_CODE) {
                                ToastUtil.showToast(context, "发送成功");
                                // On success the dialog that held the text is closed through the
                                // leaveMsg field set in showDialog; on any other status it stays
                                // open so the text is kept.
                                leaveMsg.dismiss();
                            } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                                ErrorToken.doLogoutEvent(context);
                            } else {
                                String msg = JsonUtil.getJsonValueByKey
                                        (response, "message");
                                ToastUtil.showToast(context, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", SPUtil.get
                        (context, Constant.SP_USER_ID, 0).toString());
                params.put("comUserId", String.valueOf(cmtId));
                params.put("content", content);
                return params;
            }
        };

        // Requests go through the shared queue, which runs the response callbacks on the main
        // thread so they can show toasts and dialogs.
        RequestQueueSingleton.getInstance(context).addToRequestQueue
                (request);
    }


}
