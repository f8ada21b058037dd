/*
 * Shows a paged, pull-to-refresh list of exhibitions fetched by POST from the server, filtered by
 * a city and a month that the user picks from drop-down popups or types in, with an advertisement
 * image above the list. onCreateView builds the widgets and filter lists. Each onResume, search,
 * pull-down or load-more sends requestHTTPGetExthibitionList, whose response goes through
 * doRequestExhibitionListData. That method merges the page into mExhibitionList and then creates
 * or notifies the adapter. The fields pageIndex, lastIndex, isFirstLack, address and date are
 * shared across these calls and decide which page and filters the next request sends. The upload
 * link checks the login token, identity and membership saved in shared preferences, then asks the
 * server for permission before opening the upload screen.
 */
package com.zalrinex.firstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.AboutActivity;
import com.zalrinex.firstart.activity.ExhibitionUploadActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.VipRegisterActivity;
import com.zalrinex.firstart.adapter.ExhibitionAdapter;
import com.zalrinex.firstart.model.ExhibitionModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.OnRefreshListener;
import com.zalrinex.firstart.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick serves every button and text link, dispatching on the clicked view's id; the list,
 * ad image and popup rows use their own listeners.
 */
public class ExhibitionFragment extends Fragment implements OnClickListener {

	// 布局引用
	private View parentView;// 父布局

	private RefreshListView lvExhibition;// 展览列表
	// 适配器
	private ExhibitionAdapter adapter;// 展览列表适配器
	
	private Button btnCity;// 城市选取
	private EditText etCity;// 城市输入
	private Button btnDate;// 时间选取
	private Button btnSearch;// 搜索

	private TextView tvRegister;// 注册
	private TextView tvMe;// 我的
	private TextView tvAbout;// 关于
	
	private LinearLayout llNodata;// 无数据布局
	private TextView tvNodata;// 无数据提示
	
	private LinearLayout llAdvertise;// 广告页
	private ImageView ivAdvertise;
	
	private LoadingDialog loadingDialog;// 正在加载的对话框
	
	/**
	 * Holds the page number of the last response that had data; comparing it with pageIndex after
	 * advancing decides whether that response's items are appended.
	 */
	private int lastIndex = 0;// 上次请求的分页页码
	/**
	 * Lets a short page (fewer than PAGE_SIZE items) advance pageIndex only once per first-page
	 * load; it is reset to true whenever a first-page response arrives.
	 */
	private boolean isFirstLack = true;// 是否首次出现数据不足一页
	/**
	 * Sent as the "page" parameter; it is reset to START_INDEX by onResume, search and pull-down,
	 * and advanced only inside doRequestExhibitionListData.
	 */
	private int pageIndex = Constant.START_INDEX;// 分页请求的页码
	
	private List<ExhibitionModel> mExhibitionList;// 展览数据集合
	
	private List<String> cityList;// 城市集合
	private List<String> dateList;// 时间集合
	
	private PopupWindow popupCity;// 城市弹窗
	private PopupWindow popupDate;// 时间弹窗

