/*
 * Hosts the artist section: a swipeable ViewPager with one ArtistChildFragment per art category, a
 * scrolling tab strip kept in step with it, and header buttons for about, profile and
 * register-upload. Each category title is also the art type its child page sends to the server, so
 * setData builds the title list and the page list together before the views that need them. On
 * creation it also fetches the current advertisement and caches its image and link in SPUtil,
 * where the child pages read them. The register-upload and profile buttons go to login when no
 * token is stored; otherwise they pick a screen from the stored identity.
 */
package com.zalrinex.firstart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.activity.AboutActivity;
import com.zalrinex.firstart.activity.ArtistUploadActivity;
import com.zalrinex.firstart.activity.LoginActivity;
import com.zalrinex.firstart.activity.MeActivity;
import com.zalrinex.firstart.activity.VipRegisterActivity;
import com.zalrinex.firstart.adapter.CustomViewPagerAdapter;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.PluginScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistFragment extends Fragment implements
		View.OnClickListener {
	private ViewPager viewPager;
	private PluginScrollView mPluginScrollView;

	private List<String> itemList;// tag 列表

	private List<Fragment> fragmentList; 
	private TextView tvUpload;
	private TextView tvMe;
	private TextView tvAbout;

	private CustomViewPagerAdapter viewPagerAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frgmnt_artist, null);
		// setData must run before initWidget, because setViewPager hands both itemList and
		// fragmentList to the pager and the tab strip.
		setData();
		initWidget(view);
		return view;
	}

	private void setData() {
		//tag信息
		itemList = new ArrayList<String>();
		// The order here is page order: entry i of this list is both the tab title and the art
		// type given to page i.
		itemList.add("国画");
		itemList.add("油画");
		itemList.add("书法");
		itemList.add("雕塑");
		itemList.add("版画");
		itemList.add("水粉水彩");
		itemList.add("当代艺术");
		itemList.add("设计");
		itemList.add("摄影");
		itemList.add("工艺美术");
		itemList.add("其它");

		/**
		 * 将Fragment 加入到List to ViewPager adapter
		 */
		fragmentList = new ArrayList<Fragment>();
		for (int i = 0; i < itemList.size(); i++) {
			// Each page gets its category text under Constant.ART_STYLE, which ArtistChildFragment
			// reads again on every resume.
			Fragment frgmnt = new ArtistChildFragment();
			Bundle b = new Bundle();
			b.putString(Constant.ART_STYLE, itemList.get(i));
			frgmnt.setArguments(b);
			fragmentList.add(frgmnt);
		}
	}

	private void initWidget(View view) {
		// The ad request is only queued here. Its reply writes SPUtil values that child pages read
		// when they build their views, so pages already created keep the previous ad image.
		RequestHTTPAD();
		tvUpload = (TextView) view.findViewById(R.id.tv_register);
		tvUpload.setText("注册.上传");
		tvMe = (TextView) view.findViewById(R.id.tv_me);
		tvAbout = (TextView) view.findViewById(R.id.tv_about);
		tvUpload.setOnClickListener(this);
		tvMe.setOnClickListener(this);
		tvAbout.setOnClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewpagerLayout);
		mPluginScrollView = (PluginScrollView) view
				.findViewById(R.id.horizontalScrollView);

		setViewPager();
	}

	private void setViewPager() {
		viewPagerAdapter = new CustomViewPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);

		mPluginScrollView.setTitleList(itemList);
		mPluginScrollView.setViewPager(viewPager);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int arg0) {
				// Keeps the tab strip's highlighted button on the page reached by swiping.
				mPluginScrollView.buttonSelected(arg0); 
				viewPager.setCurrentItem(arg0); 
			}
		});
	}

	/**
	 * 各页加在 Activity 的 FragmentManager 上，本页被替换时一并移除
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a real removal clears the pages. If the view is destroyed while the fragment itself
		// stays, the pages remain in the manager.
		if (isRemoving()) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			for (Fragment frgmnt : fragmentList) {
				ft.remove(frgmnt);
			}
			ft.commit();
		}
	}

	/**
	 * 按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about:
			// About needs no login and opens directly.
			Intent intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_me:
			doMeEvent();
			break;
		case R.id.tv_register:
			doRegisterUploadEvent();
			break;
		default:
			break;
		}
	}

	private void doRegisterUploadEvent() {
		// An empty stored token counts as logged out and leads to the login screen, the same check
		// doMeEvent uses.
		if (SPUtil.get(getActivity(), Constant.SP_TOKEN, "").toString().equals("")) {
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
		} else {
			// Missing values default to non-member and zero remaining days.
			int isMember = Integer.parseInt(SPUtil.get(getActivity(),
					Constant.SP_ISMENBER, 1).toString()); // 会员身份1非，2是
			int reDays = Integer.parseInt(SPUtil.get(getActivity(), Constant.SP_REDAYS, 0)
					.toString());
			String identity = SPUtil.get(getActivity(), Constant.SP_IDENTITY, "")
					.toString();
			// For the artist identity every path below opens ArtistUploadActivity, because
			// identity is already known to equal ID_ARTIST. Membership and remaining days do not
			// change the destination.
			if (identity.equals(Constant.ID_ARTIST)) {
				if (isMember == 2) {
					if (reDays != 0) {
						Intent upIntent = new Intent(getActivity(),
								ArtistUploadActivity.class);
						startActivity(upIntent);
					} else {
						if (identity.equals(Constant.ID_ARTIST)) {
							Intent upIntent = new Intent(getActivity(),
									ArtistUploadActivity.class);
							startActivity(upIntent);
						} else {
							Intent vipRegisterIntent = new Intent(
									getActivity(), VipRegisterActivity.class);
							startActivity(vipRegisterIntent);
						}
					}
				} else {
					if (identity.equals(Constant.ID_ARTIST)) {
						Intent upIntent = new Intent(getActivity(),
								ArtistUploadActivity.class);
						startActivity(upIntent);
					} else {
						Intent vipRegisterIntent = new Intent(getActivity(),
								VipRegisterActivity.class);
						startActivity(vipRegisterIntent);
					}
				}
			} else if (identity.equals(Constant.ID_EXHIBITION)) {
				// Exhibition, gallery and auction identities only get a toast pointing to their
				// own section. An identity matching none of the four constants does nothing.
				ToastUtil
						.showToast(getActivity(),
								"你当前登录的是画展身份\n请到画展界面下发布您的画展信息");
			} else if (identity.equals(Constant.ID_GALLERY)) {
				ToastUtil
						.showToast(getActivity(),
								"你当前登录的是画廊身份\n请到画廊界面下发布您的画廊信息");
			} else if (identity.equals(Constant.ID_AUCTION)) {
				ToastUtil
						.showToast(getActivity(),
								"你当前登录的是拍卖身份\n请到拍卖界面下发布您的拍卖信息");
			}
		}
	}

	private void doMeEvent() {
		if (SPUtil.get(getActivity(), Constant.SP_TOKEN, "").toString().equals("")) {
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivity(loginIntent);
		} else {
			Intent meItent = new Intent(getActivity(), MeActivity.class);
			startActivity(meItent);
		}
	}

	/**
	 * 获取最新的AD
	 */
	private void RequestHTTPAD() {
		final Context context = getActivity();// 回应到达时本页可能已离开
		String url = "https://api.example/OneArt/queryAD";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("广告的response=" + response);
						int status = Integer.parseInt(JsonUtil
								.getJsonValueByKey(response, "status"));
						// On success the image name and seller link are stored under the keys
						// ArtistChildFragment reads for its header image and for its tap target.
						// The child appends the image name to a fixed upload path.
						if (status == Constant.REQUEST_SUCCESS_CODE) {
							String data = JsonUtil.getJsonValueByKey(response,
									"data");
							String adImage = JsonUtil.getJsonValueByKey(data,
									"imageURL");
							String webUrl = JsonUtil.getJsonValueByKey(data,
									"sellerURL");
							SPUtil.put(context, Constant.SP_ARTIST_AD_IMAGE, adImage);
							SPUtil.put(context, Constant.SP_ARTIST_AD_WEBURL, webUrl);
						} else {
							String msg = JsonUtil.getJsonValueByKey(response,
									"message");
							ToastUtil.showToast(context, msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed ad request leaves the previously cached values in place.
						ToastUtil.showToast(context, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The request carries one fixed fileType parameter and nothing that depends on the
				// user.
				params.put("fileType", "艺术家");
				return params;
			}
		};
		RequestQueueSingleton.getInstance(context).addToRequestQueue(
				request);
	}

}
