/*
 * Shows the user's stored verification status. The cached user info is read from SaveTools in
 * onCreate and again in every onResume. setData maps its victory value to the status image, the V
 * badge, the message text and the visibility of the action button. Only the failed status (-1)
 * makes the button do anything: it restarts the flow at the first verification step.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.views.TopBarTitle;

public class AuthenticationResultActivity extends BaseActivity {
	private TextView authentication_result_next_tv;
	private TopBarTitle tbt;
	private UserInfoDTO userInfoDTO;
	private ImageView authentication_result_resultt_iv,authentication_result_resultt_v_iv;
	private TextView authentication_result_result_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_result);
		getUserInfo();
		init();
		setData();
		addListent();
	}

	void init() {
		tbt = (TopBarTitle) findViewById(R.id.tbt);
		authentication_result_resultt_iv = (ImageView) findViewById(R.id.authentication_result_resultt_iv);
		authentication_result_resultt_v_iv = (ImageView) findViewById(R.id.authentication_result_resultt_v_iv);
		authentication_result_result_tv = (TextView) findViewById(R.id.authentication_result_result_tv);
		authentication_result_next_tv = (TextView) findViewById(R.id.authentication_result_next_tv);
	}

	void setData() {
		// The switch runs only when TextTools.isNull accepts the victory value.
		if (TextTools.isNull(userInfoDTO.getVictory())) {
			switch (userInfoDTO.getVictory()) {
				// -1 is a rejected application: failure image, grey V badge, and a visible button
				// labelled for reapplying.
				case -1:
					authentication_result_resultt_iv.setImageResource(R.mipmap.iv_faile_authentication);
					// Each branch sets visibility explicitly because setData runs again on every
					// resume and must undo whatever the previous status showed.
					if (authentication_result_resultt_v_iv.getVisibility() == View.GONE) {
						authentication_result_resultt_v_iv.setVisibility(View.VISIBLE);
					}
					authentication_result_resultt_v_iv.setImageResource(R.mipmap.v_grey);
					if (authentication_result_next_tv.getVisibility() == View.GONE) {
						authentication_result_next_tv.setVisibility(View.VISIBLE);
					}
					authentication_result_next_tv.setText("重新申请认证");
					authentication_result_result_tv.setText("认证失败，提交资料不符合认证条件\n请重新提交资料");
					break;
				// 1 is a verified account: success image, coloured V badge, and the button hidden.
				case 1:
					authentication_result_resultt_iv.setImageResource(R.mipmap.iv_success_authentication_result);
					if (authentication_result_resultt_v_iv.getVisibility() == View.GONE) {
						authentication_result_resultt_v_iv.setVisibility(View.VISIBLE);
					}
					authentication_result_resultt_v_iv.setImageResource(R.mipmap.v);
					if (authentication_result_next_tv.getVisibility() == View.VISIBLE) {
						authentication_result_next_tv.setVisibility(View.GONE);
					}
					authentication_result_result_tv.setText("恭喜你已验证成功");
					break;
				// 2 is the pending state that the third step writes after a successful upload:
				// success image, V badge and button both hidden, and a waiting-for-review message.
				case 2:
					authentication_result_resultt_iv.setImageResource(R.mipmap.iv_success_authentication_result);
					if (authentication_result_resultt_v_iv.getVisibility() == View.VISIBLE) {
						authentication_result_resultt_v_iv.setVisibility(View.GONE);
					}
					authentication_result_resultt_v_iv.setImageResource(R.mipmap.v);
					if (authentication_result_next_tv.getVisibility() == View.VISIBLE) {
						authentication_result_next_tv.setVisibility(View.GONE);
					}
					authentication_result_result_tv.setText("提交成功，等待审核...");
					break;
				// 0 only hides the button. The images and text keep whatever the layout or an
				// earlier call set.
				case 0:
					if (authentication_result_next_tv.getVisibility() == View.VISIBLE) {
						authentication_result_next_tv.setVisibility(View.GONE);
					}
					break;
				// Any other value is shown the same way as 1.
				default:
					authentication_result_resultt_iv.setImageResource(R.mipmap.iv_success_authentication_result);
					if (authentication_result_resultt_v_iv.getVisibility() == View.GONE) {
						authentication_result_resultt_v_iv.setVisibility(View.VISIBLE);
					}
					authentication_result_resultt_v_iv.setImageResource(R.mipmap.v);
					if (authentication_result_next_tv.getVisibility() == View.VISIBLE) {
						authentication_result_next_tv.setVisibility(View.GONE);
					}
					authentication_result_result_tv.setText("恭喜你已验证成功");
					break;
			}
		}

	}

	void addListent() {
		tbt.setLeft(true);
		tbt.setRight(false);
		tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
			@Override
			public void setLeftBack() {
				AuthenticationResultActivity.this.finish();
			}

			@Override
			public void setRightBack() {

			}
		});
		setOnClick(authentication_result_next_tv);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.authentication_result_next_tv:
				if (TextTools.isNull(userInfoDTO.getVictory())) {
					switch (userInfoDTO.getVictory()) {
						// Only the failed state reacts to a click. Every other handled value hides
						// the button anyway.
						case -1: {
							Intent intent = new Intent(AuthenticationResultActivity.this, AuthenticationOneActivity.class);
							AuthenticationResultActivity.this.startActivity(intent);
						}
						break;
					}

				}
				break;
		}
	}

	/**
	 * Reloading here picks up a status that changed while this screen was in the background. On
	 * first launch setData therefore runs twice, once from onCreate and once from here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
		setData();
	}
	private void getUserInfo() {
		userInfoDTO = SaveTools.getUserInfo(AuthenticationResultActivity.this);
	}
}
