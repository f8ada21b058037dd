/*
 * Shows the signed-in user's profile page. Each time it resumes, it posts the stored user id and
 * token to a profile endpoint, saves the returned membership flag and remaining days in
 * preferences, and redraws the welcome text, hints, buttons and the list of the user's own
 * exhibition, gallery or auction entries. The identity read from preferences decides which list is
 * shown and which upload screen a tap opens. The upload button gets its click listener only once
 * that response is handled. For exhibition, gallery or auction members, a second request checks
 * the upload count before the matching upload screen opens.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.zalrinex.firstart.model.AuListModel;
import com.zalrinex.firstart.model.ExListModel;
import com.zalrinex.firstart.model.GaListModel;
import com.zalrinex.firstart.util.DisplayUtil;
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

/**
 * 我的界面
 * */
public class MeActivity extends Activity implements View.OnClickListener {
    private TextView tvBack,tvTitle;
    private Button btnUpload,btnMyFocus,btnLogout,btnVip,btnLookMsg;
    private TextView tvWelcome,tvDeadLine,tvVipHint;

    /**
     * Of the three model lists below, only the one matching the stored identity is filled by the
     * profile response. The other two are left empty after each refresh.
     */
    private ListView lvList;
    private List<ExListModel> mExList;
    private List<GaListModel> mGaList;
    private List<AuListModel> mAuList;

