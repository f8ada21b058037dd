/*
 * Walks a user through phone verification before registration. Tapping get-code first asks the
 * server whether the number may register, and only then asks it to send a code. Tapping submit
 * sends the number and code for checking; on success it opens RegisterActivity with the number and
 * closes this screen. Each step checks the number locally, shows the shared loading dialog and
 * posts a form request through the app-wide request queue. The callbacks dismiss the dialog and
 * toast either the server message or a connection error, and a 60-second countdown, started only
 * after a code is sent, keeps the get-code button disabled.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 检验用户是否已经注册过，未注册则获取并校验验证码后跳转到注册
 */
public class CheckUserActivity extends Activity implements View.OnClickListener {
	private TextView tvBack;
	private TextView tvTitle;
	private EditText etYourPhone;
	private EditText etAuthCode;
	private Button btnGetAuthCode;
	private Button btnSendCode;

	/**
	 * Built once in initWidget and shared by every successful code send; onDestroy cancels it.
	 */
	private MyCountDownTimer countDownTimer;

	/**
	 * One dialog is shared by all three requests; each success or error callback dismisses it
	 * first, and the register check shows it again while the code is fetched.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_user);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks from updating the button after the screen is gone.
		countDownTimer.cancel();
	}

	/**
	 * Description: 初始化各控件
	 */
	private void initWidget() {
		loadingDialog = new LoadingDialog(this);

		// 60000 ms in total with 1000 ms ticks, so the label counts down from about 59s before
		// onFinish restores it.
		countDownTimer = new MyCountDownTimer(60000, 1000);

		tvBack = (TextView) this.findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);

		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("注册");

		etYourPhone = (EditText) this.findViewById(R.id.et_your_phone);
		etAuthCode = (EditText) this.findViewById(R.id.et_your_authcode);

