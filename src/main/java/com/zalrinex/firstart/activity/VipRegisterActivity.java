/*
 * Membership purchase screen. On opening it fetches plans from the "vipList" endpoint, keeps them
 * in mVipList and shows one row per plan. Tapping a row pays for that plan through
 * BillingClient.pay; only when that returns true is "vipRegister" called with the plan's month
 * count plus the stored user id and token. A success status saves the returned membership flag and
 * remaining days, then closes. A token-error status goes to ErrorToken.doLogoutEvent, and other
 * statuses toast the server message.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.model.VipModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.BillingClient;

/**
 * 成为会员/会员续费：选择套餐，支付成功后开通
 */
public class VipRegisterActivity extends Activity implements View.OnClickListener {
    private TextView tvBack, tvTitle;
    private ListView lvVip;

    /**
     * Shared between the list callback, which replaces it, and the row click handler, which
     * indexes it by position. Rows are built from it in the same order, so row i is plan i.
     */
    private List<VipModel> mVipList;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_register);
        initWidget();

        // The plan request starts after initWidget because its callbacks use lvVip and
        // loadingDialog.
        loadingDialog.setTitle("获取会员套餐...");
        loadingDialog.show();
        requestHTTPGetVipList();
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
        // Starts empty so mVipList is not null from the outset; until the reply arrives the
        // ListView has no adapter and no rows to tap.
        mVipList = new ArrayList<VipModel>();

        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("成为会员");

        lvVip = (ListView) findViewById(R.id.lv_vip_list);
        lvVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doPayEvent(mVipList.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * 支付所选套餐，支付成功才开通会员
     */
    private void doPayEvent(VipModel vip) {
        // The product id is "vip_" plus the plan's months, e.g. a 12-month plan pays "vip_12". pay
        // returns whether payment completed, and false stops here before any server call.
        if (!BillingClient.pay(this, "vip_" + vip.month)) {
            ToastUtil.showToast(this, "支付未完成，会员未开通");
            return;
        }
        loadingDialog.setTitle("会员开通中...");
        loadingDialog.show();
        // Only the month count is passed; user id and token are read from preferences when the
        // request body is built.
        requestHTTPVipRegister(vip.month);
    }

    /**
     * 获取会员套餐列表
     */
    private void requestHTTPGetVipList() {
        String url = Constant.SERVER_URL + "vipList";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadingDialog.dismiss();
                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                    if (status == Constant.REQUEST_SUCCESS_CODE) {
                        String data = JsonUtil.getJsonValueByKey(response, "data");
                        // Plans sit under data.vipList and are parsed into VipModel objects; this
                        // assignment replaces the empty list from initWidget, so the click handler
                        // indexes the new plans.
                        mVipList = JsonUtil.toObjectList(JsonUtil.getJsonValueByKey(data, "vipList"), VipModel.class);
                        List<String> vipStrList = new ArrayList<String>();
                        for (VipModel vip : mVipList) {
                            // Row text joins months and price, e.g. month 3 and money 98 gives
                            // "3个月会员    98元".
                            vipStrList.add(vip.month + "个月会员    " + vip.money + "元");
                        }
                        lvVip.setAdapter(new ArrayAdapter<String>(VipRegisterActivity.this,
                                android.R.layout.simple_list_item_1, vipStrList));
                    } else {
                        String msg = JsonUtil.getJsonValueByKey(response, "message");
                        ToastUtil.showToast(VipRegisterActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.showToast(VipRegisterActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        });

        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * 支付成功后开通会员，保存会员状态和剩余天数
     */
    private void requestHTTPVipRegister(final int month) {
        String url = Constant.SERVER_URL + "vipRegister";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadingDialog.dismiss();
                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "status"));
                    if (status == Constant.REQUEST_SUCCESS_CODE) {
                        String data = JsonUtil.getJsonValueByKey(response, "data");
                        // Both values are parsed as ints and stored under SP_ISMENBER and
                        // SP_REDAYS, the same keys LoginActivity fills at login.
                        int isMember = Integer.parseInt(JsonUtil.getJsonValueByKey(data, "isNotMember"));
                        int days = Integer.parseInt(JsonUtil.getJsonValueByKey(data, "days"));
                        SPUtil.put(VipRegisterActivity.this, Constant.SP_ISMENBER, isMember);
                        SPUtil.put(VipRegisterActivity.this, Constant.SP_REDAYS, days);
                        ToastUtil.showToast(VipRegisterActivity.this, "会员开通成功");
                        finish();
                    } else if (status == Constant.REQUEST_ERROR_TOKEN) {
                        // The token-error status is handed to ErrorToken.doLogoutEvent, and this
                        // screen shows no toast of its own for it.
                        ErrorToken.doLogoutEvent(VipRegisterActivity.this);
                    } else {
                        String msg = JsonUtil.getJsonValueByKey(response, "message");
                        ToastUtil.showToast(VipRegisterActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtil.showToast(VipRegisterActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // User id and token are read from preferences when the body is built, so the
                // values LoginActivity saved are what get sent.
                params.put("userId", SPUtil.get(VipRegisterActivity.this, Constant.SP_USER_ID, 0).toString());
                params.put("month", String.valueOf(month));
                params.put("token", SPUtil.get(VipRegisterActivity.this, Constant.SP_TOKEN, "").toString());
                return params;
            }
        };

        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }
}
