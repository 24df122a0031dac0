/*
 * Lets the user switch push, sound and vibration alerts on or off, keeping three boolean flags,
 * the switches, the JPush service and the server in step. The flags are read from SaveTools at
 * start and applied to the switches before the listeners are attached, so the initial state sends
 * nothing. Each switch change updates its flag, reapplies the push settings through pushSet, and
 * posts the matching key with 1 for on or 2 for off. A 200 reply saves the value locally, while an
 * error flips the switch back under the restoring guard. Alias and tag registration goes through
 * mHandler, so a busy reply can be retried a minute later.
 */
package com.tellefen.xu.jumai.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.AlertDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.UserInfoDTO;
import com.tellefen.xu.jumai.tools.JPushUtil;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.NetWrokCheck;
import com.tellefen.xu.jumai.tools.PushSet;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.ShowToast;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.tools.TextTools;
import com.tellefen.xu.jumai.tools.Xutils;
import com.tellefen.xu.jumai.views.CheckSwitchButton;
import com.tellefen.xu.jumai.views.TopBarTitle;

import java.util.LinkedHashSet;
import java.util.Set;

import org.xutils.http.RequestParams;

public class AlertSetActivity extends BaseActivity {
    public static final int RINGER_MODE_SILENT = 0;

    public static final int RINGER_MODE_VIBRATE = 1;

