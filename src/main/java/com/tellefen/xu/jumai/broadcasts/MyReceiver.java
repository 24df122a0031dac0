/*
 * Receives JPush broadcasts and turns custom messages into a system notification whose tap target
 * depends on the payload type. onReceive branches on the intent action, and only the
 * custom-message branch does real work. That branch parses the JSON extra with
 * JsonUtils.getPushDTO and switches on its type to build a PendingIntent. Some types also update
 * SaveTools state or send an in-app broadcast before the notification is posted. The static sound
 * and vibrate fields and the isNotific flag feed that last step. Two static helpers format a
 * Bundle for logging and test whether another app's task is on top.
 */
package com.tellefen.xu.jumai.broadcasts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.AddFriendActivity;
import com.tellefen.xu.jumai.activitys.AuthenticationResultActivity;
import com.tellefen.xu.jumai.activitys.CircleCheckActivity;
import com.tellefen.xu.jumai.activitys.FriendSecondActivity;
import com.tellefen.xu.jumai.activitys.MailActivity;
import com.tellefen.xu.jumai.activitys.MainActivity;
import com.tellefen.xu.jumai.activitys.PartyCheckActivity;
import com.tellefen.xu.jumai.activitys.WebActivity;
import com.tellefen.xu.jumai.bean.CircleDTO;
import com.tellefen.xu.jumai.bean.JsonOneObjectDTO;
import com.tellefen.xu.jumai.bean.MailDTO;
import com.tellefen.xu.jumai.bean.PartyDTO;
import com.tellefen.xu.jumai.bean.PushDTO;
import com.tellefen.xu.jumai.tools.JsonUtils;
import com.tellefen.xu.jumai.tools.LogUtils;
import com.tellefen.xu.jumai.tools.SaveTools;
import com.tellefen.xu.jumai.tools.TextTools;
import com.google.gson.Gson;

import java.util.List;

