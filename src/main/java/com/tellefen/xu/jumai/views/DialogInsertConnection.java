package com.tellefen.xu.jumai.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseDialog;
import com.tellefen.xu.jumai.tools.Screen;

/**
 * 贴子或评论 插入链接
 *
 */
public class DialogInsertConnection extends BaseDialog {

	private TextView dilog_insert_connection_tv;

	private ImageView dialog_insert_connection_clear_iv;
	private EditText dialog_insert_connection_et;

	private TextView dialog_insert_connection_text_tv;
	private EditText dialog_insert_connection_text_et;

	private TextView dialog_insert_connection_cancel_tv;
	private TextView dialog_insert_connection_sure_tv;

	/**
	 * Prefill values; a null constructor argument keeps the empty default. The confirm handler
	 * reads the fields' current text into locals of the same names, so these fields serve only as
	 * prefill.
	 */
	private String linkText = "";
	private String linkUrl = "";

	private Context context;
	/**
	 * Created for the first message, then reused with new text and duration for later ones.
	 */
	private Toast toast;

	private InsertConnectionCallBack insertConnectionCallBack;

	public DialogInsertConnection(Context context, String text, String url, InsertConnectionCallBack insertConnectionCallBack) {
		super(context);
		if (text != null) {
			this.linkText = text;
		}
		if (url != null) {
			this.linkUrl = url;
		}
		this.context = context;
		this.insertConnectionCallBack = insertConnectionCallBack;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_insert_connection);
		initView();
		initListent();
	}

	void initView() {
		dilog_insert_connection_tv = (TextView) findViewById(R.id.dilog_insert_connection_tv);
		// Width is five sixths of the screen (1080 gives 900); height is a fixed 92 pixels.
		dilog_insert_connection_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context) * 5 / 6, 92));
		dialog_insert_connection_clear_iv = (ImageView) findViewById(R.id.dialog_insert_connection_clear_iv);
		dialog_insert_connection_et = (EditText) findViewById(R.id.dialog_insert_connection_et);
		dialog_insert_connection_et.setText(linkUrl);
		dialog_insert_connection_text_tv = (TextView) findViewById(R.id.dialog_insert_connection_text_tv);
		dialog_insert_connection_text_et = (EditText) findViewById(R.id.dialog_insert_connection_text_et);
		dialog_insert_connection_text_et.setText(linkText);
		dialog_insert_connection_cancel_tv = (TextView) findViewById(R.id.dialog_insert_connection_cancel_tv);
		dialog_insert_connection_sure_tv = (TextView) findViewById(R.id.dialog_insert_connection_sure_tv);
	}

	void initListent() {
		setOnClick(dialog_insert_connection_clear_iv);
		setOnClick(dialog_insert_connection_cancel_tv);
		setOnClick(dialog_insert_connection_sure_tv);
		// Keeps the display text at charMaxNum = 20. With 23 characters typed, the label shows
		// 23/20, the toast warns, the text is cut to its first 20 characters and the cursor moves
		// to 20. That setText fires this watcher again, which now finds 20 and sets the label to
		// 20/20.
		dialog_insert_connection_text_et.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;
			private final int charMaxNum = 20;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = dialog_insert_connection_text_et.getSelectionStart();
				editEnd = dialog_insert_connection_text_et.getSelectionEnd();
				if (temp.length() > charMaxNum) {
					dialog_insert_connection_text_tv.setText(temp.length() + "/" + charMaxNum);
					if (toast == null) {
						toast = Toast.makeText(context, "填写的内容不能超过" + charMaxNum + "个字", Toast.LENGTH_SHORT);
					} else {
						toast.setText("填写的内容不能超过" + charMaxNum + "个字");
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
					dialog_insert_connection_text_et.setText(s.toString().substring(0, charMaxNum));
					dialog_insert_connection_text_et.setSelection(charMaxNum);
				} else {
					dialog_insert_connection_text_tv.setText(dialog_insert_connection_text_et.getText().length() + "/" + charMaxNum);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.dialog_insert_connection_clear_iv:// 清除输入框的内容
			dialog_insert_connection_et.getText().clear();
			break;
		case R.id.dialog_insert_connection_cancel_tv:// 关闭对话框
			dismiss();
			break;
		case R.id.dialog_insert_connection_sure_tv:// 添加链接（插入超链接到输入框）
			// Only the address is trimmed; the display text keeps its spaces, so text made only of
			// spaces counts as present.
			String linkUrl = dialog_insert_connection_et.getText().toString().trim();
			String linkText = dialog_insert_connection_text_et.getText().toString();
			// If both fields are empty, the dialog closes with no callback. If exactly one is
			// empty, a toast is shown and the dialog stays open for correction.
			if (TextUtils.isEmpty(linkText) && TextUtils.isEmpty(linkUrl)) {
				dismiss();
				break;
			}
			if (TextUtils.isEmpty(linkText) && !TextUtils.isEmpty(linkUrl)) {
				if (toast == null) {
					toast = Toast.makeText(context, "显示文字不能为空", Toast.LENGTH_SHORT);
				} else {
					toast.setText("显示文字不能为空");
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
				break;
			}
			if (!TextUtils.isEmpty(linkText) && TextUtils.isEmpty(linkUrl)) {
				if (toast == null) {
					toast = Toast.makeText(context, "链接不能为空", Toast.LENGTH_SHORT);
				} else {
					toast.setText("链接不能为空");
					toast.setDuration(Toast.LENGTH_SHORT);
				}
				toast.show();
				break;
			}
			String url1 = linkUrl.toLowerCase();
			// 分析开头
			if (url1.startsWith("http://") || url1.startsWith("https://")) {
				// insertConnectionCallBack is called without a null check, so every caller must
				// supply one.
				insertConnectionCallBack.CallBack(linkText, linkUrl);
			} else {
				insertConnectionCallBack.CallBack(linkText, "http://" + linkUrl);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface InsertConnectionCallBack {
		public void CallBack(String text, String url);
	}
}
