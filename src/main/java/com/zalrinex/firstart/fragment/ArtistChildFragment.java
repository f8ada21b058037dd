/*
 * Shows the artists of a single art type in a pull-to-refresh list, loaded page by page from the
 * getArtByCondition endpoint. The art type comes from the fragment arguments and an optional name
 * filter from the search box. Every load goes through requestHTTPGetArtList, whose reply handler
 * doRequestArtistListData merges results into mAstList and moves pageIndex. A reload starts at
 * Constant.START_INDEX and clears the list when its reply arrives, while load-more asks for
 * whatever page pageIndex holds. The top slot shows either an advertisement image cached in SPUtil
 * or the search bar, and tapping a list item switches it to the search bar.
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
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.adapter.ArtistAdapter;
import com.zalrinex.firstart.model.ArtistModel;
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

public class ArtistChildFragment extends Fragment implements View.OnClickListener {
	private View parentView;
	private RefreshListView lvArtist;
	private ArtistAdapter adapter;
	private List<ArtistModel> mAstList;
	private String mArtType = "";
	private String mArtName = "";

	private LinearLayout llNodata;
	private TextView tvNodata;
	private LoadingDialog loadingDialog;

	private ImageView ivAdvertise;
	private LinearLayout llSearch;
	private EditText etSearchName;
	private Button btnSearch;

	/**
	 * Paging state shared by the request and reply code. pageIndex is the next page to ask for and
	 * lastIndex is the page just handled. isFirstLack allows a single step past a short page until
	 * a reply for START_INDEX resets it.
	 */
	private int lastIndex = 0;
	private boolean isFirstLack = true;
	private int pageIndex = Constant.START_INDEX;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgmnt_child_artist, null);
		this.parentView = view;
		initWidget(view);
		return view;
	}

	private void initWidget(View view) {
		mAstList = new ArrayList<ArtistModel>();
		loadingDialog = new LoadingDialog(getActivity());
		llNodata = (LinearLayout) view.findViewById(R.id.ll_nodata);
		tvNodata = (TextView) view.findViewById(R.id.tv_nodata);
		lvArtist = (RefreshListView) view.findViewById(R.id.lv_artist);
		ivAdvertise = (ImageView) view.findViewById(R.id.iv_advertise);
		llSearch = (LinearLayout) view.findViewById(R.id.ll_artist_search);
		etSearchName = (EditText) view.findViewById(R.id.et_artist_name);
		btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		lvArtist.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh goes back to the first page so that its reply clears mAstList.
				// Load-more keeps pageIndex, which the last reply has already advanced.
				pageIndex = Constant.START_INDEX;
				requestHTTPGetArtList(mArtType, mArtName);
			}

			@Override
			public void onLoadMoring() {
				requestHTTPGetArtList(mArtType, mArtName);
			}
		});
		
		lvArtist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tap on an item swaps the advertisement for the search bar. The adapter is
				// null from onResume until the first reply builds a new one, so taps in that
				// window only change the header.
				hideAdvertiseAndShowSearch();
				if (adapter != null) {// 重新加载期间列表仍是旧条目
					adapter.changeImageVisable(view, position-1);
				}
			}
			
		});
		showAdvertise();
	}

	private void showAdvertise() {
		// The image name is the value cached by ArtistFragment's ad request. If that request has
		// not answered yet, the value from an earlier run is used. An empty value shows the search
		// bar instead.
		String imageUrl = SPUtil.get(getActivity(), Constant.SP_ARTIST_AD_IMAGE, "")
				.toString();
		if (!StringUtil.isNull(imageUrl)) {
			showAdvertiseAndHideSearch();
			Glide.with(getActivity())
					.load("http://api.example/OneArt/adUpload/"
							+ imageUrl).into(ivAdvertise);
			ivAdvertise.setOnClickListener(advertiseOpenWebListener);
		} else {
			hideAdvertiseAndShowSearch();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dropping the adapter makes the next successful reply create and set a fresh
		// ArtistAdapter instead of notifying the old one. Each resume also reloads from the first
		// page with the current name filter, which is kept across resumes.
		adapter = null;
		setData();
	}

	private void setData() {
		// The arguments are set by ArtistFragment when it builds each page, and the art type is
		// sent unchanged as the artType parameter.
		mArtType = getArguments().getString(Constant.ART_STYLE);
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		pageIndex = Constant.START_INDEX;
		requestHTTPGetArtList(mArtType, mArtName);
	}

	private void showAdvertiseAndHideSearch() {
		ivAdvertise.setVisibility(View.VISIBLE);
		llSearch.setVisibility(View.GONE);
	}

	private void hideAdvertiseAndShowSearch() {
		ivAdvertise.setVisibility(View.GONE);
		llSearch.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener advertiseOpenWebListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The target address is read at click time, so a value cached after the image was
			// loaded is still used. An empty value makes the tap do nothing.
			String webUrl = SPUtil.get(getActivity(), Constant.SP_ARTIST_AD_WEBURL, "")
					.toString();
			if (!StringUtil.isNull(webUrl)) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(webUrl));
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent); // 启动浏览器
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			doSearchArtistListEvent();
			break;
		default:
			break;
		}
	}

	private void doSearchArtistListEvent() {
		// An empty box is sent as an empty name. The term is kept in mArtName and reused by
		// refresh, load-more and later resumes.
		mArtName = etSearchName.getText().toString();
		loadingDialog.setTitle("正在搜索相关艺术家...");
		loadingDialog.show();
		pageIndex = Constant.START_INDEX;
		requestHTTPGetArtList(mArtType, mArtName);
	}

	private void requestHTTPGetArtList(final String artType,
			final String artName) {
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://api.example/OneArt/getArtByCondition";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Exceptions raised while handling the reply are caught inside
						// doRequestArtistListData, so onRefreshFinish still runs after a malformed
						// reply.
						loadingDialog.dismiss();
						System.out.println("查找藝術家列表的response=" + response);
						doRequestArtistListData(response);
						lvArtist.onRefreshFinish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request leaves mAstList and pageIndex untouched, so the next
						// load-more asks for the same page again.
						lvArtist.onRefreshFinish();
						loadingDialog.dismiss();
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("artType", artType);
				params.put("artName", artName);
				// artType and artName are the values passed in, but pageIndex is read from the
				// field when Volley builds the request body.
				params.put("page", String.valueOf(pageIndex));
				params.put("size", String.valueOf(Constant.PAGE_SIZE));
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(
				request);
	}

	private void doRequestArtistListData(String response) {
		try {
			int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response,
					"status"));
			if (status == Constant.REQUEST_SUCCESS_CODE) {
				String data = JsonUtil.getJsonValueByKey(response, "data");
				List<ArtistModel> artList = new ArrayList<ArtistModel>();
				String artListStr = JsonUtil.getJsonValueByKey(data, "artList");
				artList = JsonUtil.parseArtistList(artListStr);
				System.out.println("艺术家列表=" + artList.size());
				// A reply for the first page replaces the whole list and resets isFirstLack,
				// whether the load came from resume, refresh or search.
				if (pageIndex == Constant.START_INDEX) {
					mAstList.clear();
					isFirstLack = true;
				}
				// An empty first page hides the list and shows the no-data panel. An empty later
				// page only shows an all-loaded toast and keeps what is already listed.
				if (artList.size() == 0) {
					if (pageIndex == Constant.START_INDEX) {
						llNodata.setVisibility(View.VISIBLE);
						lvArtist.setVisibility(View.GONE);
						tvNodata.setText("暂无该类艺术家数据...");
					} else {
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				} else {
					llNodata.setVisibility(View.GONE);
					lvArtist.setVisibility(View.VISIBLE);
					// Worked example, writing START_INDEX as S: a full page at S is appended and
					// pageIndex becomes S+1. A short page at S+1 is appended once, pageIndex
					// becomes S+2 and isFirstLack turns false. If page S+2 also comes back short
					// but not empty, pageIndex stays at S+2 and equals lastIndex, so those rows
					// are not added and an all-loaded toast shows instead.
					lastIndex = pageIndex;
					if (artList.size() == Constant.PAGE_SIZE) {
						pageIndex += 1;
					} else {
						if (isFirstLack) {
							pageIndex += 1;
							isFirstLack = false;
						}
					}
					if (lastIndex != pageIndex) {
						for (ArtistModel artistModel : artList) {
							mAstList.add(artistModel);
						}
					}else{
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}

				// Reached for every success reply, including empty pages, so a cleared list is
				// redrawn as empty.
				if (adapter == null) {
					adapter = new ArtistAdapter(getActivity(), mAstList, parentView);
					lvArtist.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				// A non-success status shows the server's message and leaves the list and the
				// paging as they were.
				String msg = JsonUtil.getJsonValueByKey(response, "message");
				ToastUtil.showToast(getActivity(), msg);
			}
		} catch (Exception e) {
			// Parsing failures, such as a status that is not a number, are printed and otherwise
			// ignored.
			e.printStackTrace();
		}
	}
}
