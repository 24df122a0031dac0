/*
 * Applies the user's new-message sound and vibrate choices. Both flags are saved through
 * PreferenceManager and mirrored in valueCache. The static MyReceiver.sound and MyReceiver.vibrate
 * fields are then set from the phone's current ringer mode. The saved flags keep the user's choice
 * even when the ringer mode suppresses it.
 */
package com.tellefen.xu.jumai.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.tellefen.xu.jumai.broadcasts.MyReceiver;
import com.tellefen.xu.jumai.chat.DemoModel;
import com.tellefen.xu.jumai.chat.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class PushSet {
    /**
     * Keyed by DemoModel.Key. Each setter below writes its flag here next to the persisted
     * preference.
     */
    protected static Map<DemoModel.Key, Object> valueCache = new HashMap<DemoModel.Key, Object>();
    // 保存提醒设置，并按当前铃声模式设置通知的声音和震动
    public static void setting(Context context,boolean sound,boolean vibrate){
        setSettingMsgVibrate(vibrate);
        setSettingMsgSound(sound);
        //判断当前是否是静音模式
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch(am.getRingerMode()) {
            // Silent mode clears both fields, whatever the arguments are.
            case AudioManager.RINGER_MODE_SILENT: // 静音
                MyReceiver.sound=null;
                MyReceiver.vibrate=null;
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 震动
                MyReceiver.sound=null;
                // The pattern {0, 300, 300, 300} means no delay, vibrate 300 ms, pause 300 ms,
                // then vibrate 300 ms.
                if(vibrate)
                    MyReceiver.vibrate= new long[]{0, 300, 300, 300};
                else
                    MyReceiver.vibrate=null;
                break;
            case AudioManager.RINGER_MODE_NORMAL: // 普通
                // Uses the system's default notification ringtone URI.
                if(sound)
                   MyReceiver.sound= RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(),RingtoneManager.TYPE_NOTIFICATION);
                else
                    MyReceiver.sound=null;
                if(vibrate)
                    MyReceiver.vibrate= new long[]{0, 300, 300, 300};
                else
                    MyReceiver.vibrate=null;
                break;
        }
    }

    public static void setSettingMsgVibrate(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgVibrate(paramBoolean);
        valueCache.put(DemoModel.Key.VibrateOn, Boolean.valueOf(paramBoolean));
    }

    public static void setSettingMsgSound(boolean paramBoolean) {
        PreferenceManager.getInstance().setSettingMsgSound(paramBoolean);
        valueCache.put(DemoModel.Key.PlayToneOn, Boolean.valueOf(paramBoolean));
    }

}