    /**
     * The dialog is shown in onResume and dismissed by the callbacks of both requests.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        initWidget();
    }

    /**
     * Attaches click listeners to back and to every button except upload. Taps on upload therefore
     * do nothing until setButtonStatusAndHint decides whether it may be used.
     */
    private void initWidget() {
        loadingDialog=new LoadingDialog(this);

        mExList=new ArrayList<>();
        mGaList=new ArrayList<>();
        mAuList=new ArrayList<>();

        tvBack= (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(this);

        tvTitle= (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("我");

        tvWelcome= (TextView) findViewById(R.id.tv_welcome_user);
        tvDeadLine= (TextView) findViewById(R.id.tv_deadline);

        btnUpload= (Button) findViewById(R.id.btn_art_upload);
        btnMyFocus= (Button) findViewById(R.id.btn_my_focus);
        btnLookMsg= (Button) findViewById(R.id.btn_look_msg);
        btnLogout= (Button) findViewById(R.id.btn_logout);
        btnVip= (Button) findViewById(R.id.btn_vip_pay);
        tvVipHint= (TextView) findViewById(R.id.tv_me_hint);
        lvList= (ListView) findViewById(R.id.lv_list);

        btnMyFocus.setOnClickListener(this);
        btnLookMsg.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnVip.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // This runs on every resume, not only on creation. Coming back from an upload, message or
        // payment screen therefore refetches the membership state and the entry list.
        loadingDialog.setTitle("获取用户信息...");
        loadingDialog.show();
        requestHTTPGetVipInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.btn_art_upload:
                doUploadEvent();
                break;
            case R.id.btn_my_focus:
                Intent fsIntent=new Intent(this,MyFocusActivity.class);
                startActivity(fsIntent);
                break;
            case R.id.btn_logout:
                // Resets the stored session: the user id becomes 0, and the phone, role, identity,
                // address and token become empty strings. Later requests from this device then
                // send userId 0 and an empty token.
                SPUtil.put(this,Constant.SP_USER_ID,0);
                SPUtil.put(this,Constant.SP_PHONE_NUMBER,"");
                SPUtil.put(this,Constant.SP_ROLE_ID,"");
                SPUtil.put(this,Constant.SP_IDENTITY,"");
                SPUtil.put(this,Constant.SP_ADDRESS,"");
                SPUtil.put(this,Constant.SP_TOKEN,"");
                finish();
                break;
            case R.id.btn_look_msg:
                Intent msgIntent=new Intent(MeActivity.this,MessageActivity.class);
                startActivity(msgIntent);
                break;
            case R.id.btn_vip_pay:
                Intent vrIntent=new Intent(MeActivity.this,VipRegisterActivity.class);
                startActivity(vrIntent);
                break;
        }
    }

    /**
     * 判断是否有权限可否上传
     * */
    private void doUploadEvent() {
        // When nothing is stored, identity is empty, membership is 1 (non-member) and remaining
        // days are 0. With these defaults a non-artist is sent to the membership screen.
        String identity= SPUtil.get(this,Constant.SP_IDENTITY,"").toString();
        int isMember=Integer.parseInt(SPUtil.get(this,Constant.SP_ISMENBER,1).toString());
        int reDays=Integer.parseInt(SPUtil.get(this,Constant.SP_REDAYS,0).toString());
        // Example: isMember 2, reDays 30, identity exhibition leads to RequestHTTPGetCount(0).
        // That request opens the exhibition upload screen only if the server replies with the
        // success status. Artists reach their upload screen in either branch.
        if(isMember==2&&reDays!=0){
            if(identity.equals(Constant.ID_ARTIST)){
                Intent intent=new Intent(this,ArtistUploadActivity.class);
                startActivity(intent);
            }else if(identity.equals(Constant.ID_EXHIBITION)){
                RequestHTTPGetCount(0);
            }else if(identity.equals(Constant.ID_GALLERY)){
                RequestHTTPGetCount(1);
            }else if(identity.equals(Constant.ID_AUCTION)){
                RequestHTTPGetCount(2);
            }
        }else{
            // Without an active membership (a non-member, or a member with 0 days left), only
            // artists go straight to upload. Everyone else is sent to the membership registration
            // screen.
            if(identity.equals(Constant.ID_ARTIST)){
                Intent intent=new Intent(this,ArtistUploadActivity.class);
                startActivity(intent);
            }else{
                Intent vipRegisterIntent=new Intent(this,VipRegisterActivity.class);
                startActivity(vipRegisterIntent);
            }
        }
    }

    /**
     * 设置button状态
     * @param isMember,是否是会员：1为非会员  2为会员
     * */
    private void setButtonStatusAndHint(int isMember,int days){
        String memberLabel;
        // daysWarn starts empty, so the non-member artist branch, which also hides the deadline
        // view, writes an empty string to it.
        String daysWarn="";
        String bottomWarn;
        if(isMember==1){//非会员
            String identity= SPUtil.get(this,Constant.SP_IDENTITY,"").toString();
            if(identity.equals(Constant.ID_ARTIST)){
                memberLabel="注册用户";
                tvDeadLine.setVisibility(View.GONE);
                bottomWarn="经常更新您的作品，让人们更关注";

                btnVip.setVisibility(View.GONE);
                btnUpload.setOnClickListener(this);
            }else{
                memberLabel="注册用户";
                daysWarn="您还不是会员";
                bottomWarn="成为会员才能编辑上传您的作品";

                btnVip.setVisibility(View.VISIBLE);
                btnVip.setText("成为会员");
                // Greys out the upload button and removes its listener so taps are ignored. A
                // later call that reaches a member branch sets the listener again.
                btnUpload.setTextColor(getResources().getColor(R.color.txt_gray));
                btnUpload.setOnClickListener(null);
                btnUpload.setBackgroundResource(R.drawable.shape_rectangle_border);
            }
        }else{//会员
            memberLabel="会员";
            // A member with 0 remaining days is treated as expired: the button offers renewal
            // instead of upload. Artists upload without membership, so for them it stays.
            if(days!=0||SPUtil.get(this,Constant.SP_IDENTITY,"").toString().equals(Constant.ID_ARTIST)){//会员
                daysWarn="您的会员期限还有"+days+"天";
                bottomWarn="经常更新您的作品，让人们更关注";

                btnVip.setVisibility(View.GONE);
                btnUpload.setOnClickListener(this);
            }else{//会员已过期
                daysWarn="(您的会员期限还有0天)";
                bottomWarn="续费后才能编辑上传您的作品";

                btnVip.setVisibility(View.VISIBLE);
                btnVip.setText("会员续费");
                btnUpload.setTextColor(getResources().getColor(R.color.txt_gray));
                btnUpload.setOnClickListener(null);
                btnUpload.setBackgroundResource(R.drawable.shape_rectangle_border);
            }
        }

        // The button caption depends only on identity. An empty or unrecognised identity keeps
        // whatever caption the layout gives it.
        String identity= SPUtil.get(this,Constant.SP_IDENTITY,"").toString();
        if(identity.equals(Constant.ID_ARTIST)){
            btnUpload.setText("资料及作品上传、编辑");
        }else if(identity.equals(Constant.ID_EXHIBITION)){
            btnUpload.setText("展览信息上传、编辑");
        }else if(identity.equals(Constant.ID_GALLERY)){
            btnUpload.setText("画廊信息上传、编辑");
        }else if(identity.equals(Constant.ID_AUCTION)){
            btnUpload.setText("拍卖信息上传、编辑");
        }

        //更改UI显示文字
        tvWelcome.setText("欢迎您"+SPUtil.get(this, Constant.SP_PHONE_NUMBER, "").toString()+memberLabel);
        tvDeadLine.setText(daysWarn);
        tvVipHint.setText(bottomWarn);

        // With three or more entries, the list gets a fixed box of 210 by 85 dp with a 3 dp top
        // margin instead of its layout size. Only the list for the current identity can be
        // non-empty here.
        if(mExList.size()>=3||mGaList.size()>=3||mAuList.size()>=3){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(DisplayUtil.dip2Px(MeActivity.this,210),DisplayUtil.dip2Px(MeActivity.this,85));
            params.topMargin=DisplayUtil.dip2Px(this,3);
            lvList.setLayoutParams(params);
        }

        if(identity.equals(Constant.ID_EXHIBITION)){//展的信息
            // Titles are added in the same order as the model list, so a tapped position indexes
            // the matching model. That model's id is passed to the upload screen as the "id"
            // extra.
            List<String> exStrList=new ArrayList<>();
            for (ExListModel ex:mExList){
                exStrList.add(ex.exName);
            }
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(MeActivity.this, R.layout.lv_item_arraryadapter,R.id.tv_list_title,exStrList);
            lvList.setAdapter(adapter);

            //设置ListView的Item点击事件
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(MeActivity.this,ExhibitionUploadActivity.class);
                    // The list is read at tap time. Each refresh assigns a new list and rebuilds
                    // this adapter from it, so positions and models stay aligned.
                    intent.putExtra("id",mExList.get(position).exId);
                    startActivity(intent);
                }
            });
        }else if(identity.equals(Constant.ID_GALLERY)){//廊的信息
            List<String> gaStrList=new ArrayList<>();
            for (GaListModel model:mGaList){
                gaStrList.add(model.gaName);
            }
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(MeActivity.this,R.layout.lv_item_arraryadapter,R.id.tv_list_title,gaStrList);
            lvList.setAdapter(adapter);

            //设置ListView的Item点击事件
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(MeActivity.this,GalleryUploadActivity.class);
                    intent.putExtra("id",mGaList.get(position).gaId);
                    startActivity(intent);
                }
            });
        }else if(identity.equals(Constant.ID_AUCTION)){//拍的信息
            List<String> auStrList=new ArrayList<>();
            for (AuListModel model:mAuList){
                auStrList.add(model.auName);
            }
            ArrayAdapter<String> adapter=new ArrayAdapter<String>(MeActivity.this,R.layout.lv_item_arraryadapter,R.id.tv_list_title,auStrList);
            lvList.setAdapter(adapter);

            //设置ListView的Item点击事件
            lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent=new Intent(MeActivity.this,AuctionUploadActivity.class);
                    intent.putExtra("id",mAuList.get(position).auId);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 声明一个方法，向服务器请求获取"我"的会员信息（POST）
     * */
    private void requestHTTPGetVipInfo(){
        // Volley delivers both callbacks on the main thread, which is why they can touch the
        // dialog and views directly.
        String url="https://api.example/OneArt/mySelf";

        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before any parsing. A malformed response that throws
                    // into the catch below, which only prints the trace, still closes it.
                    loadingDialog.dismiss();

                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response,"status"));
                    if(status==Constant.REQUEST_SUCCESS_CODE){
                        String data=JsonUtil.getJsonValueByKey(response,"data");
                        // The server field isNotMember is stored and passed on as isMember.
                        // setButtonStatusAndHint treats 1 as a non-member and any other value as a
                        // member.
                        int isMember=Integer.parseInt(JsonUtil.getJsonValueByKey(data,"isNotMember"));
                        int days=Integer.parseInt(JsonUtil.getJsonValueByKey(data,"days"));
                        SPUtil.put(MeActivity.this,Constant.SP_ISMENBER,isMember);
                        SPUtil.put(MeActivity.this,Constant.SP_REDAYS,days);

                        String identity= SPUtil.get(MeActivity.this,Constant.SP_IDENTITY,"").toString();
                        // All three lists are emptied, then only the one for the stored identity
                        // is replaced by a newly parsed list. Entries from another identity
                        // therefore never survive a refresh.
                        mExList.clear();
                        mGaList.clear();
                        mAuList.clear();
                        if(identity.equals(Constant.ID_EXHIBITION)){//展的信息
                            String exList=JsonUtil.getJsonValueByKey(data,"exList");
                            mExList=JsonUtil.toObjectList(exList,ExListModel.class);
                        }else if(identity.equals(Constant.ID_GALLERY)){//廊的信息
                            String gaList=JsonUtil.getJsonValueByKey(data,"gaList");
                            mGaList=JsonUtil.toObjectList(gaList,GaListModel.class);
                        }else if(identity.equals(Constant.ID_AUCTION)){//拍的信息
                            String auList=JsonUtil.getJsonValueByKey(data,"auList");
                            mAuList=JsonUtil.toObjectList(auList,AuListModel.class);
                        }
                        setButtonStatusAndHint(isMember,days);
                    }else if(status==Constant.REQUEST_ERROR_TOKEN){
                        // A token-error status hands control to ErrorToken.doLogoutEvent instead
                        // of updating the page.
                        ErrorToken.doLogoutEvent(MeActivity.this);
                    }else{
                        // Any other status shows the response's msg field as a toast and leaves
                        // the page as it was.
                        String msg=JsonUtil.getJsonValueByKey(response,"msg");
                        ToastUtil.showToast(MeActivity.this,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // Network or HTTP failures only show the shared connection-error text; stored
                // membership values are left unchanged.
                ToastUtil.showToast(MeActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                params.put("userId",SPUtil.get(MeActivity.this,Constant.SP_USER_ID,0).toString());
                params.put("token", SPUtil.get(MeActivity.this,Constant.SP_TOKEN,"").toString());
                return params;
            }
        };

        // The request is queued on the shared queue and handled asynchronously. The dialog stays
        // up until one of the two callbacks dismisses it.
        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * 访问接口判断用户会员信息及艺术品上传数量
     * */
    private void RequestHTTPGetCount(final int type){
        // type is 0 for exhibition, 1 for gallery and 2 for auction, as chosen in doUploadEvent.
        // It is sent as the type form field and, on success, picks which upload screen to open,
        // with no "id" extra.
        String url= "https://api.example/OneArt/checkUploadCount";

        StringRequest request=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    loadingDialog.dismiss();

                    int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response,"status"));
                    if(status==Constant.REQUEST_SUCCESS_CODE){
                        switch (type){
                            case 0:
                                Intent exhibitionIntent=new Intent(MeActivity.this,ExhibitionUploadActivity.class);
                                startActivity(exhibitionIntent);
                                break;
                            case 1:
                                Intent galleryIntent=new Intent(MeActivity.this,GalleryUploadActivity.class);
                                startActivity(galleryIntent);
                                break;
                            case 2:
                                Intent auctionIntent=new Intent(MeActivity.this,AuctionUploadActivity.class);
                                startActivity(auctionIntent);
                                break;
                        }
                    }else if(status==Constant.REQUEST_ERROR_TOKEN){
                        ErrorToken.doLogoutEvent(MeActivity.this);
                    }else{
                        // Other statuses show the response's message field as a toast and open no
                        // screen.
                        String msg=JsonUtil.getJsonValueByKey(response,"message");
                        ToastUtil.showToast(MeActivity.this,msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                // A failed connection only shows the shared error toast; no upload screen opens.
                ToastUtil.showToast(MeActivity.this,Constant.ERROR_CONNECT_TO_SERVER);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                params.put("userId",SPUtil.get(MeActivity.this,Constant.SP_USER_ID,0).toString());
                // The same numeric type that selects the screen on success is sent as a string,
                // for example "1" for a gallery.
                params.put("type",String.valueOf(type));
                params.put("token", SPUtil.get(MeActivity.this,Constant.SP_TOKEN,"").toString());
                return params;
            }
        };

        RequestQueueSingleton.getInstance(this).addToRequestQueue(request);
    }

}
