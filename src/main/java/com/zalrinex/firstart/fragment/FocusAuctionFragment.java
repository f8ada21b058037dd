/*
 * Lists the auctions the user follows, loading them page by page on resume, on pull-down and on
 * pull-up. Requests ask the shared follow-list endpoint for type 拍卖, with the page number taken
 * from pageIndex when Volley sends them. Replies are parsed into AuctionModel items and merged
 * into mAuctionList, which one FocusAuctionAdapter reads. The request builder and the parser share
 * pageIndex, isFirstLack and lastIndex, which decide the next page and whether a reply's rows are
 * added.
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
import com.zalrinex.firstart.adapter.FocusAuctionAdapter;
import com.zalrinex.firstart.model.AuctionModel;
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
* 查看关注的拍卖
* */
public class FocusAuctionFragment extends Fragment{
	
	/**
	 * Inflated once and passed into each new adapter.
	 */
	private View parentView;
	private RefreshListView lvAuction;
	private FocusAuctionAdapter adapter;
	
	/**
	 * Page the last non-empty reply was fetched for; if pageIndex still equals it after the step,
	 * the reply is treated as already loaded.
	 */
	private int lastIndex = 0;
	private boolean isFirstLack = true;//值用于处理+1项
	private int pageIndex = Constant.START_INDEX;//分页做下拉刷新，上拉加载更多

	/**
	 * Shared by reference with the adapter, so it is only ever cleared or appended to.
	 */
	private List<AuctionModel> mAuctionList;
	
	private TextView tvNodata;
	private LinearLayout llNodata;
	
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frgmnt_focus_auction, null);
		
		initWidget(parentView);
		
		return parentView;
	}

	/**
	 * Builds the dialog, the no-data panel and the list before onResume needs them. Pull-down sets
	 * the page back to the start, while pull-up reuses the page the last reply left in pageIndex.
	 */
	private void initWidget(View parentView) {
		mAuctionList = new ArrayList<AuctionModel>();
		loadingDialog = new LoadingDialog(getActivity());
		
		llNodata = (LinearLayout) parentView.findViewById(R.id.ll_nodata);
		tvNodata = (TextView) parentView.findViewById(R.id.tv_nodata);
		
		lvAuction = (RefreshListView) parentView.findViewById(R.id.lv_focus_auction);
		lvAuction.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageIndex = Constant.START_INDEX;
				requestHTTPGetFocusAuctionList();
			}
			
			@Override
			public void onLoadMoring() {
				requestHTTPGetFocusAuctionList();
			}
		});
		lvAuction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is null from a resume until its first reply, so clicks in that
				// window are ignored.
				if (adapter != null) {// 重新加载期间列表仍是旧条目
					adapter.changeImageVisable(view, position - 1);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A null adapter forces the next success to create and attach a new one, so the list
		// starts again from the first page.
		adapter = null;
		pageIndex = Constant.START_INDEX;
		
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		
		requestHTTPGetFocusAuctionList();
	}

	/**
	 * Queues one POST on the shared queue; the success and error listeners both dismiss the
	 * loading dialog and end the refresh indicator.
	 */
	private void requestHTTPGetFocusAuctionList() {
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://app.example/OneArt/attentionShowList";
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Closed before parsing; since the parser swallows its exceptions, onRefreshFinish
				// is still reached.
				loadingDialog.dismiss();
				
				System.out.println("查找关注拍卖列表的response="+response);
				
				doRequestFocusAuctionListData(response);
				
				//刷新完成取消提示
				lvAuction.onRefreshFinish();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				//刷新完成取消提示
				lvAuction.onRefreshFinish();
				loadingDialog.dismiss();
				
				// The captured context is used here rather than a new getActivity() call.
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}){
			
			// Called when the body is built at send time, so a later change to pageIndex shows up
			// in a request that is still queued; the saved user id and token fall back to 0 and
			// the empty string.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				
				params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				params.put("token", SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				params.put("type", "拍卖");
				params.put("page", String.valueOf(pageIndex));//取第页数据
				params.put("size", String.valueOf(Constant.PAGE_SIZE));//每次取7条数据
				
				return params;
			}
		};
		
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * Success updates rows and paging, the token-error status is passed to
	 * ErrorToken.doLogoutEvent, and any other status toasts the server's message. A status that is
	 * not a number, or any other parse failure, is printed and otherwise ignored.
	 */
	private void doRequestFocusAuctionListData(String response) {
		try {
			int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
			if(status == Constant.REQUEST_SUCCESS_CODE){
				String data = JsonUtil.getJsonValueByKey(response, "data");
				
				List<AuctionModel> auctionList = new ArrayList<AuctionModel>();
				String attentionList = JsonUtil.getJsonValueByKey(data, "attentionList");
				
				auctionList = JsonUtil.parseFocusAuctionList(attentionList);
				
				// Only first-page replies clear the rows and restore the short-page allowance.
				if(pageIndex == Constant.START_INDEX){
					//下拉刷新
					mAuctionList.clear();
					isFirstLack = true;
				}
				
				// Nothing on the first page shows the no-data panel in place of the list; nothing
				// on a later page shows the all-loaded toast.
				if(auctionList.size() == 0){
					if(pageIndex == Constant.START_INDEX){
						llNodata.setVisibility(View.VISIBLE);
						lvAuction.setVisibility(View.GONE);
						tvNodata.setText("暂无关注拍卖数据...");
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}else{
					llNodata.setVisibility(View.GONE);
					lvAuction.setVisibility(View.VISIBLE);
					
					lastIndex = pageIndex;
					// Trace with START_INDEX as s: a full page at s moves pageIndex to s+1, and a
					// 4-item page at s+1 moves it to s+2 and clears isFirstLack. A second short
					// reply keeps pageIndex at s+2, so its rows are not added and the all-loaded
					// toast appears.
					if(auctionList.size() == Constant.PAGE_SIZE){
						pageIndex++;
					}else if(isFirstLack == true){
						pageIndex++;
						isFirstLack = false;
					}
					
					if(lastIndex != pageIndex){
						for (AuctionModel auModel : auctionList) {
							mAuctionList.add(auModel);
						}
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}
				
				// Runs for every success reply, including empty ones, so an adapter always exists
				// after a successful first load.
				if(adapter == null){
					adapter = new FocusAuctionAdapter(getActivity(), mAuctionList, parentView);
					lvAuction.setAdapter(adapter);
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
