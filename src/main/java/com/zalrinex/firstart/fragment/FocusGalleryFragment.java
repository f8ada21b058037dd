/*
 * Shows the signed-in user's followed galleries as a paged, pull-to-refresh list. onResume and
 * pull-down restart at Constant.START_INDEX, while load-more sends whatever pageIndex the last
 * reply left; all three post the same request. The success handler parses the reply, grows
 * mGalleryLsit and decides whether to advance pageIndex, using lastIndex and isFirstLack to detect
 * when nothing new arrived. The adapter wraps mGalleryLsit itself, so new pages appear by
 * appending to that list and calling notifyDataSetChanged.
 */
package com.zalrinex.firstart.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.adapter.FocusGalleryAdapter;
import com.zalrinex.firstart.model.GalleryModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.OnRefreshListener;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 关注的画廊Fragment
 */
public class FocusGalleryFragment extends Fragment {

    private View parentView;
    private RefreshListView lvGallery;
    private FocusGalleryAdapter adapter;
    private List<GalleryModel> mGalleryLsit;
    private LoadingDialog loadingDialog;
    private LinearLayout llNodata;
    private TextView tvNodata;

    /**
     * Page number of the last non-empty reply; compared with pageIndex afterwards to tell whether
     * that reply advanced paging.
     */
    private int lastIndex= 0;
    /**
     * True until one short page (fewer than PAGE_SIZE items) has been appended since paging last
     * restarted; it lets that short page advance pageIndex once.
     */
    private boolean isFirstLack = true;
    private int pageIndex = Constant.START_INDEX;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgmnt_focus_gallery, null);
        // Kept because the adapter is built later, in the reply handler, and needs this root view.
        parentView = view;
        initWidget(view);
        return view;
    }

    private void initWidget(View view) {
        mGalleryLsit = new ArrayList<>();
        loadingDialog = new LoadingDialog(getActivity());
        llNodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
        tvNodata = (TextView) view.findViewById(R.id.tv_nodata);
        lvGallery = (RefreshListView) view.findViewById(R.id.lv_focus_gallery);
        // Pull-down resets to the first page, so the next successful reply clears the list before
        // filling it.
        lvGallery.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = Constant.START_INDEX;
                requestHTTPGetFocusGalleryList();
            }

            @Override
            public void onLoadMoring() {
                requestHTTPGetFocusGalleryList();
            }
        });

        lvGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is one less than the list position, so position 1 maps to
                // mGalleryLsit item 0.
                adapter.changeImageVisable(view, position - 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no adapter, the next successful reply builds a fresh one around mGalleryLsit and
        // sets it on the list, instead of only notifying.
        adapter= null;
        pageIndex = Constant.START_INDEX;
        loadingDialog.setTitle("数据加载中...");
        loadingDialog.show();
        requestHTTPGetFocusGalleryList();
    }

    /**
     * @description 请求HTTP获取关注的画廊列表
     */
    private void requestHTTPGetFocusGalleryList() {
        final Context context = getActivity();// 回应到达时本页可能已离开
        String url = "https://api.example/OneArt/attentionShowList";
        // Both listeners end the refresh animation and dismiss the dialog; the error path also
        // shows a connection-error toast.
        StringRequest request= new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismiss();
                System.out.println("查找画廊列表的response=" + response);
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
                // User id and token default to 0 and an empty string when not stored; page reads
                // the field when the body is built, so it carries the last reply's advance.
                params.put("userId",SPUtil.get(context,Constant.SP_USER_ID,0).toString());
                params.put("token",SPUtil.get(context,Constant.SP_TOKEN,"").toString());
                params.put("type","画廊");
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
                String attentionList = JsonUtil.getJsonValueByKey(data,"attentionList");
                List<GalleryModel> galleryList = JsonUtil.parseFocusGalleryList(attentionList);
                // A first-page reply replaces the whole list and re-arms the one-time short-page
                // advance.
                if(pageIndex==Constant.START_INDEX){
                    mGalleryLsit.clear();
                    isFirstLack = true;
                }
                // An empty first page swaps the list for the no-data panel; on a later page it
                // only reports that everything is loaded, leaving pageIndex where it was.
                if(galleryList.size()==0){
                    if(pageIndex==Constant.START_INDEX){
                        llNodata.setVisibility(View.VISIBLE);
                        lvGallery.setVisibility(View.GONE);
                        tvNodata.setText("暂无关注画廊数据...");
                    }else {
                        ToastUtil.showToast(getActivity(),"已加载全部数据");
                    }
                }else {
                    llNodata.setVisibility(View.GONE);
                    lvGallery.setVisibility(View.VISIBLE);
                    // Example with PAGE_SIZE 10: 10 items move pageIndex on and are appended; then
                    // 4 items move it on once and clear isFirstLack; another short reply for the
                    // same page leaves pageIndex equal to lastIndex, so it is not appended and the
                    // all-loaded toast shows.
                    lastIndex = pageIndex;
                    if(galleryList.size()== Constant.PAGE_SIZE){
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
                // Built once after each resume; later replies only notify, because the adapter
                // already holds mGalleryLsit.
                if(adapter==null){
                    adapter= new FocusGalleryAdapter(getActivity(), mGalleryLsit,parentView);
                    lvGallery.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }else if(status==Constant.REQUEST_ERROR_TOKEN) {
                ErrorToken.doLogoutEvent(getActivity());
            }else{
                String msg = JsonUtil.getJsonValueByKey(response,"message");
                ToastUtil.showToast(getActivity(),msg);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
