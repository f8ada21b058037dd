/*
 * Shows the signed-in user's message threads as a paged pull-to-refresh list, fetched by POST from
 * msgShowList, and opens MessageDetailActivity when a row is tapped. Each onResume, each pull-down
 * and each new-message event from EMChatManager reset pageIndex to the first page and reload.
 * Load-more requests whichever page pageIndex already holds. RequestHTTPGetMessageList sends the
 * request and doRequestMsgList parses the reply, fills msgList and advances pageIndex, so
 * pageIndex, lastIndex and isFirstLack are state shared between the two. The chat listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.adapter.MessageAdapter;
import com.zalrinex.firstart.model.MessageModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.OnRefreshListener;
import com.zalrinex.firstart.widget.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends Activity implements View.OnClickListener{
	private TextView tvBack;
	private TextView tvTitle;
	private LoadingDialog loadingDialog;
	private LinearLayout llNodata;
	private TextView tvNodata;
	private RefreshListView lvMessage;
	private List<MessageModel> msgList;
	private MessageAdapter adapter;
	/**
	 * Page number sent with the next request; doRequestMsgList advances it after a non-empty page,
	 * and every refresh path sets it back to Constant.START_INDEX.
	 */
	private int pageIndex=Constant.START_INDEX;
	/**
	 * Holds the page number from before doRequestMsgList's advance step, so comparing it with
	 * pageIndex tells whether the page just received should be appended.
	 */
	private int lastIndex=0;
	/**
	 * Allows one pageIndex advance on a short page after each first-page load; doRequestMsgList
	 * sets it back to true whenever the first page is loaded.
	 */
	private boolean isFirstLack=true;
	private EMEventListener emListener;// 页面销毁时注销
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initWidget();
		huanxinListener();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().unregisterEventListener(emListener);
	}

	/**
	 * Reloads from the first page whenever the chat SDK reports a new message, so the thread list
	 * picks up incoming messages; other event types are ignored.
	 */
	private void huanxinListener(){
		EMChatManager.getInstance().registerEventListener(emListener =
				new EMEventListener() {
					
					@Override
					public void onEvent(EMNotifierEvent event) {
						switch (event.getEvent()) {
						case EventNewMessage:   //普通消息
							EMMessage message = (EMMessage)  event.getData();
							System.out.println(message.getBody().toString()+" from="+message.getFrom()+"   to="+message.getTo()+"   username="+message.getUserName());
							
							pageIndex=Constant.START_INDEX;
							RequestHTTPGetMessageList();
							break;
						default:
							break;
				}
					}
					});
	}
	

	
	private void initWidget() {
		msgList=new ArrayList<MessageModel>();
		
		tvBack=(TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		
		tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("留言");
		tvTitle.setVisibility(View.VISIBLE);
		loadingDialog=new LoadingDialog(this);
		llNodata=(LinearLayout) findViewById(R.id.ll_nodata);
		tvNodata=(TextView) findViewById(R.id.tv_nodata);
		
		lvMessage=(RefreshListView) findViewById(R.id.lv_message);
		// Pull-down starts again from the first page, which makes doRequestMsgList clear msgList;
		// load-more keeps pageIndex so the next page is appended.
		lvMessage.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageIndex=Constant.START_INDEX;
				RequestHTTPGetMessageList();
			}
			
			@Override
			public void onLoadMoring() {
				RequestHTTPGetMessageList();
			}
		});
		
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(MessageActivity.this,MessageDetailActivity.class);
				// position 0 is the list header
				intent.putExtra("messageModel", msgList.get(position-1));
				startActivity(intent);
			}
			
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Resetting here means that returning from MessageDetailActivity reloads the list from the
		// first page behind the loading dialog.
		pageIndex=Constant.START_INDEX;
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		RequestHTTPGetMessageList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void RequestHTTPGetMessageList() {
		String url = "https://api.server.example/OneArt/msgShowList";
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						doRequestMsgList(response);
						lvMessage.onRefreshFinish();
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						lvMessage.onRefreshFinish();
						ToastUtil.showToast(MessageActivity.this, Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Volley calls getParams when it builds the request body, so page holds pageIndex
				// at that moment rather than when the request was created; userId and token are
				// read through SPUtil, with 0 and an empty string passed as defaults.
				map.put("userId", SPUtil.get(MessageActivity.this, Constant.SP_USER_ID, 0).toString());
				map.put("page", String.valueOf(pageIndex));
				map.put("size", String.valueOf(Constant.PAGE_SIZE));
				map.put("token", SPUtil.get(MessageActivity.this, Constant.SP_TOKEN, "").toString());
				return map;
			}
		};

		RequestQueueSingleton.getInstance(MessageActivity.this).addToRequestQueue(
				strRequest);
	}

	/**
	 * Any exception, such as a non-numeric status, is caught and only printed, and no message is
	 * shown to the user.
	 */
	private void doRequestMsgList(String response) {
		try {
			int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response,
					"status"));
			if (status == Constant.REQUEST_SUCCESS_CODE) {
				String data = JsonUtil.getJsonValueByKey(response, "data");
				List<MessageModel> pageList = new ArrayList<MessageModel>();
				String comList = JsonUtil.getJsonValueByKey(data, "comList");
				pageList = JsonUtil.toObjectList(comList, MessageModel.class);
				
				System.out.println("xiaoxi列表="+pageList.size());

				// A first-page reply replaces the whole list and allows the single short-page
				// advance again.
				if (pageIndex == Constant.START_INDEX) {
					msgList.clear();
					isFirstLack = true;
				}

				// An empty first page swaps the list for the no-data view; an empty later page
				// only shows a toast and leaves pageIndex unchanged.
				if (pageList.size() == 0) {
					if (pageIndex == Constant.START_INDEX) {
						llNodata.setVisibility(View.VISIBLE);
						lvMessage.setVisibility(View.GONE);
						tvNodata.setText("暂无留言数据...");
					} else {
						ToastUtil.showToast(this, "已加载全部数据");
					}
				} else {
					llNodata.setVisibility(View.GONE);
					lvMessage.setVisibility(View.VISIBLE);
					lastIndex = pageIndex;
					
					// With a page size of 10, starting at START_INDEX: a reply of 10 rows advances
					// pageIndex and appends them. A following reply of 4 rows still advances once,
					// because isFirstLack is true, then clears the flag. A further short reply
					// leaves pageIndex equal to lastIndex, so its rows are dropped and a toast is
					// shown instead.
					if (pageList.size() == Constant.PAGE_SIZE) {
						pageIndex++;
					} else {
						if (isFirstLack) {
							pageIndex++;
							isFirstLack = false;
						}
					}

					if (lastIndex != pageIndex) {
						for (MessageModel msgModel : pageList) {
							msgList.add(msgModel);
						}
					} else {
						ToastUtil.showToast(this, "已加载全部数据");
					}
				}

				// The adapter is created on the first successful reply and bound to msgList, so
				// later replies only need notifyDataSetChanged.
				if (adapter == null) {
					adapter = new MessageAdapter(this, msgList);
					lvMessage.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (status == Constant.REQUEST_ERROR_TOKEN) {
				ErrorToken.doLogoutEvent(this);
			} else {
				String msg = JsonUtil.getJsonValueByKey(response, "message");
				ToastUtil.showToast(this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
