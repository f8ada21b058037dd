/*
 * Shows a paged, searchable list of auction listings fetched from a server, along with an optional
 * banner ad and links to the login, profile, about and auction upload screens. Every list load
 * goes through requestHTTPGetAuctionList, and doRequestAuctionListData handles its response. The
 * fields pageIndex, mAuctionList and isFirstLack hold the shared paging state. A caller that wants
 * the list rebuilt from the top first resets pageIndex to START_INDEX. Pull-to-refresh, the search
 * button and a BROAD_ACTION_AUCTION broadcast all trigger such a reload, while load-more keeps the
 * current pageIndex. Stored preferences supply the login token, user identity, membership state
 * and the cached ad image and link.
 */
package com.zalrinex.firstart.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.AboutActivity;
import com.zalrinex.firstart.activity.AuctionUploadActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.VipRegisterActivity;
import com.zalrinex.firstart.adapter.AuctionAdapter;
import com.zalrinex.firstart.model.AuctionModel;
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

public class AuctionFragment extends Fragment implements OnClickListener{
	
	/**
	 * Action the receiver listens for; any broadcast with it makes the fragment drop its adapter
	 * and reload from the first page.
	 */
	public static final String BROAD_ACTION_AUCTION = "com.zalrinex.firstart.auctionfragement.action";
	private View parentView;
	private EditText etCity;
	private Button btnSearch;
	private LinearLayout llNodata,llAdvertise;
	private TextView tvNodata,tvRegister,tvMe,tvAbout;
	private RefreshListView lvAuction;
	/**
	 * Sent as auAddress. It starts empty and only changes when the search button copies the city
	 * field, so refresh and load-more keep the last searched value.
	 */
	private String address = "";
	private AuctionAdapter adapter;
	private List<AuctionModel> mAuctionList;
	/**
	 * Page that produced the latest non-empty response, compared with pageIndex afterwards to tell
	 * whether paging moved forward.
	 */
	private int lastIndex = 0;
	/**
	 * Lets exactly one short page (fewer than PAGE_SIZE items) advance pageIndex after each reset
	 * to the first page.
	 */
	private boolean isFirstLack = true;
	/**
	 * Next page to request; read when Volley asks for the request parameters, not when the request
	 * is created.
	 */
	private int pageIndex = Constant.START_INDEX;
	private LoadingDialog loadingDialog;
	private BroadcastReceiver mBroadcastReceiver; //广播主要用来提交拍品后刷新列表
	
	private ImageView ivAdvertise;

	/**
	 * Inflates the layout, wires widgets and starts the first loads, then registers the receiver;
	 * the view is kept in parentView because the adapter is given it later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgmnt_auction, null);
		this.parentView = view;
		initWidget(view);
		registerAuctionBroadcast();
		return view;
	}

	/**
	 * Creates the empty backing list before any request can answer, since the response handler
	 * clears and fills it; ends by showing the loading dialog and requesting the first page with
	 * an empty address.
	 */
	private void initWidget(View view) {
		mAuctionList = new ArrayList<AuctionModel>();
		loadingDialog = new LoadingDialog(getActivity());
		ivAdvertise = (ImageView) view.findViewById(R.id.iv_advertise);
		llNodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
		tvNodata = (TextView) view.findViewById(R.id.tv_nodata);
		btnSearch = (Button) view.findViewById(R.id.btn_search);
		lvAuction = (RefreshListView) view.findViewById(R.id.lv_auction);
		tvRegister = (TextView) view.findViewById(R.id.tv_register);
		tvRegister.setText("注册.发布拍卖信息");
		etCity = (EditText) view.findViewById(R.id.et_auction_city);
		tvMe = (TextView) view.findViewById(R.id.tv_me);
		tvAbout = (TextView) view.findViewById(R.id.tv_about);
		tvAbout.setText("关于");
		tvRegister.setOnClickListener(this);
		tvMe.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		llAdvertise = (LinearLayout) view.findViewById(R.id.ll_advertise);
		lvAuction.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Refresh restarts at the first page so the response handler clears the old items;
				// load-more leaves pageIndex where the last response moved it.
				pageIndex = Constant.START_INDEX;
				requestHTTPGetAuctionList(address);
			}
			
