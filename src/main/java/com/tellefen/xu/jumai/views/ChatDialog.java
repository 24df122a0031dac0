/*
 * Shows a confirmation dialog whose confirm button signs the user out: it logs out of EMClient,
 * clears saved user and mail data, reapplies the saved push preferences and opens LoginActivity.
 * Push preferences flow from SaveTools into JPushInterface. Alias and tag updates are not sent
 * directly but posted to mHandler, whose handleMessage calls JPushInterface.setAliasAndTags with
 * mAliasCallback or mTagsCallback. Those callbacks re-post the same message after one minute when
 * the result code is 6002 and JPushUtil reports a connection. The retry therefore repeats through
 * the handler until another code arrives or the device is offline.
 */
package com.tellefen.xu.jumai.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.LoginActivity;
import com.tellefen.xu.jumai.fragments.MainFragment;
import com.tellefen.xu.jumai.tools.JPushUtil;
import com.tellefen.xu.jumai.tools.PushSet;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.Screen;
import com.tellefen.xu.jumai.tools.TextTools;
import com.hyphenate.chat.EMClient;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 聊天页对话框
 */
public class ChatDialog extends Dialog implements View.OnClickListener {

	/**
	 * Context passed in at construction; used for the title width fallback, SaveTools, every JPush
	 * call and starting LoginActivity.
	 */
	private Context context;

	private TextView dialog_chat_sure_tv;
	private TextView dialog_chat_title_tv;

	/**
	 * Copies of the saved notice switches, filled only by pushSet each time it runs.
	 */
	private boolean isPush;
	private boolean isSound;
	private boolean isVibrator;
	/**
	 * Message codes for mHandler; they must differ so handleMessage can tell an alias update from
	 * a tag update.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	public ChatDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_chat);
		// Touching outside does not close the dialog, so it closes through the confirm button or
		// the back key.
		setCanceledOnTouchOutside(false);
		dialog_chat_title_tv = (TextView) findViewById(R.id.dialog_chat_title_tv);
		// When MainFragment.width is set (not 0), the title is four fifths of that width
		// (1080 gives 864); otherwise it spans the full screen width.
		if(TextTools.isNull(MainFragment.width) && MainFragment.width != 0){
			dialog_chat_title_tv.setLayoutParams(new LinearLayout.LayoutParams(MainFragment.width * 4 / 5 , LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			dialog_chat_title_tv.setLayoutParams(new LinearLayout.LayoutParams(Screen.getWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		dialog_chat_sure_tv = (TextView) findViewById(R.id.dialog_chat_sure_tv);
		dialog_chat_sure_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_chat_sure_tv:
			// Chat logout and clearing saved data happen before push settings are reapplied and
			// before LoginActivity starts; dismiss comes last, after context has been used.
			EMClient.getInstance().logout(true);
			MainFragment.isChannel = true;
			SaveTools.clearUserInfo(context);
			SaveTools.clearMail(context);
			pushSet();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads three saved switches. When push is on, it resumes a stopped push service and queues
	 * alias and tag updates; otherwise it stops push. In both branches the sound and vibration
	 * flags go to PushSet.
	 */
	private void pushSet() {
		isPush = SaveTools.getBooleanPush(context, "mnotice");
		isSound = SaveTools.getBooleanPush(context, "snotice");
		isVibrator = SaveTools.getBooleanPush(context, "vnotice");
		if (isPush) {
			if (JPushInterface.isPushStopped(context)) {
				JPushInterface.resumePush(context);
			}
			setAlias("");
			setTag("");
		} else {
			JPushInterface.stopPush(context);
		}
		PushSet.setting(context, isSound, isVibrator);
	}

	private void setAlias(String alias) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * Wraps the tag in a one-element array and keeps it only when TextTools.isNull accepts it. If
	 * a kept tag then fails JPushUtil.isValidTagAndAlias, nothing is sent. Otherwise the set,
	 * which may be empty, is posted as MSG_SET_TAGS.
	 */
	void setTag(String tag) {
		String sTags[] = {tag};
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sTags) {
			if (TextTools.isNull(sTagItme)) {
				if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
					return;
				}
				tagSet.add(sTagItme);
			}
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// On 6002 with a connection, the same alias is re-posted after 1000 * 60 = 60000 ms;
			// every other code ends the attempt.
			case 6002:
				if (JPushUtil.isConnected(context)) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:

			}
		}
	};

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Same retry as the alias callback, but it re-posts the tag set that came back in the
			// result.
			case 6002:
				if (JPushUtil.isConnected(context)) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				}
				break;
			default:

			}

		}
	};

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the dialog; both set calls and their delayed retries run there.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// An alias message passes null tags and a tag message passes null alias. Each kind
				// uses its own callback, so a retry re-posts the right message kind.
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:

			}
		}
	};
}