    public static final int RINGER_MODE_NORMAL = 2;
    private LinearLayout statebar_ll;
    private TopBarTitle tbt;
    private CheckSwitchButton mine_second_remind_push_csb;
    private CheckSwitchButton mine_second_remind_sound_csb;
    private CheckSwitchButton mine_second_remind_vibration_csb;
    private RelativeLayout mine_second_remind_push_rl;
    private RelativeLayout mine_second_remind_sound_rl;
    private RelativeLayout mine_second_remind_vibration_rl;
    /**
     * Current state of the three switches; isPush also decides whether the sound and vibration
     * rows are shown.
     */
    private boolean isPush;
    private boolean isSound;
    private boolean isVibrator;
    private UserInfoDTO userInfoDTO;
    /**
     * True only while restore is resetting a switch, so any listener call it triggers does not
     * post the change back to the server.
     */
    private boolean restoring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_set);
        getUserInfo();
        init();
        StateBar.setStateBar(this, statebar_ll, R.color.blue);
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setTitleText(getResources().getString(R.string.alert_settings_str));
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                AlertSetActivity.this.finish();
            }

            @Override
            public void setRightBack() {

            }
        });
        // Rows are shown or hidden from the loaded isPush before the switches are set.
        isShow();
        // The switches are set before setListent runs, so these calls start no requests and change
        // no push settings.
        mine_second_remind_push_csb.setChecked(isPush);
        mine_second_remind_sound_csb.setChecked(isSound);
        mine_second_remind_vibration_csb.setChecked(isVibrator);
        setListent();
    }

    void init() {
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        mine_second_remind_push_csb = (CheckSwitchButton) findViewById(R.id.mine_second_remind_push_csb);
        mine_second_remind_sound_csb = (CheckSwitchButton) findViewById(R.id.mine_second_remind_sound_csb);
        mine_second_remind_vibration_csb = (CheckSwitchButton) findViewById(R.id.mine_second_remind_vibration_csb);
        mine_second_remind_push_rl = (RelativeLayout) findViewById(R.id.mine_second_remind_push_rl);
        mine_second_remind_sound_rl = (RelativeLayout) findViewById(R.id.mine_second_remind_sound_rl);
        mine_second_remind_vibration_rl = (RelativeLayout) findViewById(R.id.mine_second_remind_vibration_rl);
    }

    void setListent() {
        // Only the push switch calls isShow, since it alone controls whether the other two rows
        // are visible.
        mine_second_remind_push_csb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPush = isChecked;
                pushSet(isChecked, isSound, isVibrator);
                isShow();
                if (isChecked) {
                    // The server takes 1 for on and 2 for off; restore reads the same 1 back to
                    // decide which way to flip.
                    modify("mnotice", "1");
                } else {
                    modify("mnotice", "2");
                }
            }
        });
        mine_second_remind_sound_csb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSound = isChecked;
                // Sound and vibration both pass all three flags, so pushSet stops push entirely
                // when isPush is false.
                pushSet(isPush, isSound, isVibrator);
                if (isChecked) {
                    modify("snotice", "1");
                } else {
                    modify("snotice", "2");
                }

            }
        });
        mine_second_remind_vibration_csb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isVibrator = isChecked;
                pushSet(isPush, isSound, isVibrator);
                if (isChecked) {
                    modify("vnotice", "1");
                } else {
                    modify("vnotice", "2");
                }
            }
        });
    }

    /**
     * Posts one setting as key and value with the stored uid and pwd. On a 200 reply the value is
     * saved with SaveTools, on an error the switch is reverted, and on cancel nothing happens.
     * Without network only a toast is shown, and the switch keeps its new position.
     */
    void modify(final String key, final String value) {
        if (restoring) {
            return;
        }
        if (NetWrokCheck.isCheck(this)) {
            RequestParams requestParams = new RequestParams("https://app.mall.example/api5.php/User/get_tx_settings.html");
            String uid = SaveTools.getUserInfoKey(this, "uid");
            String pwd = SaveTools.getUserInfoKey(this, "pwd");
            requestParams.addBodyParameter("uid", uid);
            requestParams.addBodyParameter("pwd", pwd);
            requestParams.addBodyParameter(key, value);
            Xutils.Post(requestParams, new Xutils.HttpCallBack() {
                @Override
                public void callSuccessBack(String json) {
                    if (TextTools.isNull(json)) {
                        JsonOneObjectDTO<AlertDTO> jsonOneObjectDTO = JsonUtils.getAlertDTO(json);
                        if (TextTools.isNull(jsonOneObjectDTO)) {
                            if (jsonOneObjectDTO.getCode() == 200) {
                                // Stored locally only once the server confirms the change with
                                // code 200.
                                SaveTools.modfiyUserInfo(AlertSetActivity.this, key, value);
                            }
                        }
                    }
                }

                @Override
                public void callCancelBack() {

                }

                @Override
                public void callErrorBack() {
                    // Only the error callback reverts; a cancelled request leaves the switch in
                    // its new position without saving.
                    restore(key, value);
                }

                @Override
                public void callFinishBack() {

                }
            });
        } else {
            ShowToast.showToast(this, "网络状态未连接");
        }

    }


    /**
     * Maps the key back to its switch (mnotice to push, snotice to sound, anything else to
     * vibration) and sets it to the opposite of the value sent. For example, a failed snotice=1
     * turns the sound switch off. If that fires its listener, isSound and the push settings
     * follow, while modify returns early because restoring is true.
     */
    private void restore(String key, String value) {
        CheckSwitchButton csb = "mnotice".equals(key) ? mine_second_remind_push_csb
                : "snotice".equals(key) ? mine_second_remind_sound_csb : mine_second_remind_vibration_csb;
        // Set and cleared around setChecked, so only the listener call made inside it is
        // suppressed.
        restoring = true;
        csb.setChecked(!"1".equals(value));
        restoring = false;
        ShowToast.showToast(this, "修改失败");
    }

    /**
     * Returns false only when TextTools.isNull reports true and the value is not 1; otherwise the
     * result stays true.
     */
    private boolean isOpen(String value) {
        boolean isOpen = true;
        if (TextTools.isNull(value)) {
            if (value.equals("1")) {
                isOpen = true;
            } else {
                isOpen = false;
            }
        }
        return isOpen;
    }

    /**
     * The sound and vibration rows appear only while push is on.
     */
    void isShow() {
        if (!isPush) {
            mine_second_remind_sound_rl.setVisibility(View.GONE);
            mine_second_remind_vibration_rl.setVisibility(View.GONE);
        } else {
            mine_second_remind_sound_rl.setVisibility(View.VISIBLE);
            mine_second_remind_vibration_rl.setVisibility(View.VISIBLE);
        }
    }


    /**
     * isPush  false 为关闭 true 为开启
     * isSound false 为关闭 true 为开启
     */
    private void pushSet(boolean isPush, boolean isSound, boolean isVibrator) {
        // Turning push on resumes JPush if it was stopped, or initialises it otherwise. Turning it
        // off stops it, so sound or vibration changes made while push is off just stop it again.
        if (isPush) {
            if (JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.resumePush(getApplicationContext());
            } else {
                JPushInterface.init(getApplicationContext());
            }
            // When this check holds, setTag and setAlias both get null, and setAlias returns at
            // once for an empty value. Otherwise the user's uid becomes both the alias and the
            // tag.
            if (!TextTools.isNull(userInfoDTO) || !TextTools.isNull(userInfoDTO.getUid())) {
                setTag(null);
                setAlias(null);
            } else {
                setAlias(userInfoDTO.getUid());
                setTag(userInfoDTO.getUid());
            }
            // Sound and vibration are applied through PushSet only on the push-on path.
            PushSet.setting(this, isSound, isVibrator);
        } else {
            JPushInterface.stopPush(getApplicationContext());
        }
    }

    /**
     * Message codes for mHandler, one for each registration kind.
     */
    private static final int MSG_SET_ALIAS = 1001;//别名
    private static final int MSG_SET_TAGS = 1002;//tag
    /**
     * Code 0 only logs. Code 6002 re-queues the same alias after 60000 ms (1000 * 60) if JPushUtil
     * reports a connection, and other codes are dropped.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "设置ALIAS成功" + "  alias=" + alias;
                    LogUtils.i(logs);
                    break;

                case 6002:
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
            }
        }
    };
    /**
     * Same retry rule as mAliasCallback, but it re-queues the tag set under MSG_SET_TAGS.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "设置ALIAS成功" + "  alias=" + alias;
                    LogUtils.i(logs);
                    break;
                case 6002:
                    if (JPushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
            }
        }
    };
    /**
     * Created with no looper argument, so it runs on the thread that builds the activity. Each
     * message registers either an alias with null tags or tags with a null alias, passing the
     * matching callback so a retry loops back here.
     */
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
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

    /**
     * Skips empty or invalid aliases; a valid one is sent to the handler at once.
     */
    private void setAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!JPushUtil.isValidTagAndAlias(alias)) {
            return;
        }
        LogUtils.i("alias=" + alias);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Wraps the single tag in a set, and sends nothing if any item fails validation. The
     * LinkedHashSet keeps insertion order and drops duplicates.
     */
    void setTag(String tag) {
        String[] sArray = {tag};
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }

    /**
     * The flags are read under the same keys that modify posts: mnotice, snotice and vnotice.
     */
    private void getUserInfo() {
        userInfoDTO = SaveTools.getUserInfo(this);
        isPush = SaveTools.getBooleanPush(this, "mnotice");
        isSound = SaveTools.getBooleanPush(this, "snotice");
        isVibrator = SaveTools.getBooleanPush(this, "vnotice");

    }


}
