/*
 * Shows a post-report dialog with five reasons as radio buttons and passes the chosen reason text
 * to ReportCallBack when the right button is pressed. report_str starts as the first button's
 * trimmed text, set in addListent after init has found the views. Each radio click replaces it
 * with that button's trimmed text. The close icon and the left button only dismiss; the right
 * button sends report_str and then dismisses.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.tools.TextTools;

/**
 * 帖子举报
 *
 */
public class DialogCircleReport extends BaseDialog {
	private RelativeLayout dialog_circle_report_rl;
	private TextView dialog_circle_report_title_tv;
	private ImageView dialog_circle_report_close_iv;
	private RadioButton dialog_circle_report_1_rb,dialog_circle_report_2_rb,dialog_circle_report_3_rb,dialog_circle_report_4_rb,dialog_circle_report_5_rb;
	private TextView dialog_left_tv,dialog_right_tv;

	/**
	 * Set only by the two-argument constructor; the other constructors leave it null, so the right
	 * button then only closes the dialog.
	 */
	private ReportCallBack reportCallBack;
	/**
	 * Reason text sent on confirm; once onCreate has run it is never null, because it is seeded
	 * from the first button.
	 */
	private String report_str;
	private RadioGroup dialog_circle_report_rg;

	public DialogCircleReport(Context context, ReportCallBack reportCallBack) {
		super(context);
		this.reportCallBack = reportCallBack;
	}

	public DialogCircleReport(Context context, int themeResId) {
		super(context, themeResId);
	}

	public DialogCircleReport(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_circle_report);
		
		init();
		addListent();
	}
	
	void init(){
		dialog_circle_report_rl = (RelativeLayout) findViewById(R.id.dialog_circle_report_rl);
		dialog_circle_report_title_tv = (TextView) findViewById(R.id.dialog_circle_report_title_tv);
		dialog_circle_report_close_iv = (ImageView) findViewById(R.id.dialog_circle_report_close_iv);
		dialog_circle_report_1_rb = (RadioButton) findViewById(R.id.dialog_circle_report_1_rb);
		dialog_circle_report_2_rb = (RadioButton) findViewById(R.id.dialog_circle_report_2_rb);
		dialog_circle_report_3_rb = (RadioButton) findViewById(R.id.dialog_circle_report_3_rb);
		dialog_circle_report_4_rb = (RadioButton) findViewById(R.id.dialog_circle_report_4_rb);
		dialog_circle_report_5_rb = (RadioButton) findViewById(R.id.dialog_circle_report_5_rb);
		dialog_left_tv =(TextView) findViewById(R.id.dialog_left_tv);
		dialog_right_tv =(TextView) findViewById(R.id.dialog_right_tv);
		dialog_circle_report_rg = (RadioGroup) findViewById(R.id.dialog_circle_report_rg);
	}
	
	void addListent(){
		setOnClick(dialog_circle_report_close_iv);
		setOnClick(dialog_circle_report_1_rb);
		setOnClick(dialog_circle_report_2_rb);
		setOnClick(dialog_circle_report_3_rb);
		setOnClick(dialog_circle_report_4_rb);
		setOnClick(dialog_circle_report_5_rb);
		setOnClick(dialog_left_tv);
		setOnClick(dialog_right_tv);
		// Seeds the default reason, so confirming without touching a button still reports the
		// first reason; this needs init to have run first.
		report_str = dialog_circle_report_1_rb.getText().toString().trim();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_circle_report_close_iv:
			dismiss();
			break;
		case R.id.dialog_circle_report_1_rb:
			report_str = dialog_circle_report_1_rb.getText().toString().trim();
			break;
		case R.id.dialog_circle_report_2_rb:
			report_str = dialog_circle_report_2_rb.getText().toString().trim();
			break;
		case R.id.dialog_circle_report_3_rb:
			report_str = dialog_circle_report_3_rb.getText().toString().trim();
			break;
		case R.id.dialog_circle_report_4_rb:
			report_str = dialog_circle_report_4_rb.getText().toString().trim();
			break;
		case R.id.dialog_circle_report_5_rb:
			report_str = dialog_circle_report_5_rb.getText().toString().trim();
			break;
		case R.id.dialog_left_tv:
			dismiss();
			break;
		case R.id.dialog_right_tv:
			if(reportCallBack!=null){
				reportCallBack.callBack(report_str);
			}
			dismiss();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 设置右边Text
	 * @param str
	 */
	public void setRightText(String str){
		// dialog_right_tv is found in init, so this needs onCreate to have run. The text is
		// replaced only when TextTools.isNull(str) returns true; otherwise the layout's text
		// stays.
		if(TextTools.isNull(str)){
			dialog_right_tv.setText(str);
		}
	}
	
	/**
	 * Receives the trimmed text of the chosen reason button.
	 */
	public interface ReportCallBack{
		public void callBack(String str);
	}
}
