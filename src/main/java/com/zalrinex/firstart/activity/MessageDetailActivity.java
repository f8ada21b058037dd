/*
 * Shows the conversation between the signed-in user and one other user, chosen from the
 * MessageModel passed in the "messageModel" extra, and lets the user post a reply. setData works
 * out the other party's id into toUid, posts to changeStatus and loads the first page from
 * msgDetailShowList; every later load and send targets toUid. Pulling down the MyListView requests
 * the page that pageIndex holds without resetting it, and doLoadMsgDetailList inserts the fetched
 * rows at the top of msgList. A successful send and each new-message event from EMChatManager
 * reset pageIndex and reload from the first page. The chat listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.zalrinex.firstart.activity;

import android.app.Activity;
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
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.zalrinex.firstart.Constant;
import com.zalrinex.firstart.ErrorToken;
import com.zalrinex.firstart.R;
import com.zalrinex.firstart.adapter.MsgDetailAdapter;
import com.zalrinex.firstart.model.MessageDetailModel;
import com.zalrinex.firstart.model.MessageModel;
import com.zalrinex.firstart.util.JsonUtil;
import com.zalrinex.firstart.util.RequestQueueSingleton;
import com.zalrinex.firstart.util.SPUtil;
import com.zalrinex.firstart.util.StringUtil;
import com.zalrinex.firstart.util.ToastUtil;
import com.zalrinex.firstart.widget.LoadingDialog;
import com.zalrinex.firstart.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDetailActivity extends Activity implements View.OnClickListener {
	private TextView tvBack;
	private TextView tvTitle;
	private EditText etReplyContent;
	private Button btnSend;
	private MyListView lvMsgDetail;
	private LoadingDialog loadingDialog;
	private EMEventListener emListener;// 页面销毁时注销

	private MsgDetailAdapter adapter;

	private List<MessageDetailModel> msgList;
	/**
	 * Page requested by the next detail load; it is advanced by doLoadMsgDetailList and reset by
	 * setData, by a successful send and by the chat listener.
	 */
	private int pageIndex = Constant.START_INDEX;
	private int lastIndex = 0;
	private boolean isFirstLack = true;
	/**
	 * Id of the other participant. setData sets it once, and every request on this screen uses it.
	 */
	private int toUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		initWidget();

		huanxinListener();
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
		EMChatManager.getInstance().unregisterEventListener(emListener);
	}

	private void huanxinListener() {
		EMChatManager.getInstance().registerEventListener(emListener =
				new EMEventListener() {

					@Override
					public void onEvent(EMNotifierEvent event) {
						switch (event.getEvent()) {
						case EventNewMessage: // 普通消息
							EMMessage message = (EMMessage) event.getData();
							System.out.println(message.getBody().toString()
									+ " from=" + message.getFrom() + "   to="
									+ message.getTo() + "   username="
									+ message.getUserName());

							pageIndex = Constant.START_INDEX;
							
							// Reloads with the toUid field, so a new message always refreshes the
							// conversation that is open.
							requestHTTPLookMsgDetail(toUid);

							break;
						default:
							break;
						}
					}
				});
	}

	private void initWidget() {
		loadingDialog = new LoadingDialog(this);

		msgList = new ArrayList<MessageDetailModel>();

		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("留言");
		tvTitle.setVisibility(View.VISIBLE);

		etReplyContent = (EditText) findViewById(R.id.et_reply_content);

		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		lvMsgDetail = (MyListView) findViewById(R.id.lv_msg_detail);
		// The adapter is bound to msgList before any request is sent, so doLoadMsgDetailList
		// updates the view through notifyDataSetChanged.
		adapter = new MsgDetailAdapter(this, msgList);
		lvMsgDetail.setAdapter(adapter);
		lvMsgDetail
				.setonRefreshListener(new MyListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// pageIndex is not reset here, so each pull requests the page after the
						// last one that advanced it, which brings in older rows above the current
						// ones.
						requestHTTPLookMsgDetail(toUid);
					}
				});
		// setData must run after the dialog and adapter exist, because it shows the dialog and
		// starts the first load.
		setData();
	}

	private void setData() {
		// The caller must supply the "messageModel" extra, as MessageActivity does; without it
		// msgModel is null and reading its fields throws.
		MessageModel msgModel = (MessageModel) getIntent()
				.getSerializableExtra("messageModel");

		int myUserId = Integer.parseInt(SPUtil.get(this, Constant.SP_USER_ID, 0).toString());

		// toUid becomes whichever of the thread's two ids is not the signed-in user. If the stored
		// id is 7 and the model has userId 7 and comUserId 12, toUid is 12. If instead userId is
		// 12 and comUserId is 7, toUid is also 12.
		if (myUserId == msgModel.userId) {
			// 我是发起者跟对方聊天
			toUid = msgModel.comUserId;
		} else {
			toUid = msgModel.userId;
		}

		pageIndex = Constant.START_INDEX;
		loadingDialog.setTitle("数据加载中...");
		loadingDialog.show();
		// Both requests are queued together and finish in no fixed order; only the detail load
		// dismisses the dialog.
		requestHTTPChangeStatus();
		requestHTTPLookMsgDetail(toUid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			doSendMessagEvent();

			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void doSendMessagEvent() {
		String content = etReplyContent.getText().toString();
		// When StringUtil.isNull reports the text as empty, a toast is shown and no request is
		// sent.
		if (StringUtil.isNull(content)) {
			ToastUtil.showToast(MessageDetailActivity.this, "发送的内容不能为空");
		} else {
			requestHTTPLeaveMsg(toUid, content);

		}
	}

	private void requestHTTPLookMsgDetail(final int toId) {
		String url = "https://api.server.example/OneArt/msgDetailShowList";
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						lvMsgDetail.onRefreshComplete();
						doLoadMsgDetailList(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						lvMsgDetail.onRefreshComplete();
						ToastUtil.showToast(MessageDetailActivity.this,
								Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId",
						SPUtil.get(MessageDetailActivity.this, Constant.SP_USER_ID, 0).toString());
				// comUserId comes from the toId argument, not the toUid field; page is read when
				// Volley builds the body, so it holds pageIndex at dispatch time.
				map.put("comUserId", String.valueOf(toId));
				map.put("page", String.valueOf(pageIndex));
				map.put("size", String.valueOf(Constant.PAGE_SIZE));
				map.put("token", SPUtil.get(MessageDetailActivity.this, Constant.SP_TOKEN, "").toString());
				return map;
			}
		};

		RequestQueueSingleton.getInstance(MessageDetailActivity.this).addToRequestQueue(
				strRequest);
	}

	private void doLoadMsgDetailList(String response) {
		try {
			int status = Integer.parseInt(JsonUtil.getJsonValueByKey(response,
					"status"));
			if (status == Constant.REQUEST_SUCCESS_CODE) {
				String data = JsonUtil.getJsonValueByKey(response, "data");
				List<MessageDetailModel> pageList = new ArrayList<MessageDetailModel>();
				String msgDetailList = JsonUtil.getJsonValueByKey(data,
						"msgDetailList");
				pageList = JsonUtil.toObjectList(msgDetailList, MessageDetailModel.class);

				// A first-page reply replaces the conversation and allows the single short-page
				// advance again.
				if (pageIndex == Constant.START_INDEX) {
					msgList.clear();
					isFirstLack = true;
				}

				if (pageList.size() == 0) {
					// An empty first page leaves the cleared list showing nothing; an empty later
					// page only shows a toast.
					if (pageIndex == Constant.START_INDEX) {

					} else {
						ToastUtil.showToast(this, "已加载全部数据");
					}
				} else {
					lastIndex = pageIndex;
					// This follows the same advance rule as the message list. A full page advances
					// pageIndex, and so does the first short page after a first-page load. Any
					// later short page leaves lastIndex equal to pageIndex, so its rows are
					// dropped and a toast is shown.
					if (pageList.size() == Constant.PAGE_SIZE) {
						pageIndex++;
					} else {
						if (isFirstLack) {
							pageIndex++;
							isFirstLack = false;
						}
					}

					if (lastIndex != pageIndex) {
						for (MessageDetailModel msgModel : pageList) {
							// Inserting each row at index 0 puts the page above the existing rows
							// in reverse order: with [a, b] shown and a page [c, d], c gives [c,
							// a, b] and then d gives [d, c, a, b].
							msgList.add(0, msgModel);
						}
					} else {
						ToastUtil.showToast(this, "已加载全部数据");
					}
				}

				// initWidget has already set the adapter, so the else branch here just calls
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new MsgDetailAdapter(this, msgList);
					lvMsgDetail.setAdapter(adapter);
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

	/**
	 * Posts the typed content for comUserId to sendMsg. No loading dialog is used, and the input
	 * box is cleared only after a success status.
	 */
	private void requestHTTPLeaveMsg(final int comUserId, final String content) {
		String url = "https://api.server.example/OneArt/sendMsg";
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							int status = Integer.parseInt(JsonUtil
									.getJsonValueByKey(response, "status"));
							if (status == Constant.REQUEST_SUCCESS_CODE) {
								etReplyContent.setText("");
								// Resetting to the first page before reloading makes
								// doLoadMsgDetailList replace msgList, so the sent message appears
								// with the latest page.
								pageIndex = Constant.START_INDEX;
								requestHTTPLookMsgDetail(comUserId);
							} else if (status == Constant.REQUEST_ERROR_TOKEN) {
								ErrorToken.doLogoutEvent(MessageDetailActivity.this);
							} else {
								String msg = JsonUtil.getJsonValueByKey(
										response, "message");
								ToastUtil.showToast(MessageDetailActivity.this, msg);
							}
						} catch (Exception e) {
							// A reply that cannot be parsed is only printed; the typed text stays
							// in the box.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On a network error only a toast is shown, and the unsent text is kept in
						// the input box.
						ToastUtil.showToast(MessageDetailActivity.this,
								Constant.ERROR_CONNECT_TO_SERVER);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId",
						SPUtil.get(MessageDetailActivity.this, Constant.SP_USER_ID, 0)
								.toString());
				map.put("comUserId", String.valueOf(comUserId));
				map.put("content", content);
				map.put("token", SPUtil.get(MessageDetailActivity.this, Constant.SP_TOKEN, "").toString());
				return map;
			}
		};

		RequestQueueSingleton.getInstance(MessageDetailActivity.this).addToRequestQueue(
				strRequest);
	}
	
	/**
	 * Posts the current user id, toUid and token to changeStatus. Both the reply and any error are
	 * ignored, so this request has no effect on the screen. It reads toUid in getParams, so it
	 * must be queued after setData assigns it.
	 */
	private void requestHTTPChangeStatus() {
		String url = "https://api.server.example/OneArt/changeStatus";
		StringRequest strRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId",
						SPUtil.get(MessageDetailActivity.this, Constant.SP_USER_ID, 0)
								.toString());
				map.put("comUserId", String.valueOf(toUid));
				map.put("token", SPUtil.get(MessageDetailActivity.this, Constant.SP_TOKEN, "").toString());
				return map;
			}
		};

		RequestQueueSingleton.getInstance(MessageDetailActivity.this).addToRequestQueue(
				strRequest);
	}
}