	/**
	 * Empty means no city filter; only doSearchEvent changes it, and refresh and load-more reuse
	 * the last searched value.
	 */
	private String address = "";// 请求的地址，默认为空
	/**
	 * Empty means no date filter; otherwise it holds a popup entry such as "<year>.3", sent as
	 * beginDate.
	 */
	private String date = "";// 请求的时间，默认为空

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frgmnt_exhibition, null);
		initWidget(parentView);// 初始化控件
		// Fills the popup lists; they are read only when a popup opens, so running after
		// initWidget is enough.
		setCityAndDate();// 设置城市和时间

		return parentView;
	}

	private void initWidget(View parentView) {
		mExhibitionList = new ArrayList<ExhibitionModel>();
		loadingDialog = new LoadingDialog(getActivity());
		
        // 广告页控件
		ivAdvertise = (ImageView) parentView.findViewById(R.id.iv_advertise);
		
		lvExhibition = (RefreshListView) parentView.findViewById(R.id.lv_exhibition);// 获取展览列表

		tvRegister = (TextView) parentView.findViewById(R.id.tv_register);// 注册上传
		tvRegister.setText("注册.上传展览信息");
		
		llNodata = (LinearLayout) parentView.findViewById(R.id.ll_nodata);
		tvNodata = (TextView) parentView.findViewById(R.id.tv_nodata);

		tvMe = (TextView) this.parentView.findViewById(R.id.tv_me);// 我的
		tvAbout = (TextView) this.parentView.findViewById(R.id.tv_about);// 关于
		
		btnCity = (Button) parentView.findViewById(R.id.btn_exhibition_city);
		etCity = (EditText) parentView.findViewById(R.id.et_exhibition_city);
		
		btnDate = (Button) parentView.findViewById(R.id.btn_exhibition_time);
		btnSearch = (Button) parentView.findViewById(R.id.btn_search);

		btnCity.setOnClickListener(this);
		btnDate.setOnClickListener(this);

		tvRegister.setOnClickListener(this);
		tvMe.setOnClickListener(this);
		tvAbout.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		
		llAdvertise = (LinearLayout) parentView.findViewById(R.id.ll_advertise);

		lvExhibition.setOnRefreshListener(new OnRefreshListener() {

			/**
			 * 下拉刷新
			 */
			@Override
			public void onRefresh() {
				// Resetting to the first page makes the response clear mExhibitionList and replace
				// it, instead of appending.
				pageIndex = Constant.START_INDEX;
				requestHTTPGetExthibitionList(address,date);// 往服务器端请求数据
			}

			/**
			 * 上拉加载更多
			 */
			@Override
			public void onLoadMoring() {
				// pageIndex is left as the previous response advanced it, so this asks for the
				// following page.
				requestHTTPGetExthibitionList(address,date);// 向服务器端请求数据
			}
		});

		lvExhibition.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 当广告页可见时，让它隐藏
				if(llAdvertise.getVisibility() == View.VISIBLE) {
					llAdvertise.setVisibility(View.GONE);
				}
				if (adapter != null) {// 重新加载期间列表仍是旧条目
					// The adapter's index is one less than the ListView position, so list position
					// 1 maps to the adapter's first entry.
					adapter.changeImageVisable(view, (position-1));// 调用adapter中切换条目图片显示的方法
				}
			}
		});
		
		// 广告请求
		RequestHTTPAD();
		
		// RequestHTTPAD above is asynchronous, so this read sees the URL stored by an earlier ad
		// response; with nothing stored yet the ad stays hidden until a later view creation.
		String imageUrl = SPUtil.get(getActivity(), Constant.SP_EXHIBITION_AD_IMAGE, "").toString();
		if(StringUtil.isNull(imageUrl)) {
			llAdvertise.setVisibility(View.GONE);
		}else {
			llAdvertise.setVisibility(View.VISIBLE);
			// The stored value is a file name that is appended to the ad upload path.
			Glide.with(getActivity()).load("http://firstart.example/OneArt/adUpload/" + imageUrl).into(ivAdvertise);
			ivAdvertise.setOnClickListener(advertiseOpenWebListener);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Clearing the adapter makes the next response build a new one and set it on the list;
		// this runs on every resume, such as returning from another screen, using the current
		// filters.
		adapter = null;// 适配器赋初始值
		pageIndex = Constant.START_INDEX;// 设置请求页码
		
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		
		requestHTTPGetExthibitionList(address,date);
	}
	
	private void setCityAndDate() {
		cityList = new ArrayList<>();
		dateList = new ArrayList<>();
		// Entry 0 is not a city: choosing it in popupCity swaps the button for the text field so
		// the user can type a city.
		cityList.add("自填写");
		cityList.add("北京");
		cityList.add("上海");
		cityList.add("广州");
		cityList.add("深圳");
		cityList.add("武汉");
		cityList.add("成都");
		cityList.add("香港");
		cityList.add("杭州");
		cityList.add("厦门");
		cityList.add("福州");
		cityList.add("大连");
		
		// The date list is "不限" plus twelve entries for the current year, from "<year>.1" to
		// "<year>.12", so 13 entries in all.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		dateList.add("不限");
		for(int i=1; i<13; i++) {
			dateList.add(year + "." + i);
		}
	}

	/*
	 * 按钮点击事件
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:// 注册上传
			doRegisterUploadEvent();
			break;
		case R.id.tv_me:// 我的
			doMeEvent();
			break;
		case R.id.tv_about:// 关于
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_search:// 搜索
			doSearchEvent();
			break;
		case R.id.btn_exhibition_city:// 城市选取
			popupCity(v);
			break;
		case R.id.btn_exhibition_time:// 时间选取
			popupDate(v);
			break;
		default:
			break;
		}
	}
	
	private void doMeEvent() {
		String token = SPUtil.get(getActivity(), Constant.SP_TOKEN, "").toString();
		// An empty stored token is treated as not logged in.
		if (token.equals("")) {// 如果没有登录，则自动跳到 登录界面
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
		} else {
			// 登录后就跳转到我的界面
			Intent meItent = new Intent(getActivity(), MeActivity.class);
			startActivity(meItent);
		}
	}

	/**
	 * 点击事件：注册上传展览，判断身份：
	 * 1、画展身份的会员可上传展览，非会员跳转到会员注册
	 * 2、艺术家、画廊、拍卖身份给出提示
	 */
	private void doRegisterUploadEvent() {
		String token = SPUtil.get(getActivity(), Constant.SP_TOKEN, "").toString();
		if (token.equals("")) {// 如果没有登录，则自动跳到 登录界面
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
		} else {
			// 登录后就跳转到 上传的展览界面
			int isMember = Integer.parseInt(SPUtil.get(getActivity(), Constant.SP_ISMENBER, 1).toString());// 会员的判断：2为会员
			int reDays = Integer.parseInt(SPUtil.get(getActivity(), Constant.SP_REDAYS, 0).toString());// 剩余天数：不为0才能上传展览
			String identity = SPUtil.get(getActivity(), Constant.SP_IDENTITY, "").toString();// 获取登录时的用户身份
			// Only four identities are handled; any other identity value, including empty, makes
			// the click do nothing.
			if (identity.equals(Constant.ID_ARTIST)) {
				ToastUtil.showToast(getActivity(), "你当前登录的是艺术家身份\n请到艺术家界面下发布您的作品");
			} else if (identity.equals(Constant.ID_EXHIBITION)) {
				// 当是会员并且剩余天数不为0才可以上传
				if (isMember == 2 && reDays != 0) {
					// The upload screen opens only after the server confirms in
					// RequestHTTPGetCount's response.
					RequestHTTPGetCount();// 先查询上传次数
				} else {
					Intent vipRegisterIntent = new Intent(getActivity(), VipRegisterActivity.class);
					startActivity(vipRegisterIntent);
				}
			} else if (identity.equals(Constant.ID_GALLERY)) {
				ToastUtil.showToast(getActivity(), "你当前登录的是画廊身份\n请到画廊界面下发布您的画廊信息");
			} else if (identity.equals(Constant.ID_AUCTION)) {
				ToastUtil.showToast(getActivity(), "你当前登录的是拍卖身份\n请到拍卖界面下发布您的拍卖信息");
			}
		}
	}
	
	/**
	 * 按钮点击事件：搜索
	 */
	private void doSearchEvent() {
		// The text field is hidden again. If "自填写" was chosen, the button text is empty: typed
		// text then becomes the red button label, or, when nothing was typed, the grey placeholder
		// "城市名称" returns. If a listed city was chosen, neither branch runs.
		btnCity.setVisibility(View.VISIBLE);
		etCity.setVisibility(View.GONE);
		
		if(etCity.getText().toString().equals("") && btnCity.getText().toString().equals("")) {
			btnCity.setTextColor(this.getResources().getColor(R.color.txt_gray));
			btnCity.setText("城市名称");
		}else if(btnCity.getText().toString().equals("")) {
			btnCity.setTextColor(this.getResources().getColor(R.color.txt_red));
			btnCity.setText(etCity.getText().toString());
		}
	
		// The placeholder text stands for no city filter, so it maps to an empty address.
		if(btnCity.getText().toString().equals("城市名称")) {
			address = "";
		}else {
			address = btnCity.getText().toString();
		}
		
		// "展览时间" and the popup's "不限" both mean no date filter; any other label is sent as it is.
		if(btnDate.getText().toString().equals("展览时间") || btnDate.getText().toString().equals("不限")) {
			date = "";
		}else {
			date = btnDate.getText().toString();
		}
		
		loadingDialog.setTitle("正在搜索相关画展信息...");
		loadingDialog.show();
		
		// Starting from the first page makes the response replace the current list with the search
		// results.
		pageIndex = Constant.START_INDEX;
		requestHTTPGetExthibitionList(address,date);
	}

	/**
	 * 城市弹窗
	 * @param view 弹窗的锚点
	 */
	private void popupCity(View view) {
		// 配置弹出的菜单
		View cityDateView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_city_date, null);
		// A new popup is built on every click. Being focusable, with a background drawable set,
		// lets a touch outside it dismiss it.
		popupCity = new PopupWindow(cityDateView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		popupCity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 点击其他地方消失
		popupCity.setFocusable(true);
		popupCity.setOutsideTouchable(true);
		// 菜单弹出的位置
		popupCity.showAsDropDown(view);

		ListView lvCityDate = (ListView) cityDateView.findViewById(R.id.lv_city_and_date);// 菜单列表

		// 绑定适配器
		lvCityDate.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.arrayadapter_cityanddate_item, R.id.tv_style, cityList));
		
		lvCityDate.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * 列表点击事件：
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选取筛选标准后，菜单消失
				if(position == 0) {
					// Clearing the button text is what tells doSearchEvent to take the city from
					// the text field instead.
					btnCity.setVisibility(View.GONE);
					etCity.setVisibility(View.VISIBLE);
					btnCity.setText("");
					popupCity.dismiss();
				}else {
					btnCity.setTextColor(getResources().getColor(R.color.txt_red));
					// Indexes cityList directly, since the popup adapter shows that same list in
					// the same order.
					btnCity.setText(cityList.get(position));
					popupCity.dismiss();
				}
			}
		});
	}
	
	/**
	 * 时间弹窗
	 * @param view 弹窗的锚点
	 */
	private void popupDate(View view) {
		// 配置弹出的菜单
		View cityDateView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_city_date, null);
		popupDate = new PopupWindow(cityDateView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		popupDate.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 点击其他地方消失
		popupDate.setFocusable(true);
		popupDate.setOutsideTouchable(true);
		// 菜单弹出的位置
		popupDate.showAsDropDown(view);

		ListView lvCityDate = (ListView) cityDateView.findViewById(R.id.lv_city_and_date);// 菜单列表

		// 绑定适配器
		lvCityDate.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.arrayadapter_cityanddate_item, R.id.tv_style, dateList));
		
		lvCityDate.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * 列表点击事件：
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				btnDate.setTextColor(getResources().getColor(R.color.txt_red));
				btnDate.setText(dateList.get(position));
				popupDate.dismiss();
			}
		});
	}

	
	/**
	 * 按条件搜索画展信息
	 * @param address 要请求的地址，空时默认请求全部
	 * @param beginDate 要请求的展览时间，空时默认的请求全部
	 */
	private void requestHTTPGetExthibitionList(final String address, final String beginDate) {
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://firstart.example/OneArt/getExByCondition";
		
		// The filters are sent as form parameters of a POST; both callbacks dismiss the loading
		// dialog and end the list's refresh state.
		StringRequest request = new StringRequest(Method.POST, url, 
				new Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();// 关闭加载的对话框
				doRequestExhibitionListData(response);// 解析返回数据

				lvExhibition.onRefreshFinish();// 刷新结束
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				lvExhibition.onRefreshFinish();// 刷新结束
				loadingDialog.dismiss();// 关闭加载的对话框
				// 系统异常
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}) {
			/**
			 * 请求参数
			 * @throws AuthFailureError
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// pageIndex is read from the field when Volley asks for the parameters, not
				// captured when this method is called.
				Map<String, String> params = new HashMap<String, String>();
				params.put("exAddress", address);
				params.put("beginDate",beginDate);
				params.put("page", String.valueOf(pageIndex));
				params.put("size", String.valueOf(Constant.PAGE_SIZE));
				return params;
			}
		};
		
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
	

	/**
	 * 解析返回的画展信息数据
	 * @param response 需要解析的数据
	 */
	private void doRequestExhibitionListData(String response) {
		try {
			// A missing or non-numeric status throws and is swallowed by the catch below, leaving
			// the list as it was.
			int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
			if (status == Constant.REQUEST_SUCCESS_CODE) {// 请求返回成功后，解析画展数据
				// 从data中开始取值
				String data = JsonUtil.getJsonValueByKey(response, "data");
				List<ExhibitionModel> extList = new ArrayList<ExhibitionModel>();// 画展信息集合

				// 获取画展列表数据
				String exListStr = JsonUtil.getJsonValueByKey(data, "exList");
				extList = JsonUtil.parseExhibitionList(exListStr);
				
				// 当为第一页时集合数据先清空，再添加
				if (pageIndex == Constant.START_INDEX) {
					// mExhibitionList is the same instance the adapter holds, so clearing and
					// adding here take effect on the next notify.
					mExhibitionList.clear();
					isFirstLack = true;// 控制数据缺失时重复请求"获取更多"的情况
				}

				if (extList.size() == 0) {// 如果没有数据
					// On the first page an empty result swaps the list for the no-data layout. On
					// later pages pageIndex stays put, so another load-more asks for the same page
					// again.
					if (pageIndex == Constant.START_INDEX) {// 第一页就无数据的情况
						llNodata.setVisibility(View.VISIBLE);// 显示无数据布局
						lvExhibition.setVisibility(View.GONE);// 隐藏下拉刷新控件
						tvNodata.setText("暂无画展数据...");
					} else {// 不是第一页就无数据的情况
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				} else {// 有数据的情况
					llNodata.setVisibility(View.GONE);// 隐藏无数据布局
					lvExhibition.setVisibility(View.VISIBLE);// 显示下拉刷新控件
					
					// With START_INDEX s and PAGE_SIZE N: a full page at s moves pageIndex to s+1
					// and is appended. A 3-item page at s+1 moves it to s+2, is appended, and
					// clears isFirstLack. A 3-item page at s+2 leaves pageIndex at s+2, equal to
					// lastIndex, so it is not appended and the all-loaded toast shows.
					lastIndex = pageIndex;// 获取本次的分页页码
					if (extList.size() == Constant.PAGE_SIZE) {// 一共七条数据，为了正常分页+1
						pageIndex++;// 下次请求页码+1
					} else {// 数据不足一页
						if (isFirstLack) {// 以前无数据缺失过
							pageIndex++;// 下次请求页码+1
							isFirstLack = false;
						}
					}

					if (lastIndex != pageIndex) {// 页码不一样时
						for (ExhibitionModel extModel : extList) {
							mExhibitionList.add(extModel);// 添加到集合里面
						}
					} else {
						ToastUtil.showToast(getActivity(), "已加载全部数据");
					}
				}

				// 判断适配器是否为空
				if (adapter == null) {
					adapter = new ExhibitionAdapter(getActivity(), mExhibitionList, parentView);
					lvExhibition.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();// 刷新数据
				}
			} else {
				// On a non-success status the list, paging fields and adapter are all left
				// unchanged.
				String msg = JsonUtil.getJsonValueByKey(response, "message");
				ToastUtil.showToast(getActivity(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private OnClickListener advertiseOpenWebListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the link saved by the last successful ad response; with no stored link the
			// click does nothing.
			String webUrl = SPUtil.get(getActivity(), Constant.SP_EXHIBITION_AD_WEBURL, "").toString();
			if (!StringUtil.isNull(webUrl)) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(webUrl));// Url 就是你要打开的网址
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent); // 启动浏览器
			}
		}
	};
	
    /**
     * 广告请求
     */
	private void RequestHTTPAD() {
		// Only saves the ad image name and link to preferences; the view is not updated here, and
		// the saved values are shown the next time initWidget runs.
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://firstart.example/OneArt/queryAD";
		StringRequest request = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// 获取返回值的状态码
					int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
					if (status == Constant.REQUEST_SUCCESS_CODE) {
						// 从data中开始取值
						String data = JsonUtil.getJsonValueByKey(response, "data");
						String adImage = JsonUtil.getJsonValueByKey(data, "imageURL");
						String webUrl = JsonUtil.getJsonValueByKey(data, "sellerURL");
						// Both values are overwritten on every successful ad response, even when
						// the server sends different values from before.
						SPUtil.put(context, Constant.SP_EXHIBITION_AD_IMAGE, adImage);// 保存广告图片的URL
						SPUtil.put(context, Constant.SP_EXHIBITION_AD_WEBURL, webUrl);
					} else {
						String msg = JsonUtil.getJsonValueByKey(response, "message");
						ToastUtil.showToast(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 系统异常
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Selects the exhibition ad among the server's ad types.
				params.put("fileType", "画展");
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}

	/**
	 * 请求服务器端查询当前用户是否可以添加信息
	 */
	private void RequestHTTPGetCount() {
		// Called only for a logged-in exhibition member with days left; the server decides whether
		// another upload is allowed.
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://firstart.example/OneArt/checkUploadCount";// 请求的地址
		StringRequest request = new StringRequest(Method.POST, url, new Listener<String>() {

			/**
			 * 请求成功的回调
			 */
			@Override
			public void onResponse(String response) {
				try {
					// Dismissed before parsing, so a malformed response cannot leave the dialog
					// showing.
					loadingDialog.dismiss();// 关闭加载进度条框
					
					// 获取返回值的状态码
					int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
					if (status == Constant.REQUEST_SUCCESS_CODE) {
						Intent intent = new Intent(context, ExhibitionUploadActivity.class);
						startActivity(intent);
					} else if(status == Constant.REQUEST_ERROR_TOKEN){
						ErrorToken.doLogoutEvent(context);
					}else {
						String msg = JsonUtil.getJsonValueByKey(response, "message");
						ToastUtil.showToast(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {

			/**
			 * 请求失败的回调
			 */
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();// 关闭加载进度条框
				ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
			}
		}) {
			/**
			 * 请求参数
			 */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// A missing stored user id is sent as "0".
				params.put("userId", SPUtil.get(context, Constant.SP_USER_ID, 0).toString());
				params.put("type", String.valueOf(0));// 0：表示展览
				return params;
			}
		};

		// 将请求添加到请求队列
		RequestQueueSingleton.getInstance(context).addToRequestQueue(request);
	}
}
