/*
 * Wraps one private SharedPreferences file behind a process-wide singleton: init creates it once,
 * getInstance falls back to MyApplication.context when init has not run, and the getters and
 * setters read and write single keys.
 */
package com.tellefen.xu.jumai.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellefen.xu.jumai.base.MyApplication;

/**
 * Stored settings of the chat layer: notification sound / vibration and the chat user name.
 * DemoHelper.init sets it up with the application context.
 */
public class PreferenceManager {
    private static final String PREFERENCE_NAME = "chat_settings";
    private static final String KEY_MSG_SOUND = "setting_msg_sound";
    private static final String KEY_MSG_VIBRATE = "setting_msg_vibrate";
    private static final String KEY_CURRENT_USERNAME = "current_username";

    /**
     * Created once; every later init call keeps the first instance, whatever context it is given.
     */
    private static PreferenceManager instance;

    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferenceManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    /**
     * The instance set up by init; before init it uses the application context that MyApplication
     * keeps.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            if (MyApplication.context == null) {
                // Throws rather than return null when neither init nor MyApplication has supplied
                // a context.
                throw new IllegalStateException("PreferenceManager.init(Context) has not been called");
            }
            init(MyApplication.context);
        }
        return instance;
    }

    public void setSettingMsgSound(boolean on) {
        // apply() updates the in-memory value at once, so a read right after sees it, but the disk
        // write finishes in the background.
        preferences.edit().putBoolean(KEY_MSG_SOUND, on).apply();
    }

    public boolean getSettingMsgSound() {
        // Defaults to true, so sound and vibration are on until the user turns them off.
        return preferences.getBoolean(KEY_MSG_SOUND, true);
    }

    public void setSettingMsgVibrate(boolean on) {
        preferences.edit().putBoolean(KEY_MSG_VIBRATE, on).apply();
    }

    public boolean getSettingMsgVibrate() {
        return preferences.getBoolean(KEY_MSG_VIBRATE, true);
    }

    public void setCurrentUserName(String username) {
        preferences.edit().putString(KEY_CURRENT_USERNAME, username).apply();
    }

    public String getCurrentUsername() {
        // Null until a user name has been stored.
        return preferences.getString(KEY_CURRENT_USERNAME, null);
    }
}
