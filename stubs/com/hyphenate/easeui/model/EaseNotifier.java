// Stand-in for EaseUI's EaseNotifier (com.hyphenate.easeui.model), the chat UI library the app
// used in a modified copy that no registry serves: posts a system notification for a new chat
// message. Subclasses decide on sound and vibration.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseNotifier {
    private static final String CHANNEL_ID = "chat_messages";
    private static final int NOTIFY_ID = 341;

    protected final Context appContext;

    public EaseNotifier(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected boolean isSoundOn() {
        return true;
    }

    protected boolean isVibrateOn() {
        return true;
    }

    /** Shows "sender: text" for a received message. */
    @SuppressWarnings("deprecation")
    public synchronized void onNewMsg(EMMessage message) {
        // EaseUI's own notifier also skips silent messages and those its settings provider does
        // not allow, and vibrates and plays a tone itself; this stub posts a notification for
        // every non-null message without those checks.
        if (message == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        String title = message.getFrom();
        EaseUser user = EaseUI.getInstance().getUser(message.getFrom());
        if (user != null && user.getUsername() != null) {
            title = user.getUsername();
        }
        String text = message.getBody() == null ? "" : message.getBody().getMessage();
        int icon = appContext.getApplicationInfo().icon != 0 ? appContext.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat;

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(isVibrateOn());
            if (!isSoundOn()) {
                channel.setSound(null, null);
            }
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(appContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(appContext);
            int defaults = Notification.DEFAULT_LIGHTS;
            if (isSoundOn()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (isVibrateOn()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(message.getMsgTime())
                .setAutoCancel(true);
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch, flags));
        }
        nm.notify(NOTIFY_ID, builder.build());
    }
}
