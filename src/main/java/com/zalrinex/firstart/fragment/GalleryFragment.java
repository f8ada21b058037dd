/*
 * Lists galleries in a paged, pull-to-refresh list that can be filtered by a typed city string,
 * with header links for registering or uploading, the user page and an about page. The search
 * button stores the typed text in address and restarts paging; refresh, load-more and onResume all
 * reuse that stored address, and the reply handler advances pageIndex the same way in every case.
 * An advertisement banner shows an image name and a link that are kept in shared preferences and
 * refreshed by a separate request. The register link checks login, the stored identity and
 * membership, then asks the server whether an upload is allowed before opening the upload screen.
 */
package com.zalrinex.firstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zalrinex.firstart.activity.AboutActivity;
import com.zalrinex.firstart.activity.GalleryUploadActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.VipRegisterActivity;
import com.zalrinex.firstart.adapter.GalleryAdapter;
import com.zalrinex.firstart.model.GalleryModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.OnRefreshListener;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 画廊
 */
public class GalleryFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    private TextView tvRegister, tvMe, tvAbout;
    private EditText etCity;
    private Button btnSearch;
    private RefreshListView lvGallery;
    private GalleryAdapter adapter;
    private List<GalleryModel> mGalleryLsit;
    private LoadingDialog loadingDialog;
    private LinearLayout llNodata, llAdvertise;
    private TextView tvNodata;
    private ImageView ivAdvertise;


    /**
     * Sent as gaAddress; it stays an empty string until the first search, so the first load sends
     * it empty.
     */
    private String address = "";
    /**
     * Page number of the last non-empty reply, used to tell whether that reply moved pageIndex.
     */
    private int lastIndex= 0;
    /**
     * Lets one short page per restart advance pageIndex and be appended.
     */
    private boolean isFirstLack = true;
    /**
     * Page the next request asks for; reset by resume, pull-down and search.
     */
    private int pageIndex = Constant.START_INDEX;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmnt_gallery,null);
        parentView = view;
        initWidget(view);
        return view;
    }

    private void initWidget(View view) {
        mGalleryLsit = new ArrayList<>();
        loadingDialog = new LoadingDialog(getActivity());
        ivAdvertise = (ImageView) view.findViewById(R.id.iv_advertise);
        llNodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
        tvNodata = (TextView) view.findViewById(R.id.tv_nodata);
        btnSearch = (Button) view.findViewById(R.id.btn_search);
        lvGallery = (RefreshListView) view.findViewById(R.id.lv_gallery);
        tvRegister = (TextView) view.findViewById(R.id.tv_register);
        tvRegister.setText("注册.上传画廊信息");
        etCity = (EditText) view.findViewById(R.id.et_gallery_city);
        tvMe = (TextView) view.findViewById(R.id.tv_me);
        tvAbout = (TextView) view.findViewById(R.id.tv_about);
        tvRegister.setOnClickListener(this);
        tvMe.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        llAdvertise = (LinearLayout) view.findViewById(R.id.ll_advertise);
        // Pull-down and load-more keep the last searched address; only pull-down restarts the
        // paging.
        lvGallery.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex =Constant.START_INDEX;
                requestHTTPGetGalleryList(address);
            }

            @Override
            public void onLoadMoring() {
                requestHTTPGetGalleryList(address);
            }
        });

        lvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any item tap hides the advertisement banner; only initWidget makes it visible
                // again.
                if(llAdvertise.getVisibility()== View.VISIBLE)
                    llAdvertise.setVisibility(View.GONE);
                if (adapter != null) {// 重新加载期间列表仍是旧条目
                    // The adapter index is the list position minus one, so position 1 is item 0.
                    adapter.changeImageVisable(view,position-1);
                }
            }
        });

        /** 请求广告数据 */
        RequestHTTPAD();
        // RequestHTTPAD only enqueues its request, so the image name read here is whatever an
        // earlier reply saved; this call's reply affects the banner the next time initWidget runs.
        String imageUrl = SPUtil.get(getActivity(),Constant.SP_GALLERY_AD_IMAGE,"").toString();
        // With no stored image the banner is hidden; otherwise the stored name is appended to the
        // upload path, loaded with Glide, and a tap on it opens the stored link.
        if(StringUtil.isNull(imageUrl)){
            llAdvertise.setVisibility(View.GONE);
        }else {
            llAdvertise.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load("http://api.example/OneArt/adUpload/" + imageUrl).into(ivAdvertise);
            ivAdvertise.setOnClickListener(advertiseOpenWebListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the adapter makes the next successful reply create and set a new one around the
        // same list.
        adapter = null;
        pageIndex = Constant.START_INDEX;
        loadingDialog.setTitle("数据加载中...");
        loadingDialog.show();
        requestHTTPGetGalleryList(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_search:
                // The typed city becomes the filter for this request and for every later refresh
                // and load-more until the next search; paging restarts, so the reply replaces the
                // list.
                address = etCity.getText().toString();
                pageIndex = Constant.START_INDEX;
                loadingDialog.setTitle("正在搜索相关画廊数据...");
                loadingDialog.show();
                requestHTTPGetGalleryList(address);
                break;
            case R.id.tv_about:
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_me:
                doMeEvent();
                break;
            case R.id.tv_register:
                doRegisterUploadEvent();
                break;
        }
    }

    /**
     * An empty stored token counts as logged out and opens login; any other token opens the user
     * page.
     */
    private void doMeEvent() {
        if(SPUtil.get(getActivity(),Constant.SP_TOKEN,"").toString().equals("")){
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        }else {
            Intent meItent = new Intent(getActivity(), MeActivity.class);
            startActivity(meItent);
        }
    }

    /**
     * 注册上传画廊信息
     */
    private void doRegisterUploadEvent() {
        if(SPUtil.get(getActivity(),Constant.SP_TOKEN,"").toString().equals("")){
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            startActivity(loginIntent);
        }else {
            // Membership defaults to 1 and remaining days to 0 when not stored, so a gallery user
            // with neither value stored is sent to VIP registration.
            int isMember = Integer.parseInt(SPUtil.get(getActivity(),Constant.SP_ISMENBER,1).toString());
            int reDays = Integer.parseInt(SPUtil.get(getActivity(),Constant.SP_REDAYS,0).toString());
            String identity = SPUtil.get(getActivity(),Constant.SP_IDENTITY,"").toString();
            // Artist, exhibition and auction identities only get a toast pointing to their own
            // screen; an identity matching none of the four does nothing.
            if(identity.equals(Constant.ID_ARTIST)){
                ToastUtil.showToast(getActivity(),"你当前登录的是艺术家身份\n请到艺术家界面下发布您的作品");
            }else if(identity.equals(Constant.ID_EXHIBITION)){
                ToastUtil.showToast(getActivity(),"你当前登录的是画展身份\n请到画展界面下发布您的画展信息");
            }else if(identity.equals(Constant.ID_GALLERY)){
                // Both conditions are needed: isMember 2 with reDays 0 still goes to VIP
                // registration, and only a member with days left triggers the server's
                // upload-count check.
                if(isMember == 2&&reDays!=0){
                    RequestHTTPGetCount();
                }else {
                    Intent vipRegisterIntent = new Intent(getActivity(), VipRegisterActivity.class);
                    startActivity(vipRegisterIntent);
                }
            }else if(identity.equals(Constant.ID_AUCTION)){
                ToastUtil.showToast(getActivity(),"你当前登录的是拍卖身份\n请到拍卖界面下发布您的拍卖信息");
            }
        }
    }

    /**
     * @description 请求画廊列表
     */
    private void requestHTTPGetGalleryList(String address) {
        final Context context = getActivity();// 回应到达时本页可能已离开
        String url = "https://api.example/OneArt/getGaByCondition";
        // On either outcome the dialog is dismissed and the refresh animation ends; a failure also
        // shows a connection-error toast.
        StringRequest request= new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                doRequestGalleryListData(response);
                lvGallery.onRefreshFinish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lvGallery.onRefreshFinish();
                loadingDialog.dismiss();
                ToastUtil.showToast(context,Constant.ERROR_CONNECT_TO_SERVER);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                // gaAddress is the method argument captured when the request was built, while page
                // is read from the field when the body is built.
                params.put("gaAddress",address);
                params.put("page", String.valueOf(pageIndex));
                params.put("size",String.valueOf(Constant.PAGE_SIZE));
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * @description 处理画廊列表数据
     */
    private void doRequestGalleryListData(String response) {
        // Any exception, such as a non-numeric status, is caught and printed, leaving the list and
        // views unchanged.
        try{
            int status= Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
            if(status==Constant.REQUEST_SUCCESS_CODE){
                String data= JsonUtil.getJsonValueByKey(response,"data");
                String gaListStr = JsonUtil.getJsonValueByKey(data,"gaList");
                List<GalleryModel> galleryList = JsonUtil.parseGalleryList(gaListStr);
                // A first-page reply replaces the list and re-arms the one-time short-page
                // advance.
                if(pageIndex==Constant.START_INDEX){
                    mGalleryLsit.clear();
                    isFirstLack = true;
                }
                // An empty first page shows the no-data panel in place of the list; on a later
                // page it only shows the all-loaded toast and keeps pageIndex.
                if(galleryList.size()==0){
                    if(pageIndex==Constant.START_INDEX){
                        llNodata.setVisibility(View.VISIBLE);
                        lvGallery.setVisibility(View.GONE);
                        tvNodata.setText("暂无画廊数据...");
                    }else {
                        ToastUtil.showToast(getActivity(),"已加载全部数据");
                    }
                }else {
                    llNodata.setVisibility(View.GONE);
                    lvGallery.setVisibility(View.VISIBLE);
                    // Example with PAGE_SIZE 10: 10 items advance pageIndex; 7 items advance it
                    // once and clear isFirstLack; a further short reply for that page leaves
                    // pageIndex equal to lastIndex, so its items are dropped and the all-loaded
                    // toast shows.
                    lastIndex = pageIndex;
                    if(galleryList.size()==Constant.PAGE_SIZE){
                        pageIndex++;
                    }else {
                        if(isFirstLack){
                            pageIndex++;
                            isFirstLack = false;
                        }
                    }
                    if(lastIndex!=pageIndex){
                        for(GalleryModel gModel:galleryList){
                            mGalleryLsit.add(gModel);
                        }
                    }else {
                        ToastUtil.showToast(getActivity(),"已加载全部数据");
                    }
                }
                // One adapter per resume; afterwards notifying is enough because it holds
                // mGalleryLsit.
                if(adapter==null){
                    adapter= new GalleryAdapter(getActivity(), mGalleryLsit,parentView);
                    lvGallery.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }else{
                // Every non-success status only shows the server's message text.
                String msg = JsonUtil.getJsonValueByKey(response,"message");
                ToastUtil.showToast(getActivity(),msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @description 请求HTTP广告数据
     */
    private void RequestHTTPAD(){
        final Context context = getActivity();// 回应到达时本页可能已离开
        String url = "https://api.example/OneArt/queryAD";
        // On success this only writes preferences and changes nothing on screen; a failure shows a
        // connection-error toast.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    int status= Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                    if(status==Constant.REQUEST_SUCCESS_CODE){
                        String data= JsonUtil.getJsonValueByKey(response,"data");
                        String adImage= JsonUtil.getJsonValueByKey(data,"imageURL");
                        String webUrl= JsonUtil.getJsonValueByKey(data,"sellerURL");

                        // Image name and link are stored from the same reply, so a later tap opens
                        // the link that came with that image.
                        SPUtil.put(context, Constant.SP_GALLERY_AD_IMAGE, adImage);
                        SPUtil.put(context, Constant.SP_GALLERY_AD_WEBURL, webUrl);
                    }else{
                        String msg = JsonUtil.getJsonValueByKey(response,"message");
                        ToastUtil.showToast(context,msg);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context,Constant.ERROR_CONNECT_TO_SERVER);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params= new HashMap<>();
                // Asks only for the advertisement of the gallery category.
                params.put("fileType","画廊");
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * @description 检查上传次数，通过后进入画廊上传界面
     */
    private void RequestHTTPGetCount() {
        final Context context = getActivity();// 回应到达时本页可能已离开
        String url = "https://api.example/OneArt/checkUploadCount";
        // Success opens the upload screen, a token error goes to ErrorToken.doLogoutEvent, and any
        // other status shows the server's message; the dialog is dismissed on both paths.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadingDialog.dismiss();
                    System.out.println("response=" + response);
                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));

                    if (status == Constant.REQUEST_SUCCESS_CODE) {
                        Intent intent = new Intent(context, GalleryUploadActivity.class);
                        startActivity(intent);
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
                loadingDialog.dismiss();
                ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // User id and token default to 0 and an empty string when not stored; type is sent
                // as the string 1.
                params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
                params.put("type", String.valueOf(1));
                params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };
        RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * @description 点击广告事件
     */
    private View.OnClickListener advertiseOpenWebListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The link is read from preferences at each tap rather than when the banner was set
            // up.
            String webUrl = SPUtil.get(getActivity(), Constant.SP_GALLERY_AD_WEBURL, "").toString();
            // When StringUtil.isNull reports the link empty, the tap does nothing; otherwise an
            // ACTION_VIEW intent lets the system choose the app that opens it.
            if(!StringUtil.isNull(webUrl)){
                Intent intent = new Intent();
                intent.setData(Uri.parse(webUrl));
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent); //启动浏览器
            }
        }
    };
}
