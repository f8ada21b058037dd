/*
 * Wraps an inner Dialog with the progress_dialog style that shows a loading layout with one
 * message line on a transparent background. Unlike the other dialogs, it does not appear on
 * construction: show and dismiss are overridden to act on the inner dialog. setTitle changes the
 * message text.
 */
package com.zalrinex.firstart.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zalrinex.firstart.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private Dialog loadingDialog;//界面控件依赖在上下文中（mCotext）,所以传入上下文
	private TextView tvMsg;
	
	public LoadingDialog(Context context) { 
		super(context); 
		mContext	=	context;
		initDialog();
	} 
	private void initDialog(){
		loadingDialog =new Dialog(mContext,R.style.progress_dialog);
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.view_loading_dialog);  
	    window.setBackgroundDrawableResource(android.R.color.transparent);
		tvMsg = (TextView) loadingDialog.findViewById(R.id.id_tv_loadingmsg);
	}
	/**
	 * This takes a String, so it changes the message line instead of a window title.
	 */
	public void setTitle(String msg) {
		tvMsg.setText(msg);
	}
	@Override
    public void dismiss() {
        loadingDialog.dismiss();
    }  
    @Override  
    public void show() {  
        loadingDialog.show();  
    }
}
