/*
 * Collects a year, month and day in a full-width dialog that appears as soon as the object is
 * constructed. The constructor creates and shows an inner AlertDialog, loads its layout, caches
 * the three inputs and two buttons, and sets their hints. Callers attach the OK and cancel
 * handlers, then read the typed text through the getters. dismiss is overridden to close the inner
 * AlertDialog.
 */
package com.zalrinex.firstart.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalrinex.firstart.R;

public class DateDialog extends Dialog{
	private AlertDialog mAlertDialog;
	private EditText etYear,etMonth,etDay;
	private Button btnOk,btnCancel;
	private Context mContext;

	public DateDialog(Context context) {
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
			// Zero padding on the decor view lets the MATCH_PARENT width reach the screen edges.
			window.getDecorView().setPadding(0,0,0,0);  
			//设置dialog宽度铺满，高度自适应
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			// This must precede the findViewById lookups below, which return null against the
			// empty default content.
			window.setContentView(R.layout.view_date_dialog);
			
			//去除键盘获取焦点，解决弹出dialog后输入法界面不弹出的问题
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
			
			//控件之间的关联
			etYear=(EditText) window.findViewById(R.id.et_year);
			etMonth=(EditText) window.findViewById(R.id.et_month);
			etDay=(EditText) window.findViewById(R.id.et_day);
			btnOk=(Button) window.findViewById(R.id.btn_ok);
			btnCancel=(Button) window.findViewById(R.id.btn_cancel);
			
			// Html.fromHtml renders the small tag, so the month and day hints carry an optional
			// note in reduced size and the year hint has none; callers must therefore accept empty
			// month or day text.
			etYear.setHint(Html.fromHtml("年"));
			etMonth.setHint(Html.fromHtml("月"
										+"<small>(可不填)</small>"));
			etDay.setHint(Html.fromHtml("日"
															+"<small>(可不填)</small>"));
		}
	
	/**
	 * Each getter returns the raw text, an empty string when the field was left blank, with no
	 * numeric check.
	 */
	public String getEtShowYear(){
		return etYear.getText().toString();
		}
	public String getEtShowMonth(){
		return etMonth.getText().toString();
		}
	public String getEtShowDays(){
		return etDay.getText().toString();
		}
	/**
	 * Replaces any earlier listener; the handler must call dismiss itself, since the button does
	 * not close the dialog on its own.
	 */
	public void setOkButton(View.OnClickListener ok){
		btnOk.setOnClickListener(ok);
	}
	public void setCancelButton(View.OnClickListener cancel){
		btnCancel.setOnClickListener(cancel);
	}
	/**
	 * Gives direct access to the day EditText for listeners or state changes.
	 */
	public EditText getEtDay(){
		return etDay;
	}
	
	/**
	 * Closes the inner AlertDialog rather than the outer Dialog this class extends.
	 */
	public void dismiss(){
		mAlertDialog.dismiss();
	}
}
