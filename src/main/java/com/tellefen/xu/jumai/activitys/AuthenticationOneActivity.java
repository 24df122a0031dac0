/*
 * First step of identity verification: a title bar with a back button, and a next button that
 * opens the second step. The current instance is kept in a static field so that a later step can
 * finish this screen once the upload succeeds.
 */
package com.tellefen.xu.jumai.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class AuthenticationOneActivity extends BaseActivity {
	private TopBarTitle tbt;
	private TextView authentication_next_tv;
	private static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_one);
		activity = this;
		init();
		addListent();
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only if it still points to this instance, so a newer
		// instance that has already replaced it keeps its reference.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	void init() {
		tbt = (TopBarTitle) findViewById(R.id.tbt);
		tbt.setLeft(true);
		tbt.setRight(false);
		authentication_next_tv = (TextView) findViewById(R.id.authentication_next_tv);
	}

	void addListent() {
		tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
			@Override
			public void setLeftBack() {
				AuthenticationOneActivity.this.finish();
			}

			@Override
			public void setRightBack() {

			}
		});
		setOnClick(authentication_next_tv);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.authentication_next_tv: {
				Intent intent = new Intent(AuthenticationOneActivity.this, AuthenticationTwoActivtiy.class);
				AuthenticationOneActivity.this.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Returns null before onCreate has run and after this instance is destroyed.
	 */
	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		AuthenticationOneActivity.activity = activity;
	}
}
