/*
 * Last step of registration. The phone number comes in the Intent extra "phoneNumber", and the
 * user enters a password and picks one of four identities. All three are POSTed to the server's
 * "register" endpoint. Validation stops at the first empty field. A success status toasts and
 * closes the screen, other statuses toast the server message, and network errors toast a fixed
 * connect error.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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
 * 注册：手机号已通过验证码校验，设置密码并选择身份
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private TextView tvBack, tvTitle, tvPhone;
    private EditText etPassword;
    private RadioGroup rgIdentity;
    private Button btnSubmit;

    /**
     * Read once in onCreate and shown in tvPhone. It cannot be edited here and is sent unchanged
     * as phoneNum.
     */
    private String phoneNumber;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Read before initWidget because initWidget writes it into tvPhone; with no extra it stays
        // null, and string concatenation shows it as "null".
        phoneNumber = getIntent().getStringExtra("phoneNumber");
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
        tvTitle.setText("注册");

        tvPhone = (TextView) findViewById(R.id.tv_register_phone);
        tvPhone.setText("手机号：" + phoneNumber);

        etPassword = (EditText) findViewById(R.id.et_register_password);
        rgIdentity = (RadioGroup) findViewById(R.id.rg_identity);

        btnSubmit = (Button) findViewById(R.id.btn_register_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_register_submit:
                doRegisterEvent();
                break;
        }
    }

    /**
     * 选中的身份，未选时为空
     */
    private String getIdentity() {
        // Maps the checked radio id to an identity constant. When nothing is checked,
        // getCheckedRadioButtonId returns -1, which falls to the default empty string that
        // doRegisterEvent then tests with StringUtil.isNull.
        switch (rgIdentity.getCheckedRadioButtonId()) {
            case R.id.rb_id_artist:
                return Constant.ID_ARTIST;
            case R.id.rb_id_exhibition:
                return Constant.ID_EXHIBITION;
            case R.id.rb_id_gallery:
                return Constant.ID_GALLERY;
            case R.id.rb_id_auction:
                return Constant.ID_AUCTION;
            default:
                return "";
        }
    }

    private void doRegisterEvent() {
        String password = etPassword.getText().toString();
        // The identity is read before the password check but validated after it, so an empty
        // password is reported first.
        String identity = getIdentity();
        if (StringUtil.isNull(password)) {
            ToastUtil.showToast(this, "密码不能为空");
            return;
        }
        if (StringUtil.isNull(identity)) {
            ToastUtil.showToast(this, "请选择身份");
            return;
        }
        loadingDialog.setTitle("注册中...");
        // Shown before queuing so it covers the request; both listeners dismiss it.
        loadingDialog.show();
        requestHTTPRegister(password, identity);
    }

    /**
     * 注册，成功后回到登录
     */
    private void requestHTTPRegister(final String password, final String identity) {
        String url = Constant.SERVER_URL + "register";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing so it closes even if parsing throws; an exception
                    // is only printed, and the screen stays open.
                    loadingDialog.dismiss();
                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                    if (status == Constant.REQUEST_SUCCESS_CODE) {
                        ToastUtil.showToast(RegisterActivity.this, "注册成功，请登录");
                        finish();
                    } else {
                        String msg = JsonUtil.getJsonValueByKey(response, "message");
                        ToastUtil.showToast(RegisterActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.showToast(RegisterActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The phone number is the field set in onCreate; password and identity are final
                // arguments captured by this anonymous request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phoneNum", phoneNumber);
                params.put("password", password);
                params.put("identity", identity);
                return params;
            }
        };

        // Returns at once; the outcome arrives through the listeners above.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }
}
