/*
 * Shows the about screen: the app introduction, the support email, the version and a collapsible
 * usage agreement. initWidget first fills the texts from preference values cached by an earlier
 * fetch, so the screen shows content at once, and then sends a Volley POST. doRequestAboutUsInfo
 * parses the reply on the main thread. If any cached field is empty or differs from the reply, it
 * rewrites all three preference entries and refreshes the views. Umeng analytics is notified on
 * every resume and pause.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity implements View.OnClickListener {

	private TextView tvBrief;
	private TextView tvEmail;
	private TextView tvProtocal;
	private TextView tvVersion;
	private TextView tvTitle;
	private TextView tvBack;
	/**
	 * The arrow reflects the agreement's state: it points down while the text is hidden and up
	 * while the text is shown.
	 */
	private ImageView ivRedArrow;
	private LinearLayout llUseProtocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget() {
		ivRedArrow = (ImageView) findViewById(R.id.iv_arrow_protocal);
		tvBack= (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("关于");
		tvTitle.setVisibility(View.VISIBLE);
		tvBrief = (TextView) findViewById(R.id.tv_app_brief);
		llUseProtocal = (LinearLayout) findViewById(R.id.ll_use_protocal);
		llUseProtocal.setOnClickListener(this);
		tvProtocal = (TextView) findViewById(R.id.tv_protocal_detail);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvVersion = (TextView) findViewById(R.id.tv_version);

		// These are the cached values, with "" as the default. On a first run the fields stay
		// blank until the network reply fills them.
		String spBrief=SPUtil.get(this, Constant.SP_ABOUTUS_BRIEF, "").toString();
		String spEmail=SPUtil.get(this, Constant.SP_ABOUTUS_EMAIL, "").toString();
		String spProtocal=SPUtil.get(this, Constant.SP_ABOUTUS_PROTOCAL, "").toString();
		tvBrief.setText(spBrief);
		tvEmail.setText("客服邮箱："+spEmail);
		tvVersion.setText("版本号：V" + getVersionName());
		tvProtocal.setText(spProtocal);
		
		//更新关于我们
		RequestHTTPGetAboutUs();
	}

	/**
	 * Returns the versionName alone; the caller adds the "V" prefix.
	 */
	private String getVersionName() {
		// The version comes from this package's PackageInfo. If the lookup throws, it falls back
		// to "1.0.0", and the label reads "版本号：V1.0.0".
		String version;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名，0表示不附加标志
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "1.0.0";
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_use_protocal:
			// This toggles between expanded and collapsed. The first state comes from the layout's
			// initial visibility of tvProtocal.
			if (tvProtocal.getVisibility() == View.VISIBLE) {
				tvProtocal.setVisibility(View.GONE);
				ivRedArrow.setImageResource(R.drawable.red_arrow_down);
			} else {
				tvProtocal.setVisibility(View.VISIBLE);
				ivRedArrow.setImageResource(R.drawable.red_arrow_up);
			}
			break;
		case R.id.tv_back:
			this.finish();
			break;
		}
	}

	// 获取关于我们信息
	private void RequestHTTPGetAboutUs() {
		// This POST sends no body parameters; the endpoint alone selects the data.
		String url = Constant.SERVER_URL + "queryAboutUs";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("关于我们response=" + response);
						doRequestAboutUsInfo(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only shows a toast. Nothing is retried, and the cached
						// values stay displayed.
						ToastUtil.showToast(AboutActivity.this,
								Constant.ERROR_CONNECT_TO_SERVER);
					}
				});

		// The request goes onto the shared Volley queue, which sends it off the main thread.
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

	private void doRequestAboutUsInfo(String response) {
		try {
			// A missing or non-numeric status makes parseInt throw. The catch below only prints
			// the exception, so the screen keeps its current texts.
			int code = Integer.parseInt(JsonUtil.getJsonValueByKey(response,
					"status")); // 返回代码
			if (code == Constant.REQUEST_SUCCESS_CODE) { // 请求成功
				// The "data" value is itself a JSON string, and the three fields are read from it.
				String data=JsonUtil.getJsonValueByKey(response,"data");				
				String brief=JsonUtil.getJsonValueByKey(data, "introduce");
				String email=JsonUtil.getJsonValueByKey(data, "email");				
				String protocal=JsonUtil.getJsonValueByKey(data, "serviceClause");
	
				//有更新时
				String spBrief=SPUtil.get(AboutActivity.this, Constant.SP_ABOUTUS_BRIEF, "").toString();
				String spEmail=SPUtil.get(AboutActivity.this, Constant.SP_ABOUTUS_EMAIL, "").toString();
				String spProtocal=SPUtil.get(AboutActivity.this, Constant.SP_ABOUTUS_PROTOCAL, "").toString();
				// One stale or empty field is enough to rewrite all three. For example, if only
				// the email changed, the brief and the agreement are saved again too. If the
				// server also sends an empty field, this branch runs on every visit.
				if (StringUtil.isNull(spBrief)||(!spBrief.equals(brief))||
						StringUtil.isNull(spEmail)||(!spEmail.equals(email))||
						StringUtil.isNull(spProtocal)||(!spProtocal.equals(protocal))
						) {
					SPUtil.put(this, Constant.SP_ABOUTUS_BRIEF, brief); // APP简介
					SPUtil.put(this, Constant.SP_ABOUTUS_EMAIL,email); //客服邮箱
					SPUtil.put(this, Constant.SP_ABOUTUS_PROTOCAL,protocal); //使用协议
					
					//重新显示数据
					tvBrief.setText(brief);
					tvEmail.setText("客服邮箱："+email);
					tvProtocal.setText(protocal);
				}			
			} else {
				// For a non-200 status, the server's "message" field is shown as a toast and the
				// cache is left unchanged.
				String msg=JsonUtil.getJsonValueByKey(response, "message");
				ToastUtil.showToast(AboutActivity.this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
