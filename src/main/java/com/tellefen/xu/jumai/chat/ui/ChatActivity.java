/*
 * Opens a one-to-one chat. It reads the peer's chat id from the intent, gets a display name and
 * avatar from the intent or from the locally saved friend list, and hosts a ChatFragment that
 * receives these as arguments. While the screen is alive it listens on the local broadcast bus for
 * contact or group change actions and closes itself when a change names the current peer;
 * onDestroy unregisters that listener.
 */
package com.tellefen.xu.jumai.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.chat.Constant;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.EasyUtils;

import java.util.List;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends FragmentActivity {
	private ChatFragment chatFragment;
	/**
	 * Lowercased chat id of the peer; stays null when the intent has no userId, and the fragment
	 * then gets no userId argument.
	 */
	String toChatUsername;
	private EaseUser easeUser;
	private List<EaseUser> easeUsers;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);

		//get user id
		if (getIntent() != null){
			if (getIntent().getStringExtra("userId") != null) {
				// Lowercased so later equals checks against saved ids and broadcast usernames
				// compare in one case.
				toChatUsername = getIntent().getStringExtra("userId").toLowerCase();
			}
		}

		// Locally saved friend list, searched below by chat id to fill in a name or avatar the
		// intent lacks.
		easeUsers = SaveTools.getFriendList(ChatActivity.this);

		registerBroadcastReceiver();

		String userName = null;
		String avatar = null;
		if (getIntent() == null) {
			for (EaseUser easeUser : easeUsers) {
				LogUtils.i("   easeUser1.getUserHXId()="+easeUser.getUserHXId());
				if (easeUser.getUserHXId().equals(getIntent().getStringExtra("userId").toLowerCase())) {
					userName = easeUser.getName();
					avatar = easeUser.getAvatar();
					break;
				}
			}
		} else if (getIntent().getStringExtra("userName") == null) {
			// With no name in the intent, both name and avatar come from the first saved entry
			// with the same chat id; with no match, both stay null and are passed on as null.
			for (EaseUser easeUser : easeUsers) {
				if (easeUser.getUserHXId().equals(toChatUsername)) {
					userName = easeUser.getName();
					avatar = easeUser.getAvatar();
					break;
				}
			}
		} else {
			// A name in the intent wins; the avatar comes from the intent if present, otherwise
			// from the saved entry with the same chat id.
			userName = getIntent().getStringExtra("userName");
			if (getIntent().getStringExtra("avatar") == null) {
				for (EaseUser easeUser : easeUsers) {
					if (easeUser.getUserHXId().equals(toChatUsername)) {
						avatar = easeUser.getAvatar();
						break;
					}
				}
			} else {
				avatar = getIntent().getStringExtra("avatar");
			}
		}

		// Example: userId "FJMUID42" with no userName extra becomes fjmuid42, and the fragment
		// gets the name and avatar of the saved entry fjmuid42.
		chatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userName", userName);
		bundle.putString("avatar", avatar);
		if (toChatUsername != null) {
			bundle.putString("userId", toChatUsername);
		}
		chatFragment.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.container, chatFragment).commit();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastManager != null && broadcastReceiver != null) {
			broadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			if (intent.getSerializableExtra("EaseUser") != null) {
				easeUser = (EaseUser) intent.getSerializableExtra("EaseUser");
			}
		}
		// Acts only when the peer id and a user from some new intent are both known: if "fjmuid"
		// plus that user's touid equals the current peer, this screen stays; otherwise it finishes
		// and starts a fresh chat screen with the incoming intent.
		if (toChatUsername != null && easeUser != null && easeUser.getTouid() != null) {
			if (toChatUsername.equals("fjmuid"+easeUser.getTouid())) {    
				super.onNewIntent(intent);
			} else {
				finish();
				startActivity(intent);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		if (EasyUtils.isSingleActivity(this)) {
		}
	}

	public String getToChatUsername(){
		return toChatUsername;
	}

	/**
	 * 注册广播接收者
	 */
	private void registerBroadcastReceiver() {
		//定义action过滤
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_CONTACT_CHANAGED);
		intentFilter.addAction(Constant.ACTION_GROUP_CHANAGED);
		// Closes the chat when a contact or group change broadcast carries a username extra equal
		// to the current peer id; broadcasts without extras or username are ignored.
		broadcastReceiver = new BroadcastReceiver() {//广播接收者 接受到对应的action后执行的方法

			@Override
			public void onReceive(Context context, Intent intent) {
				LogUtils.i("@@@@    ChatActivity  广播接收者");
				if (intent != null) {
					Bundle b = intent.getExtras();
					if (b != null) {
						if (b.getString("username") != null) {
							if (toChatUsername != null && toChatUsername.equals(b.getString("username"))) {
								finish();
							}
						}
					}
				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

}
