/*
 * Collects a start date and an end date as six separate text fields in a full-width dialog that
 * appears as soon as the object is constructed. The constructor builds and shows an inner
 * AlertDialog, loads its layout, and caches the six inputs and the two buttons. Callers then
 * attach click handlers with setOkButton and setCancelButton and read the typed text through the
 * getters. The constructor shows only the inner AlertDialog, not the outer Dialog, and dismiss is
 * overridden to close that inner one.
 */
package com.zalrinex.firstart.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalrinex.firstart.R;

public class AuctionDateDialog extends Dialog{
	/**
	 * The window actually displayed; every cached widget below lives inside it.
	 */
	private AlertDialog mAlertDialog;
	private EditText etStartYear,etStartMonth,etStartDay,etEndYear,etEndMonth
							,etEndDay;
	private Button btnOk,btnCancel;
	private Context mContext;
	
	public AuctionDateDialog(Context context) {
		super(context);
		mContext=context;
		initWidget();
	}
	private void initWidget(){
		//得到一个Alertialog.Builder对象，即下面通过new新建的，为了通过此创建自定义的Dialog对象
				mAlertDialog = new AlertDialog.Builder(mContext)
						.create();
				// The back key can close it without either button listener running.
				mAlertDialog.setCancelable(true);
				mAlertDialog.show();
				// 注意:下面的语句必须放在dialog.show()方法之后

			Window window = mAlertDialog.getWindow();
			// Zero padding on the decor view lets the MATCH_PARENT width below reach the screen
			// edges.
			window.getDecorView().setPadding(0,0,0,0);  
			//设置dialog宽度铺满，高度自适应
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			// This replaces the empty AlertDialog content, so the findViewById lookups below must
			// come after it or they return null.
			window.setContentView(R.layout.view_auction_date_dialog);
			
			//去除键盘获取焦点，解决弹出dialog后输入法界面不弹出的问题
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
			
			//控件之间的关联
			etStartYear=(EditText) window.findViewById(R.id.et_start_year);
			etStartMonth=(EditText) window.findViewById(R.id.et_start_month);
			etStartDay=(EditText) window.findViewById(R.id.et_start_day);
			etEndYear=(EditText) window.findViewById(R.id.et_end_year);
			etEndMonth=(EditText) window.findViewById(R.id.et_end_month);
			etEndDay=(EditText) window.findViewById(R.id.et_end_day);
			btnOk=(Button) window.findViewById(R.id.btn_ok);
			btnCancel=(Button) window.findViewById(R.id.btn_cancel);
		}
		
	/**
	 * Each getter returns the raw field text, an empty string when nothing was typed; no parsing
	 * or range check is done, so callers must validate values such as a month of 13.
	 */
	public String getEtStartYear(){
		return etStartYear.getText().toString();
		}
	public String getEtStartMonth(){
		return etStartMonth.getText().toString();
		}
	public String getEtStartDays(){
		return etStartDay.getText().toString();
		}
	public String getEtEndYear(){
		return etEndYear.getText().toString();
		}
	public String getEtEndMonth(){
		return etEndMonth.getText().toString();
		}
	public String getEtEndDays(){
		return etEndDay.getText().toString();
		}
	/**
	 * Exposes the end-day EditText itself so callers can attach listeners or change its state, not
	 * only read its text.
	 */
	public EditText getEtEndDay(){
		return etEndDay;
	}
	/**
	 * The listener replaces any earlier one on the button; nothing here closes the dialog, so the
	 * handler must call dismiss itself when done.
	 */
	public void setOkButton(View.OnClickListener ok){
		btnOk.setOnClickListener(ok);
	}
	public void setCancelButton(View.OnClickListener cancel){
		btnCancel.setOnClickListener(cancel);
	}
	/**
	 * Closes the inner AlertDialog, the window the constructor showed; the outer Dialog's own
	 * dismiss is bypassed.
	 */
	public void dismiss(){
		mAlertDialog.dismiss();
	}
}
