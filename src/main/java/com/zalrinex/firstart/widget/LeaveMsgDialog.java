/*
 * Shows a message-entry dialog as soon as it is constructed, using an inner Dialog with the
 * my_dialog style that holds one text field and a send button. Callers attach the send handler
 * with setButtonSend and read the typed text with getMsgContent. dismiss closes the inner dialog.
 */
package com.zalrinex.firstart.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zalrinex.firstart.R;

public class LeaveMsgDialog extends Dialog{
	private Dialog mDialog;
	private EditText etMsgContent;
	private Button btnSend;
	private Context mContext;
	
	public LeaveMsgDialog(Context context) {
		super(context);
		mContext=context;
		initWidgets();
	}
	private void initWidgets(){
		mDialog=new Dialog(mContext,R.style.my_dialog);
		mDialog.show();
		mDialog.setCancelable(true);
		Window window=mDialog.getWindow();
		// Content is set before the lookups, which would return null against an empty window.
		window.setContentView(R.layout.dialog_leave_msg);
		etMsgContent=(EditText) window.findViewById(R.id.et_msg_content);
		btnSend=(Button) window.findViewById(R.id.btn_send_msg);
	}
	public void setButtonSend(View.OnClickListener send){
		btnSend.setOnClickListener(send);
	}
	/**
	 * Returns the raw text, an empty string if nothing was typed.
	 */
	public String getMsgContent(){
		return etMsgContent.getText().toString();
	}
	public void dismiss(){
		mDialog.dismiss();
	}
}
