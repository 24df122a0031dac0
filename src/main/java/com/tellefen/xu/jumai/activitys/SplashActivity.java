/*
 * Shows a launch screen and then routes the user onward, warming local caches along the way.
 * onCreate shows a cached ad picture or the bundled splash, starts background requests that save
 * banner, splash, recommended-business and address/industry data, logs a stored user into the chat
 * server, configures JPush and then opens either the guide screen or, after three seconds, the
 * main screen. Order matters: getUserInfo must fill userInfoDTO before loginHX and pushSet read
 * it, and getIsFirst must fill version before the routing check. The splash list read at startup
 * is later compared against the server copy in getSplashImage.
 */
package com.tellefen.xu.jumai.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.AddressBussDTO;
import com.tellefen.xu.jumai.bean.AddressDTO;
import com.tellefen.xu.jumai.bean.BannerDTO;
import com.tellefen.xu.jumai.bean.IndustryDTO;
import com.tellefen.xu.jumai.bean.JsonOneListObjectDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.APPTools;
import com.tellefen.xu.jumai.tools.JPushUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.MD5;
import com.tellefen.xu.jumai.tools.PushSet;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends BaseActivity {

	private ImageView splash_iv;
	/**
	 * Cached splash entries read once in onCreate; only index 0 is ever used, both to pick the
	 * picture to download and as the timestamp baseline in getSplashImage.
	 */
	private List<BannerDTO> splash;
	private UserInfoDTO userInfoDTO;
	private boolean isPush;
	private boolean isSound;
	private boolean isVibrator;
	private boolean isFirst;
	private String version;
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	/**
	 * Public static, so code outside this class can read them, but they stay null until the
	 * getAddressBusData request succeeds.
	 */
	public static List<AddressDTO> addressDTOs;
	public static List<IndustryDTO> industryDTOs;
	private String TAG = "Splash";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		splash_iv = (ImageView) findViewById(R.id.splash_iv);
		splash = SaveTools.getSplash(this);
		fileCreate();
		try {
			// A previously downloaded ad picture wins; otherwise the bundled image is shown and
			// the cached ad URL is downloaded to the same path, so it appears on a later launch.
			// The catch repeats that fallback.
			if (fileIsExists()) {
				x.image().bind(splash_iv, Environment.getExternalStorageDirectory() + "/JuMai/pictures/AD.jpg");
			} else {
				splash_iv.setImageResource(R.mipmap.splash);
				if (splash != null && splash.get(0) != null && splash.get(0).getAd_pic() != null) {
					Xutils.DownLoad(splash.get(0).getAd_pic(), Environment.getExternalStorageDirectory() + "/JuMai/pictures/AD.jpg");
				}
			}
		} catch (Exception e) {
			splash_iv.setImageResource(R.mipmap.splash);
			if (splash != null && splash.get(0) != null && splash.get(0).getAd_pic() != null) {
				Xutils.DownLoad(splash.get(0).getAd_pic(), Environment.getExternalStorageDirectory() + "/JuMai/pictures/AD.jpg");
			}
		}
		getUserInfo();
		if (userInfoDTO!=null&&userInfoDTO.getUid()!=null&&!"".equals(userInfoDTO.getUid())) {
			loginHX(userInfoDTO);
		}
		getBanner_Home();
		getBannerCircle();
		getSplashImage();
		getRecomBussiness();
		pushSet();
		getIsFirst();
		getAddressBusData();

		// Opens the guide screen when the stored first-run flag is set or the stored version
		// differs from the installed one. Because version defaults to "", a fresh install always
		// takes this branch. Nothing in this class writes these preferences.
		if (isFirst || !version.equals(APPTools.getVersion(this))) {
			Intent mainIntent = new Intent(this, YinDaoYeActivity.class);
			startActivity(mainIntent);
			finish();
		} else {
			// Otherwise the splash stays up for 3000 ms before MainActivity replaces it.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(mainIntent);
					SplashActivity.this.finish();
				}
			}, 3000);
		}
	}

	private void getAddressBusData() {
		RequestParams params = new RequestParams("http://app.mall.example/api5.php/User/get_addresbus.html");//地址与行业分类
		Xutils.Post(params, new Xutils.HttpCallBack() {
			@Override
			public void callSuccessBack(String json) {
				if (TextTools.isNull(json)) {
					// Replaces every occurrence of the text null, not just JSON nulls, so "a":null
					// becomes "a":"" before parsing.
					JsonOneObjectDTO<AddressBussDTO> addressBussDTOJsonOneObjectDTO = JsonUtils.getAddressBussDTO(json.replace("null", "\"\""));
					// The lists are replaced only when the parse passes the TextTools check and
					// the code is 200; on any other outcome the previous static values remain.
					if (TextTools.isNull(addressBussDTOJsonOneObjectDTO) && addressBussDTOJsonOneObjectDTO.getCode() == 200) {
						addressDTOs = addressBussDTOJsonOneObjectDTO.getResult().getAddress();
						industryDTOs = addressBussDTOJsonOneObjectDTO.getResult().getBus();
					}
				}
			}

			@Override
			public void callCancelBack() {

			}

			@Override
			public void callErrorBack() {

			}

			@Override
			public void callFinishBack() {

			}
		});

	}

	void getIsFirst() {
		SharedPreferences sp = getSharedPreferences("Splash", Activity
				.MODE_PRIVATE);
		// Missing keys default to isFirst=true and version="", which together force the guide
		// screen.
		isFirst = sp.getBoolean("isFirst", true);
		version = sp.getString("version", "");
	}

	private void pushSet() {
		// The "mnotice" flag is stored inverted: push is on when it is false. The sound and
		// vibration flags are used as stored.
		isPush = !SaveTools.getBooleanPush(this, "mnotice");
		isSound = SaveTools.getBooleanPush(this, "snotice");
		isVibrator = SaveTools.getBooleanPush(this, "vnotice");
				/*JPush设置*/
		if (isPush) {
			// A stopped push service is resumed; otherwise the SDK is initialised.
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
			} else {
				JPushInterface.init(getApplicationContext());
			}
			if (!TextTools.isNull(userInfoDTO) || !TextTools.isNull(userInfoDTO.getUid())) {
				setAlias(null);
				setTag(null);
			} else {
				setAlias(userInfoDTO.getUid());
				setTag(userInfoDTO.getUid());
			}
			// Sound and vibration preferences are applied only while push is enabled.
			PushSet.setting(this, isSound, isVibrator);

		} else {
			JPushInterface.stopPush(getApplicationContext());
		}
	}

	/**
	 * Alias and tag changes are not sent directly; they go through mHandler so the timeout
	 * callbacks can requeue the same message later.
	 */
	private void setAlias(String alias) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 6002:
					// Timed out: retry after 60s if the network is available
					if (JPushUtil.isConnected(getApplicationContext())) {
						// 1000 * 60 = 60000 ms.
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					}
					break;

				default:
					break;
			}
		}

	};

	private void getUserInfo() {
		userInfoDTO = SaveTools.getUserInfo(this);
	}

	/**
	 * Wraps the single id in a one-element set. If JPushUtil rejects it, the method returns early
	 * and no tag request is queued.
	 */
	void setTag(String uId) {
		String tag = uId;
		String[] sArray = new String[]{tag};
		// LinkedHashSet keeps insertion order and drops duplicates.
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}

		//调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 6002:
					// Timed out: retry after 60s if the network is available
					if (JPushUtil.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
					}
					break;

				default:
					break;
			}

		}

	};

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				case MSG_SET_TAGS:
					// The cast is unchecked; MSG_SET_TAGS messages must carry a Set<String>, as
					// setTag and mTagsCallback build them.
					JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
					break;
				default:
			}
		}
	};

	/**
	 * getBanner_Home, getBannerCircle and getSplashImage call the same endpoint, differing only in
	 * the type parameter, and each stores its reply in a separate cache.
	 */
	void getBanner_Home() {
		RequestParams params = new RequestParams("http://app.mall.example/api5.php/Index/get_slider.html");
		params.addBodyParameter("type", "1");
		Xutils.Post(params, new Xutils.HttpCallBack() {
			@Override
			public void callSuccessBack(String json) {
				// The raw JSON is saved only when TextTools.isNull returns true; otherwise the
				// earlier cache is kept.
				if (TextTools.isNull(json)) {
					SaveTools.setBanner(SplashActivity.this, json);
				}
			}

			@Override
			public void callCancelBack() {

			}

			@Override
			public void callErrorBack() {

			}

			@Override
			public void callFinishBack() {

			}
		});
	}

	void getBannerCircle() {
		RequestParams params = new RequestParams("http://app.mall.example/api5.php/Index/get_slider.html");
		params.addBodyParameter("type", "2");
		Xutils.Post(params, new Xutils.HttpCallBack() {
			@Override
			public void callSuccessBack(String json) {
				if (TextTools.isNull(json)) {
					SaveTools.setBannerCircle(SplashActivity.this, json);
				}
			}

			@Override
			public void callCancelBack() {

			}

			@Override
			public void callErrorBack() {

			}

			@Override
			public void callFinishBack() {

			}
		});
	}

	private void loginHX(UserInfoDTO userInfoDTO) {
		// The chat account name is "fjmuid" followed by the user id, and the password is the MD5
		// digest of the stored password.
		EMClient.getInstance().login("fjmuid" + userInfoDTO.getUid(), MD5.md5(userInfoDTO.getPwd()), new EMCallBack() {//回调
					@Override
					public void onSuccess() {
						// Groups and conversations are loaded on the UI thread once login
						// succeeds; a failure is only logged.
						runOnUiThread(new Runnable() {
							public void run() {
								EMClient.getInstance().groupManager().loadAllGroups();
								EMClient.getInstance().chatManager().loadAllConversations();
								Log.d("main", "登录聊天服务器成功！");
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						Log.d("main", "登录聊天服务器失败！");
					}
				}
		);
	}

	void getSplashImage() {
		RequestParams params = new RequestParams("http://app.mall.example/api5.php/Index/get_slider.html");
		params.addBodyParameter("type", "3");
		Xutils.Post(params, new Xutils.HttpCallBack() {
			@Override
			public void callSuccessBack(String json) {
				if (TextTools.isNull(json)) {
					// With a cached timestamp, the new picture is saved and downloaded only when
					// the server's first entry has a different updatetime. Equal timestamps skip
					// the download.
					if (splash != null && splash.get(0) != null && splash.get(0).getUpdatetime() != null) {
						JsonOneListObjectDTO<BannerDTO> listObjectDTO = JsonUtils.getBannerDTOList(json);
						if (TextTools.isNull(listObjectDTO) && TextTools.isNull(listObjectDTO.getResult()) && listObjectDTO.getResult().size() > 0 && listObjectDTO.getResult().get(0).getUpdatetime() != null) {
							if (!splash.get(0).getUpdatetime().equals(listObjectDTO.getResult().get(0).getUpdatetime())) {
								SaveTools.setSplash(SplashActivity.this, json);
								Xutils.DownLoad(listObjectDTO.getResult().get(0).getAd_pic(), Environment.getExternalStorageDirectory() + "/JuMai/pictures/AD.jpg");
							}
						}
					} else {
						// Without a cached timestamp, any non-empty result is saved and its first
						// picture downloaded, overwriting AD.jpg.
						JsonOneListObjectDTO<BannerDTO> listObjectDTO = JsonUtils.getBannerDTOList(json);
						if (TextTools.isNull(listObjectDTO) && TextTools.isNull(listObjectDTO.getResult()) && listObjectDTO.getResult().size() > 0) {
							SaveTools.setSplash(SplashActivity.this, json);
							Xutils.DownLoad(listObjectDTO.getResult().get(0).getAd_pic(), Environment.getExternalStorageDirectory() + "/JuMai/pictures/AD.jpg");
						}
					}
				}
			}

			@Override
			public void callCancelBack() {

			}

			@Override
			public void callErrorBack() {

			}

			@Override
			public void callFinishBack() {

			}
		});
	}

	private void getRecomBussiness() {
		// Uses GET rather than POST, and checks only for a non-null reply before caching the raw
		// JSON.
		Xutils.Get("http://app.mall.example/api5.php/Business/getLatestBusiness.html", new Xutils.HttpCallBack() {
			@Override
			public void callSuccessBack(String json) {
				if (json != null) {
					LogUtils.i("@@@@    " + "getRecomBussiness=" + json);
					SaveTools.setRecomBussinessBanner(SplashActivity.this, json);
				}
			}

			@Override
			public void callCancelBack() {

			}

			@Override
			public void callErrorBack() {

			}

			@Override
			public void callFinishBack() {

			}
		});
	}

	void fileCreate() {
		String state = Environment.getExternalStorageState();
		// 判断是否存在SD卡以及是否为可读写的
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			File file = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures");
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	/**
	 * Returns false when the file is missing or when building or checking the path throws.
	 */
	public boolean fileIsExists() {
		try {
			File f = new File(Environment.getExternalStorageDirectory() + "/JuMai/pictures/AD.jpg");
			if (!f.exists()) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