/**
 * 自定义接收器
 * <p>
 * 如果不定义这个 Receiver，则：
 * 1) 默认用户会打开主界面
 * 2) 接收不到自定义消息
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Used both as the notification id and as its number; posting with the same id each time means
     * a new push notification replaces the one before it rather than stacking.
     */
    private static final int NOTIFICATION_FLAG = 1;
    /**
     * Vibration pattern handed to each notification built here; being static, whatever is assigned
     * to it applies to all later notifications until it is changed.
     */
    public static long[] vibrate;

    /**
     * Sound handed to each notification built here; like vibrate, it is static and shared by all
     * instances.
     */
    public static Uri sound;
    //type为5时不显示通知
    public boolean isNotific = true;


    @SuppressLint("SimpleDateFormat")
    @TargetApi(16)
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch below calls methods on this bundle, so the extras must be present for those
        // actions or the calls fail with a NullPointerException.
        Bundle bundle = intent.getExtras();


        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.i("@@@@    消息    message=" + bundle.getString(JPushInterface.EXTRA_MESSAGE) + "    extra=" + bundle.getString(JPushInterface.EXTRA_EXTRA));
            // Work continues only when TextTools.isNull accepts the message text; that same text
            // later becomes the notification body.
            if (TextTools.isNull(bundle.getString(JPushInterface.EXTRA_MESSAGE))) {
                // Parses the JSON extra into a typed wrapper: getType selects the case below, and
                // getUrl, getId and getVictory supply the data each case uses.
                JsonOneObjectDTO<PushDTO> jsonOneObjectDTO = JsonUtils.getPushDTO(bundle.getString(JPushInterface.EXTRA_EXTRA));
                // The same helper gates on the parsed object; everything after this dereferences
                // it.
                if (TextTools.isNull(jsonOneObjectDTO)) {
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Every case except 5 assigns this; the default case falls back to an empty
                    // Intent, so an unknown type still gets a notification with a content intent.
                    PendingIntent pendingIntent = null;

                    // Example: a payload with type 7 builds a MainActivity intent with key
                    // circleMyJoinCircle, and the notification posted below opens that screen when
                    // tapped.
                    switch (jsonOneObjectDTO.getType()) {
                        //Friend－>好友第二层菜单
                        case 1:
                            Intent intent_friend_second = new Intent(context, FriendSecondActivity.class);
                            Bundle bundle1 = new Bundle();
                            // Types 1, 3 and 11 dereference getUrl(), so for them the payload must
                            // carry that object.
                            bundle1.putString("id", jsonOneObjectDTO.getUrl().getId());
                            bundle1.putString("from", "FriendFragment11");
                            intent_friend_second.putExtras(bundle1);
                            // All cases share request code 0 with FLAG_UPDATE_CURRENT, so a later
                            // PendingIntent for the same target component replaces the extras of
                            // an earlier one instead of creating another.
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_friend_second, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //好友请求
                        case 2:
                            // Tells running screens through an in-app broadcast with action
                            // com.tellefen.xu.jumai; here the int key extra is the type itself, 2,
                            // while case 3 sends 104 and case 10 sends a string.
                            Intent intent_send_add = new Intent();
                            intent_send_add.setAction("com.tellefen.xu.jumai");
                            intent_send_add.putExtra("key", jsonOneObjectDTO.getType());
                            context.sendBroadcast(intent_send_add);

                            // The flag is set here, when the push arrives, not when the
                            // notification is opened.
                            SaveTools.setIsRead(context, true);
                            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AddFriendActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //圈子－>我的圈子－>我发布的->聚会
                        case 3:
                            // The party id is saved, converted with String.valueOf, before the
                            // broadcast goes out, so it is already stored by the time receivers
                            // get key 104.
                            SaveTools.setMyPutPartyCircle(context, String.valueOf(jsonOneObjectDTO.getId()));
                            Intent intent_send_new_put = new Intent();
                            intent_send_new_put.setAction("com.tellefen.xu.jumai");
                            intent_send_new_put.putExtra("key", 104);
                            context.sendBroadcast(intent_send_new_put);

                            Intent intent_party = new Intent(context, PartyCheckActivity.class);
                            // PartyCheckActivity receives a PartyDTO holding only url and id, with
                            // from set to MyReceiver to mark the entry point.
                            PartyDTO partyDTO = new PartyDTO();
                            partyDTO.setUrl(jsonOneObjectDTO.getUrl().getUrl());
                            partyDTO.setId(String.valueOf(jsonOneObjectDTO.getId()));
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("partyDTO", partyDTO);
                            bundle2.putString("from", "MyReceiver");
                            intent_party.putExtras(bundle2);
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_party, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //圈子－>我的圈子-我发布的
                        case 4:
                            // Types 4, 6, 7 and 9 all open MainActivity and differ only in the key
                            // extra; 7 and 9 send the same key.
                            Intent intent_send_my_party = new Intent(context, MainActivity.class);
                            intent_send_my_party.putExtra("key", "circleMyParty");
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_send_my_party, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        // Type 5 posts nothing: it clears isNotific and leaves pendingIntent null,
                        // and the notification block below is skipped.
                        case 5:
                            isNotific = false;
                            break;

                        //圈子－>我的圈子－>我参加的
                        case 6:
                            Intent intent_send_my_party_join = new Intent(context, MainActivity.class);
                            intent_send_my_party_join.putExtra("key", "partyMyJoin");
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_send_my_party_join, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //圈子－>我的圈子－>我的圈子
                        case 7:
                            Intent intent_send_my_circle = new Intent(context, MainActivity.class);
                            intent_send_my_circle.putExtra("key", "circleMyJoinCircle");
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_send_my_circle, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //实名认证结果
                        case 8:
                            // Stores the verification result under the user-info key victory at
                            // receive time, before the result screen can be opened.
                            SaveTools.modfiyUserInfo(context, "victory", jsonOneObjectDTO.getVictory());
                            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, AuthenticationResultActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //圈子－>我的圈子
                        case 9:
                            Intent intent_send_check_circle = new Intent(context, MainActivity.class);
                            intent_send_check_circle.putExtra("key", "circleMyJoinCircle");
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_send_check_circle, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //对方通过了我的圈子-我创建的
                        case 10:
                            // Unlike cases 2 and 3, the key extra in this broadcast is a String
                            // rather than an int.
                            Intent intent_send_new_join_circle = new Intent();
                            intent_send_new_join_circle.setAction("com.tellefen.xu.jumai");
                            intent_send_new_join_circle.putExtra("key", "circleMyPutCircle");
                            context.sendBroadcast(intent_send_new_join_circle);
                            SaveTools.setCircleMyJoinCircle(context, jsonOneObjectDTO.getId());

                            // CircleCheckActivity gets a CircleDTO with only the id set.
                            Intent intent_circle_check = new Intent(context, CircleCheckActivity.class);
                            CircleDTO circleDTO = new CircleDTO();
                            circleDTO.setId(jsonOneObjectDTO.getId());
                            Bundle bundle3 = new Bundle();
                            bundle3.putSerializable("circleDTO", circleDTO);
                            intent_circle_check.putExtras(bundle3);
                            pendingIntent = PendingIntent.getActivity(context, 0, intent_circle_check, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //站内信
                        case 11:
                            LogUtils.i("@@@@    MyReceiver");
                            // The in-app letter is saved at receive time, with its content taken
                            // from the payload's desc and its time from the url field;
                            // MailActivity then becomes the tap target.
                            MailDTO mailDTO = new MailDTO();
                            mailDTO.setContent(jsonOneObjectDTO.getUrl().getDesc());
                            mailDTO.setTime(jsonOneObjectDTO.getUrl().getUrl());
                            SaveTools.setMail(context, mailDTO);
                            Intent mail_intent = new Intent(context, MailActivity.class);
                            // NEW_TASK together with MULTIPLE_TASK lets each tap start
                            // MailActivity in a fresh task instead of bringing an existing one
                            // forward.
                            mail_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            pendingIntent = PendingIntent.getActivity(context, 0, mail_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;

                        //web跳转
                        case 12:
                            Intent party_intent = new Intent(context, WebActivity.class);
                            Bundle bundle_11 = new Bundle();
                            LogUtils.i("@@@@   推送type=12   " + new Gson().toJson(jsonOneObjectDTO.getUrl()));
                            // The whole getUrl() object goes in under partyDTO, which
                            // putSerializable requires to be Serializable.
                            bundle_11.putSerializable("partyDTO", jsonOneObjectDTO.getUrl());
                            bundle_11.putString("from", "MyReceiver");
                            party_intent.putExtras(bundle_11);
                            pendingIntent = PendingIntent.getActivity(context, 0, party_intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            break;
                        default:
                            // Unknown types still get a PendingIntent, built from an empty Intent
                            // with no target component.
                            pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                            break;
                    }

                    if (isNotific) {
                        // The title is the app name and the body is the raw push message text;
                        // sound and vibrate come from the static fields, and setWhen stamps the
                        // current time.
                        Notification builder = new Notification.Builder(context).setAutoCancel(true)
                                .setContentTitle(context.getResources().getString(R.string.app_name))
                                .setContentText(bundle.getString(JPushInterface.EXTRA_MESSAGE))
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_logo)
                                .setWhen(System.currentTimeMillis())
                                .setSound(sound)
                                .setNumber(NOTIFICATION_FLAG)
                                .setVibrate(vibrate)
                                .build();
                        // Posting under the fixed id 1 replaces any earlier notification from this
                        // receiver that is still shown.
                        mNotificationManager.notify(NOTIFICATION_FLAG, builder);
                        isNotific = true;
                    }
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Notifications that the push SDK displays itself are only logged here, along with
            // their notification id.
            LogUtils.d("[MyReceiver] 接收到推送下来的通知");
            LogUtils.d("[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        } else if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
                && !JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())
                && JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per extra, reading the notification id as an int and the connection flag
        // as a boolean because those keys hold those types; any other key is read as a String, so
        // a non-String value there prints as null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        // An empty bundle yields an empty string.
        return sb.toString();
    }


    /**
     * @return 判断应用是否处于后台（最顶层任务不属于本应用）
     */
    public static boolean isApplicationBackground(Context context) {
        // Asks ActivityManager for at most one running task, the most recently active one, and
        // compares the package of its top activity with this app's package.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        // An empty task list counts as foreground and returns false.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                // Any other package on top means this app is treated as being in the background.
                return true;
            }
        }
        return false;
    }
}
