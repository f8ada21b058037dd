/*
 * Presents followed exhibitions as a paged list that refills on resume and pull-down and grows on
 * pull-up. Each request sends type 画展 and the current pageIndex to the follow-list endpoint.
 * Replies are parsed into ExhibitionModel items and added to mExhibitionList, which a single
 * FocusExhibitionAdapter reads. pageIndex, isFirstLack and lastIndex are shared between the
 * request parameters and the reply handler and control both the next page and whether rows are
 * kept.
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
import com.zalrinex.firstart.adapter.FocusExhibitionAdapter;
import com.zalrinex.firstart.model.ExhibitionModel;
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
 * 查看关注的画展
 * */
public class FocusExhibitionFragment extends Fragment{
	
	/**
	 * Inflated once; every new adapter receives it as well.
	 */
	private View parentView;
	private RefreshListView lvExhibition;
	
	/**
	 * Page number of the last non-empty reply, checked against pageIndex to see whether paging
	 * advanced.
	 */
	private int lastIndex = 0;
	private boolean isFirstLack = true;//值用于处理+1项
	private int pageIndex = Constant.START_INDEX;//分页做下拉刷新，上拉加载更多

	/**
	 * The adapter reads this list directly, so it is cleared and appended to in place, never
	 * swapped.
	 */
	private List<ExhibitionModel> mExhibitionList;
	private FocusExhibitionAdapter adapter;
	
	private TextView tvNodata;
	private LinearLayout llNodata;
	
	private LoadingDialog loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frgmnt_focus_exhibition, null);
		
		initWidget(parentView);
		
		return parentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Dropping the adapter means the next success builds and attaches a new one, and item
		// clicks are skipped until then.
		adapter = null;
		pageIndex = Constant.START_INDEX;
		
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		
		requestHTTPGetExtList();
	}
	
	/**
	 * Sets up the loading dialog, the no-data views and the list. Pull-down restarts paging at the
	 * start, and pull-up asks for whatever page pageIndex points to.
	 */
	private void initWidget(View view) {
		loadingDialog = new LoadingDialog(getActivity());
		
		llNodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
		tvNodata = (TextView) view.findViewById(R.id.tv_nodata);
		
		mExhibitionList = new ArrayList<ExhibitionModel>();
		lvExhibition = (RefreshListView) view.findViewById(R.id.lv_focus_exhibition);
		lvExhibition.setOnRefreshListener(new OnRefreshListener() {
						
			@Override
			public void onRefresh() {
				pageIndex = Constant.START_INDEX;
				requestHTTPGetExtList();
			}
			
			@Override
			public void onLoadMoring() {
				// pageIndex is not touched here; the last reply already chose the page.
				requestHTTPGetExtList();
			}
		});
		lvExhibition.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter != null) {// 重新加载期间列表仍是旧条目
					adapter.changeImageVisable(view, position-1);
				}
			}
		});
	}
	
	/**
	 * Posts a single page request on the shared queue; success and failure both dismiss the dialog
	 * and stop the refresh indicator.
	 */
	private void requestHTTPGetExtList() {
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://app.example/OneArt/attentionShowList";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Dismissed before parsing, and parse errors are caught inside, so the refresh
				// indicator is always stopped afterwards.
				loadingDialog.dismiss();
				
				doRequestExhibitionListData(response);
				
				//刷新完成取消提示
				lvExhibition.onRefreshFinish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//刷新完成取消提示
				lvExhibition.onRefreshFinish();
				loadingDialog.dismiss();
				
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}){

			// Volley builds the body from this when it sends, so the page is whatever pageIndex
			// holds at that moment; the stored user id and token default to 0 and the empty
			// string.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				params.put("type", "画展");
				params.put("page", String.valueOf(pageIndex));//取第页数据
				params.put("size", String.valueOf(Constant.PAGE_SIZE));//每次取7条数据
				
				return params;
			}
		};
		
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * A success status refreshes the rows and the paging state, the token-error status goes to
	 * ErrorToken.doLogoutEvent, and other statuses toast the returned message. A bad or missing
	 * status and any other parse error are printed and leave the screen unchanged.
	 */
	private void doRequestExhibitionListData(String response) {
		try {
			int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
			if(status == Constant.REQUEST_SUCCESS_CODE){
				String data = JsonUtil.getJsonValueByKey(response, "data");
				
				List<ExhibitionModel> extList = new ArrayList<ExhibitionModel>();
				String attentionList = JsonUtil.getJsonValueByKey(data, "attentionList");
				extList = JsonUtil.parseFocusExhibitionList(attentionList);
				
				// A first-page reply drops the old rows and gives back the one short-page advance.
				if(pageIndex == Constant.START_INDEX){
					//下拉刷新
					mExhibitionList.clear();
					isFirstLack = true;
				}
				
				// An empty first page shows the no-data panel; an empty later page only toasts
				// that everything is loaded.
				if(extList.size() == 0){
					if(pageIndex == Constant.START_INDEX){
						llNodata.setVisibility(View.VISIBLE);
						lvExhibition.setVisibility(View.GONE);
						tvNodata.setText("暂无关注画展数据...");
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}else{
					llNodata.setVisibility(View.GONE);
					lvExhibition.setVisibility(View.VISIBLE);
					
					lastIndex = pageIndex;
					// Trace with START_INDEX as s: one short page of 2 at s moves pageIndex to s+1
					// and is appended. Pulling up asks for s+1, and a short reply there leaves
					// pageIndex at s+1, so its rows are dropped and the all-loaded toast shows.
					if(extList.size() == Constant.PAGE_SIZE){
						pageIndex++;
					}else if(isFirstLack == true){
						pageIndex++;
						isFirstLack = false;
					}
					
					if(lastIndex != pageIndex){
						for (ExhibitionModel extModel : extList) {
							mExhibitionList.add(extModel);
						}
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}
				
				// Runs for each success reply, even an empty one, so the first reply after a
				// resume always attaches a new adapter.
				if(adapter == null){
					adapter = new FocusExhibitionAdapter(getActivity(), mExhibitionList, parentView);
					lvExhibition.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}else if(status == Constant.REQUEST_ERROR_TOKEN){
				ErrorToken.doLogoutEvent(getActivity());
			}else{
				String msg = JsonUtil.getJsonValueByKey(response, "message");
				ToastUtil.showToast(getActivity(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