		btnGetAuthCode = (Button) this.findViewById(R.id.btn_get_authcode);
		btnSendCode = (Button) this.findViewById(R.id.btn_send_authcode);
		btnGetAuthCode.setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to get-code, submit-code or the back label; any other id is
		// ignored.
		switch (v.getId()) {
		case R.id.btn_get_authcode:
			this.doGetAuthcodeEvent();
			break;
		case R.id.btn_send_authcode:
			this.doCheckAuthcodeEvent();
			break;
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Description: 获取验证码事件
	 */
	private void doGetAuthcodeEvent() {
		String phoneNumber = etYourPhone.getText().toString();

		// Validation stops at the first failure with its own toast, and no dialog or request is
		// started then.
		if (StringUtil.isNull(phoneNumber)) {
			ToastUtil.showToast(this, "手机号码不能为空");
			return;
		}
		if (!StringUtil.isPhoneNumberValid(phoneNumber)) {
			ToastUtil.showToast(this, "号码格式不正确");
			return;
		}
		// The dialog is shown before the request is queued, and only the request's callbacks
		// dismiss it.
		loadingDialog.setTitle("手机号验证中...");
		loadingDialog.show();

		// Only the registration check is sent here; the code itself is requested from that check's
		// success callback.
		this.requestHTTPIsRegisterOrNot(phoneNumber);
	}

	/**
	 * Description: 检验验证码并提交
	 */
	private void doCheckAuthcodeEvent() {
		String phoneNumber = etYourPhone.getText().toString();
		String validateCode = etAuthCode.getText().toString();
		// Same number checks as the get-code path, plus a non-empty code; the code's format is not
		// checked here.
		if (StringUtil.isNull(phoneNumber)) {
			ToastUtil.showToast(this, "手机号码不能为空");
			return;
		}
		if (!StringUtil.isPhoneNumberValid(phoneNumber)) {
			ToastUtil.showToast(this, "号码格式不正确");
			return;
		}
		if (StringUtil.isNull(validateCode)) {
			ToastUtil.showToast(this, "验证码不能为空");
			return;
		}

		loadingDialog.setTitle("验证码校验中...");
		loadingDialog.show();

		this.requestHTTPCheckAuthCode(phoneNumber, validateCode);
	}

	/**
	 * 请求网络判断是否注册过
	 */
	private void requestHTTPIsRegisterOrNot(final String phoneNumber) {
		// A success status is the go-ahead to request a code, and any other status is reported
		// with the server's message.
		String url = "https://api.example/OneArt/checkRegister";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Dismissed before parsing, so the dialog closes even if parsing
							// throws; such an exception is only printed, leaving the screen idle.
							loadingDialog.dismiss();

							System.out.println("验证手机是否注册过response" + response);
							// The status is read as text and parsed, so a non-numeric value throws
							// NumberFormatException and lands in the catch with no toast.
							int status = Integer.parseInt(JsonUtil
									.getJsonValueByKey(response, "status"));
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								// The same dialog is shown again under a new title for the
								// follow-up code request, which dismisses it in its own callbacks.
								loadingDialog.setTitle("验证码获取中...");
								loadingDialog.show();
								requestHTTPGetAuthCode(phoneNumber);
							} else {
								String msg = JsonUtil.getJsonValueByKey(
										response, "message");
								ToastUtil.showToast(CheckUserActivity.this,
										msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.showToast(CheckUserActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phoneNum", phoneNumber);
				// type is sent as "0" here and in the other two requests.
				params.put("type", String.valueOf(0));
				return params;
			}
		};

		// Queued on the shared queue, so this method returns at once and the listeners run later
		// on the main thread.
		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 */
	private void requestHTTPGetAuthCode(final String phoneNumber) {
		// Asks the server to send a code to the number; it is reached only after the registration
		// check succeeds.
		String url = "https://api.example/OneArt/getValidateCode";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							loadingDialog.dismiss();
							int status = Integer.parseInt(JsonUtil
									.getJsonValueByKey(response, "status"));
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								// The countdown starts only on a successful send, so a failed
								// request leaves the button usable for a retry.
								countDownTimer.start();
								ToastUtil.showToast(CheckUserActivity.this,
										"发送成功");
							} else {
								String msg = JsonUtil.getJsonValueByKey(
										response, "message");
								ToastUtil.showToast(CheckUserActivity.this,
										msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.showToast(CheckUserActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phoneNum", phoneNumber);
				params.put("type", String.valueOf(0));
				return params;
			}
		};

		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * 校验验证码，并转换到注册
	 * 
	 * @param phoneNumber
	 * @param validateCode
	 */
	private void requestHTTPCheckAuthCode(final String phoneNumber,
			final String validateCode) {
		String url = "https://api.example/OneArt/checkValidateCode";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							loadingDialog.dismiss();
							int status = Integer.parseInt(JsonUtil
									.getJsonValueByKey(response, "status"));
							// On a success status the verified number goes to RegisterActivity
							// under the key phoneNumber and this screen finishes, so going back
							// from registration skips it.
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								Intent registerIntent = new Intent(
										CheckUserActivity.this,
										RegisterActivity.class);
								registerIntent.putExtra("phoneNumber", phoneNumber);
								startActivity(registerIntent);
								finish();
							} else {
								String msg = JsonUtil.getJsonValueByKey(
										response, "message");
								ToastUtil.showToast(CheckUserActivity.this,
										msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.showToast(CheckUserActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phoneNum", phoneNumber);
				// The code is sent exactly as typed, untrimmed, together with the number.
				params.put("validateCode", validateCode);
				params.put("type", String.valueOf(0));
				return params;
			}
		};

		RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
	}

	/**
	 * 获取验证码按钮的倒计时
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns milliseconds into whole seconds, so 42870 ms shows "42s";
			// disabling on every tick keeps the button locked for the whole run.
			btnGetAuthCode.setText(millisUntilFinished / 1000 + "s");
			btnGetAuthCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// Restores the label and re-enables the button so another code can be requested.
			btnGetAuthCode.setText("获取验证码");
			btnGetAuthCode.setEnabled(true);
		}

	}

}
