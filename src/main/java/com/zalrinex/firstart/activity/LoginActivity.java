/*
 * Login screen: it checks that phone and password are non-empty, shows a loading dialog and POSTs
 * both to the server's "login" endpoint through the shared Volley queue. On a success status the
 * user fields in "data" are parsed with Gson and each saved to preferences under its Constant key,
 * then the screen closes. Any other status toasts the server's message, and a network error toasts
 * a fixed connect error. The register button opens CheckUserActivity rather than registration
 * itself.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.model.UserModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面，也是进入注册的唯一入口
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private EditText etPhone, etPassword;
    private Button btnLogin, btnRegister;

    /**
     * Created once in initWidget and reused. It is shown before each request and dismissed first
     * in either response callback.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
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
        loadingDialog = new LoadingDialog(this);

        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("登录");

        etPhone = (EditText) findViewById(R.id.et_login_phone);
        etPassword = (EditText) findViewById(R.id.et_login_password);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_login:
                doLoginEvent();
                break;
            case R.id.btn_register:
                // This screen is not finished, so it stays in the back stack beneath the register
                // flow that starts at CheckUserActivity.
                Intent intent = new Intent(this, CheckUserActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 登录事件
     */
    private void doLoginEvent() {
        String phoneNumber = etPhone.getText().toString();
        String password = etPassword.getText().toString();
        // Checks run in order and stop at the first failure, so an empty phone number is reported
        // even when the password is also empty; StringUtil.isNull decides what counts as empty.
        if (StringUtil.isNull(phoneNumber)) {
            ToastUtil.showToast(this, "手机号码不能为空");
            return;
        }
        if (StringUtil.isNull(password)) {
            ToastUtil.showToast(this, "密码不能为空");
            return;
        }
        // The dialog is shown before the request is queued so it covers the whole round trip; both
        // the response and error listeners dismiss it.
        loadingDialog.setTitle("登录中...");
        loadingDialog.show();
        requestHTTPLogin(phoneNumber, password);
    }

    /**
     * 登录，成功后保存用户信息
     */
    private void requestHTTPLogin(final String phoneNumber, final String password) {
        String url = Constant.SERVER_URL + "login";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so the dialog closes even when parsing then throws.
                    // The catch only prints the stack trace, so the screen stays open and no toast
                    // appears.
                    loadingDialog.dismiss();
                    // status is read as a string and parsed to int; a non-numeric value makes
                    // parseInt throw into the catch below.
                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                    if (status == Constant.REQUEST_SUCCESS_CODE) {
                        String data = JsonUtil.getJsonValueByKey(response, "data");
                        UserModel user = new Gson().fromJson(data, UserModel.class);
                        // Each user field is stored under its own Constant key.
                        // VipRegisterActivity reads SP_USER_ID and SP_TOKEN back when it builds
                        // its request body.
                        SPUtil.put(LoginActivity.this, Constant.SP_TOKEN, user.token);
                        SPUtil.put(LoginActivity.this, Constant.SP_USER_ID, user.userId);
                        SPUtil.put(LoginActivity.this, Constant.SP_IDENTITY, user.identity);
                        SPUtil.put(LoginActivity.this, Constant.SP_ROLE_ID, user.roleId);
                        SPUtil.put(LoginActivity.this, Constant.SP_ADDRESS, user.address);
                        SPUtil.put(LoginActivity.this, Constant.SP_PHONE_NUMBER, user.phoneNum);
                        SPUtil.put(LoginActivity.this, Constant.SP_ISMENBER, user.isNotMember);
                        SPUtil.put(LoginActivity.this, Constant.SP_REDAYS, user.reDays);
                        ToastUtil.showToast(LoginActivity.this, "登录成功");
                        // Closes the login screen and returns to whichever screen opened it.
                        finish();
                    } else {
                        String msg = JsonUtil.getJsonValueByKey(response, "message");
                        ToastUtil.showToast(LoginActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.showToast(LoginActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Supplies the form body of the POST; phone and password are captured from the
                // final parameters of requestHTTPLogin.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNum", phoneNumber);
                params.put("password", password);
                return params;
            }
        };

        // Queued on the app-wide queue from RequestQueueSingleton. The call returns at once and
        // the result arrives through the listeners above.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }
}
