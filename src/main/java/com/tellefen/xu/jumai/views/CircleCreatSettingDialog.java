/*
 * Lets the user pick one of three circle-creation options in a full-width panel and reports the
 * choice to a callback. The initial choice arrives in the constructor and is drawn once in
 * onCreate by isShowImageView. Each row click then redraws the mark, calls the callback and closes
 * the dialog. The value a row reports is not its position: row one reports TWO, row two reports
 * ONE and row three reports THREE. isShowImageView maps each value back to the mark of that same
 * row.
 */
package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;

public class CircleCreatSettingDialog extends BaseDialog {

	private RelativeLayout dialog_circle_creat_setting_rl;
	private Context context;
	private ImageView dialog_circle_creat_setting_close_iv;

	private ImageView dialog_circle_creat_setting_one_iv;
	private ImageView dialog_circle_creat_setting_two_iv;
	private ImageView dialog_circle_creat_setting_three_iv;

	private RelativeLayout dialog_circle_creat_setting_one_rl;
	private RelativeLayout dialog_circle_creat_setting_two_rl;
	private RelativeLayout dialog_circle_creat_setting_three_rl;

	private TextView dialog_circle_creat_setting_one_tv;
	private TextView dialog_circle_creat_setting_two_tv;
	private TextView dialog_circle_creat_setting_three_tv;

	private DialogCircleCreatCallBack dialogCircleCreatCallBack;

	/**
	 * Initial selection, expected to be ONE, TWO or THREE; it is read only in onCreate, and later
	 * clicks do not update it. Any other value leaves all marks as the layout sets them.
	 */
	private int i;

	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int THREE = 3;

	/**
	 * Receives the value of the chosen row, after the mark is updated and before the dialog
	 * closes.
	 */
	public interface DialogCircleCreatCallBack {
		public void callBack(int i);
	}

	public CircleCreatSettingDialog(Context context, int i, DialogCircleCreatCallBack dialogCircleCreatCallBack) {
		super(context);
		this.context = context;
		this.dialogCircleCreatCallBack = dialogCircleCreatCallBack;
		this.i = i;
	}

	/**
	 * Defaults the selection to TWO, which shows the mark on row one.
	 */
	public CircleCreatSettingDialog(Context context, DialogCircleCreatCallBack dialogCircleCreatCallBack) {
		this(context, TWO, dialogCircleCreatCallBack);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_circle_creat_setting);
		// init must run first because isShowImageView and addListent use the views it looks up.
		init();
		isShowImageView(i);
		addListent();
	}

	void init() {
		dialog_circle_creat_setting_rl = (RelativeLayout) findViewById(R.id.dialog_circle_creat_setting_rl);

		// When MainFragment.width is set (not 0), the panel takes that full width;
		// otherwise it takes the screen width.
		if (TextTools.isNull(MainFragment.width) && MainFragment.width != 0) {
			dialog_circle_creat_setting_rl.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			dialog_circle_creat_setting_rl.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		dialog_circle_creat_setting_close_iv = (ImageView) findViewById(R.id.dialog_circle_creat_setting_close_iv);

		dialog_circle_creat_setting_one_rl = (RelativeLayout) findViewById(R.id.dialog_circle_creat_setting_one_rl);
		dialog_circle_creat_setting_two_rl = (RelativeLayout) findViewById(R.id.dialog_circle_creat_setting_two_rl);
		dialog_circle_creat_setting_three_rl = (RelativeLayout) findViewById(R.id.dialog_circle_creat_setting_three_rl);

		dialog_circle_creat_setting_one_tv = (TextView) findViewById(R.id.dialog_circle_creat_setting_one_tv);
		dialog_circle_creat_setting_two_tv = (TextView) findViewById(R.id.dialog_circle_creat_setting_two_tv);
		dialog_circle_creat_setting_three_tv = (TextView) findViewById(R.id.dialog_circle_creat_setting_three_tv);

		dialog_circle_creat_setting_one_iv = (ImageView) findViewById(R.id.dialog_circle_creat_setting_one_iv);
		dialog_circle_creat_setting_two_iv = (ImageView) findViewById(R.id.dialog_circle_creat_setting_two_iv);
		dialog_circle_creat_setting_three_iv = (ImageView) findViewById(R.id.dialog_circle_creat_setting_three_iv);
	}

	void addListent() {
		setOnClick(dialog_circle_creat_setting_close_iv);
		setOnClick(dialog_circle_creat_setting_one_rl);
		setOnClick(dialog_circle_creat_setting_two_rl);
		setOnClick(dialog_circle_creat_setting_three_rl);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_circle_creat_setting_close_iv:
			dismiss();
			break;
		// Row one reports TWO; isShowImageView(TWO) shows one_iv, so the mark and the value stay
		// paired here just as in the other rows.
		case R.id.dialog_circle_creat_setting_one_rl:
			isShowImageView(TWO);
			// The callback is optional; with none set, the click only moves the mark and closes
			// the dialog.
			if(dialogCircleCreatCallBack!=null){
				dialogCircleCreatCallBack.callBack(TWO);
			}
			dismiss();
			break;
		// Row two reports ONE, which isShowImageView pairs with two_iv.
		case R.id.dialog_circle_creat_setting_two_rl:
			isShowImageView(ONE);
			if(dialogCircleCreatCallBack!=null){
				dialogCircleCreatCallBack.callBack(ONE);
			}
			dismiss();
			break;
		case R.id.dialog_circle_creat_setting_three_rl:
			isShowImageView(THREE);
			if(dialogCircleCreatCallBack!=null){
				dialogCircleCreatCallBack.callBack(THREE);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the mark for value i and hides the other two; for example, ONE shows two_iv and hides
	 * one_iv and three_iv. Each change is guarded, so a mark already in the target state is left
	 * alone. A mark that is INVISIBLE is neither shown nor hidden, and values outside 1 to 3
	 * change nothing.
	 */
	void isShowImageView(int i) {
		switch (i) {
		case ONE:
			if (dialog_circle_creat_setting_one_iv.getVisibility() == View.VISIBLE) {
				dialog_circle_creat_setting_one_iv.setVisibility(View.GONE);
			}

			if (dialog_circle_creat_setting_two_iv.getVisibility() == View.GONE) {
				dialog_circle_creat_setting_two_iv.setVisibility(View.VISIBLE);
			}

			if (dialog_circle_creat_setting_three_iv.getVisibility() == View.VISIBLE) {
				dialog_circle_creat_setting_three_iv.setVisibility(View.GONE);
			}
			break;
		case TWO:
			if (dialog_circle_creat_setting_one_iv.getVisibility() == View.GONE) {
				dialog_circle_creat_setting_one_iv.setVisibility(View.VISIBLE);
			}

			if (dialog_circle_creat_setting_two_iv.getVisibility() == View.VISIBLE) {
				dialog_circle_creat_setting_two_iv.setVisibility(View.GONE);
			}

			if (dialog_circle_creat_setting_three_iv.getVisibility() == View.VISIBLE) {
				dialog_circle_creat_setting_three_iv.setVisibility(View.GONE);
			}
			break;
		case THREE:
			if (dialog_circle_creat_setting_one_iv.getVisibility() == View.VISIBLE) {
				dialog_circle_creat_setting_one_iv.setVisibility(View.GONE);
			}

			if (dialog_circle_creat_setting_two_iv.getVisibility() == View.VISIBLE) {
				dialog_circle_creat_setting_two_iv.setVisibility(View.GONE);
			}

			if (dialog_circle_creat_setting_three_iv.getVisibility() == View.GONE) {
				dialog_circle_creat_setting_three_iv.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
}
