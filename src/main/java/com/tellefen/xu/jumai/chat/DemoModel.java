package com.tellefen.xu.jumai.chat;

/**
 * Settings model of the chat layer: reads the notification settings that PreferenceManager stores.
 * Key names the settings (PushSet caches values by it).
 */
public class DemoModel {

    public enum Key {
        VibrateOn,
        PlayToneOn
    }

    public boolean getSettingMsgSound() {
        return PreferenceManager.getInstance().getSettingMsgSound();
    }

    public boolean getSettingMsgVibrate() {
        return PreferenceManager.getInstance().getSettingMsgVibrate();
    }
}