			@Override
			public void onLoadMoring() {
				requestHTTPGetAuctionList(address);
			}
		});
		lvAuction.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping any row hides the banner for the rest of this view's life; nothing here
				// shows it again.
				if (llAdvertise.getVisibility() == View.VISIBLE) {
					llAdvertise.setVisibility(View.GONE);
				}
				if (adapter != null) {// 重新加载期间列表仍是旧条目
					adapter.changeImageVisable(view, position - 1);
				}
			}
		});
		//设置广告界面
		RequestHTTPAD();
		String imageUrl = SPUtil.get(getActivity(), Constant.SP_AUCTION_AD_IMAGE, "").toString();
		// With nothing stored yet, the banner stays hidden and gets no click listener.
		if (StringUtil.isNull(imageUrl)) {
			llAdvertise.setVisibility(View.GONE);
		} else {
			llAdvertise.setVisibility(View.VISIBLE);
			Glide.with(getActivity()).load("http://api.example/OneArt/adUpload/"
					+ imageUrl).into(ivAdvertise);
			ivAdvertise.setOnClickListener(advertiseOpenWebListener);
		}
		
		pageIndex = Constant.START_INDEX;
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		requestHTTPGetAuctionList(address);
	}
	
	/** 注册拍卖信息提交成功的广播   */
	private void registerAuctionBroadcast() {
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROAD_ACTION_AUCTION);
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_me:
			doMeEvent();
			break;
		case R.id.tv_register:
			doRegisterUploadEvent();
			break;
		case R.id.btn_search:
			// Search takes whatever the city field holds, possibly empty, and restarts paging from
			// the first page.
			address = etCity.getText().toString();
			pageIndex = Constant.START_INDEX;
			loadingDialog.setTitle("正在搜索相关拍卖信息...");
			loadingDialog.show();
			requestHTTPGetAuctionList(address);
			break;
		case R.id.tv_about:
			Intent intent = new Intent(getActivity(),AboutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void doMeEvent() {
		// An empty stored token means no login, so the login screen opens instead of the profile.
		if (SPUtil.get(getActivity(), Constant.SP_TOKEN, "").toString().equals("")) {
			Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
			startActivity(loginIntent);
		}else{
			Intent meItent = new Intent(getActivity(),MeActivity.class);
			startActivity(meItent);
		}
	}
	private void doRegisterUploadEvent() {
		if (SPUtil.get(getActivity(), Constant.SP_TOKEN, "").toString().equals("")) {
			Intent loginIntent = new Intent(getActivity(),LoginActivity.class);
			startActivity(loginIntent);
		}else{
			// Defaults are 1 and 0, so a user with no stored membership data fails the member
			// check below.
			int isMember = Integer.parseInt(SPUtil.get(getActivity(), Constant.SP_ISMENBER, 1).toString());
			int reDays = Integer.parseInt(SPUtil.get(getActivity(), Constant.SP_REDAYS, 0).toString());
			String identity = SPUtil.get(getActivity(), Constant.SP_IDENTITY, "").toString();
			// Only the auction identity may go on; artist, exhibition and gallery identities get a
			// toast pointing to their own screens, and any other identity does nothing.
			if (identity.equals(Constant.ID_ARTIST)) {
				ToastUtil.showToast(getActivity(), "你当前登录的是艺术家身份\n请到艺术家界面下发布您的作品");
			}else if (identity.equals(Constant.ID_EXHIBITION)) {
				ToastUtil.showToast(getActivity(), "你当前登录的是画展身份\n请到画展界面下发布您的画展信息");
			}else if (identity.equals(Constant.ID_GALLERY)) {
				ToastUtil.showToast(getActivity(), "你当前登录的是画廊身份\n请到画廊界面下发布您的画廊信息");
			}else if (identity.equals(Constant.ID_AUCTION)) {
				// The upload screen is only reached through the server count check when isMember
				// is 2 and the remaining days are non-zero; otherwise VIP registration opens.
				if (isMember == 2 && reDays != 0) {
					RequestHTTPGetCount();
				}else{
					Intent vipRegisterIntent = new Intent(getActivity(), VipRegisterActivity.class);
					startActivity(vipRegisterIntent);
				}
			}
		}
	}
	
	private void requestHTTPGetAuctionList(final String address) {
		final Context context = getActivity();// 回应到达时本页可能已离开
		System.out.println("exaddress=" + address);
		String url = "https://api.example/OneArt/getAuByCondition";  //查询拍卖
		// Both outcomes dismiss the dialog and end the refresh or load-more animation, so the list
		// never stays stuck refreshing.
		StringRequest request = new StringRequest(StringRequest.Method.POST,url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				System.out.println("查找拍卖列表的response=" + response);
				doRequestAuctionListData(response);
				lvAuction.onRefreshFinish();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				lvAuction.onRefreshFinish();
				loadingDialog.dismiss();
				ToastUtil.showToast(context,Constant.ERROR_CONNECT_TO_SERVER);
			}
		}){

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("auAddress", address);
				params.put("page", String.valueOf(pageIndex));
				params.put("size", String.valueOf(Constant.PAGE_SIZE));
				return params;
			}
	    	
	    	
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	private void doRequestAuctionListData(String response) {
		try {
			// A missing or non-numeric status throws and is swallowed by the catch below, leaving
			// the list and views unchanged.
			if (Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status")) == Constant.REQUEST_SUCCESS_CODE) {
				String data = JsonUtil.getJsonValueByKey(response, "data");
				List<AuctionModel> auctionList = new ArrayList<AuctionModel>();
				String auListStr = JsonUtil.getJsonValueByKey(data, "auList");
				auctionList = JsonUtil.parseAuctionList(auListStr);
				// Clearing happens when the answer arrives rather than when the reload starts, so
				// the old rows stay visible until then.
				if (pageIndex == Constant.START_INDEX) {
					mAuctionList.clear();
					isFirstLack = true;
				}
				// An empty first page swaps the list for the no-data view; an empty later page
				// only reports that everything is loaded and keeps pageIndex.
				if (auctionList.size() == 0) {
					if (pageIndex == Constant.START_INDEX) {
						llNodata.setVisibility(View.VISIBLE);  //显示无数据布局
						lvAuction.setVisibility(View.GONE);
						tvNodata.setText("暂无拍卖数据...");
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}else{
					llNodata.setVisibility(View.GONE);
					lvAuction.setVisibility(View.VISIBLE);
					// Trace with PAGE_SIZE 10 and START_INDEX s: a full page moves pageIndex to
					// s+1 and is appended. A following 4-item page moves it to s+2, clears
					// isFirstLack and is appended. If page s+2 returns a short non-empty page,
					// pageIndex stays s+2 and equals lastIndex, so those items are dropped with a
					// toast.
					lastIndex = pageIndex;
					if (auctionList.size() == Constant.PAGE_SIZE) {
						pageIndex++;
					}else{
						if (isFirstLack) {
							pageIndex++;
							isFirstLack = false;
						}
					}
					if (lastIndex != pageIndex) {
						for (AuctionModel auModel : auctionList) {
							mAuctionList.add(auModel);
						}
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}

				// A null adapter, on the first load or after the broadcast cleared it, gets a new
				// adapter bound to the same mAuctionList; otherwise the existing one is just
				// notified.
				if (adapter == null) {
					adapter = new AuctionAdapter(getActivity(),mAuctionList,parentView);
					lvAuction.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
			}else{
				String msg = JsonUtil.getJsonValueByKey(response, "message");
				ToastUtil.showToast(getActivity(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void RequestHTTPAD() {
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://api.example/OneArt/queryAD";
		StringRequest request = new StringRequest(StringRequest.Method.POST,url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// On success the image name and seller link are only saved to preferences; the
					// banner reads them on a later initWidget, and the click listener reads the
					// link when tapped.
					if (Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status")) == Constant.REQUEST_SUCCESS_CODE) {
						String data = JsonUtil.getJsonValueByKey(response, "data");
						String adImage = JsonUtil.getJsonValueByKey(data, "imageURL");
						String webUrl = JsonUtil.getJsonValueByKey(data, "sellerURL");
						SPUtil.put(context, Constant.SP_AUCTION_AD_IMAGE, adImage);
						SPUtil.put(context, Constant.SP_AUCTION_AD_WEBURL, webUrl);
					}else{
						String msg = JsonUtil.getJsonValueByKey(response, "message");
						ToastUtil.showToast(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				ToastUtil.showToast(context,Constant.ERROR_CONNECT_TO_SERVER);
			}
		}){

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileType", "拍卖");
				return params;
			}
	    	
	    	
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	private void RequestHTTPGetCount() { // 检测用户上传的信息条数
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://api.example/OneArt/checkUploadCount";
		StringRequest request = new StringRequest(StringRequest.Method.POST,url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					loadingDialog.dismiss();
					int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
					// Success opens the upload screen; the token-error status logs the user out
					// through ErrorToken; any other status shows the server's message.
					if (status == Constant.REQUEST_SUCCESS_CODE) {
						Intent intent = new Intent(context,AuctionUploadActivity.class);
						startActivity(intent);
					} else if(status == Constant.REQUEST_ERROR_TOKEN){
						ErrorToken.doLogoutEvent(context);
					}else{
						String msg = JsonUtil.getJsonValueByKey(response,"message");
						ToastUtil.showToast(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// With nothing stored, userId falls back to 0 and token to empty; type is fixed at
				// 2 for this check.
				params.put("userId",SPUtil.get(context, Constant.SP_USER_ID,0).toString());
				params.put("type", String.valueOf(2));
				params.put("token",SPUtil.get(context, Constant.SP_TOKEN, "").toString());
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	
	/**
	 * 封装的广播接收器内部类
	 * 
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Clearing the adapter makes the next successful response build a fresh one; resetting
			// pageIndex makes it replace the list, still filtered by the last searched address.
			adapter = null;
			pageIndex = Constant.START_INDEX;
			loadingDialog.setTitle("数据加载中...");
			loadingDialog.show();
			requestHTTPGetAuctionList(address);
		}
		
	}
	private OnClickListener advertiseOpenWebListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The link is read at tap time, so it reflects the latest stored value; an empty link
			// makes the tap do nothing.
			String webUrl = SPUtil.get(getActivity(), Constant.SP_AUCTION_AD_WEBURL, "")
					.toString();
			if (!StringUtil.isNull(webUrl)) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(webUrl));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreateView on the same activity.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
}
