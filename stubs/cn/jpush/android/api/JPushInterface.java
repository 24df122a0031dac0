/*
 * Stand-in for the JPush push SDK's JPushInterface (cn.jpush.android.api), replacing the vendor's
 * client library (not served; it needs the vendor's push service, an AppKey and native libraries).
 * Written from the app's callers:
 * - init / stopPush / resumePush / isPushStopped keep the push state (in the app's private
 *   SharedPreferences file "jpush_stand_in", so it lasts like the SDK's own state);
 * - setAliasAndTags records the alias (null = leave as is) and answers the callback with code 0
 *   (success);
 * - the ACTION_* and EXTRA_* strings are the ones the push broadcasts use, so a test can send the
 *   same Intent that broadcasts/MyReceiver is registered for in the manifest (action
 *   ACTION_MESSAGE_RECEIVED, category = the app's package, String extras EXTRA_MESSAGE and
 *   EXTRA_EXTRA with the JSON payload).
 * No message ever arrives from outside: pushes come only from Intents a test sends.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_INITED = "inited";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the push service for this app. */
    public static void init(Context context) {
        prefs(context).edit().putBoolean(KEY_INITED, true).apply();
    }

    /** Stops receiving pushes until resumePush. */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    /** Resumes pushes after stopPush. */
    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /** Whether init has been called (read by tests). */
    public static boolean isInited(Context context) {
        return prefs(context).getBoolean(KEY_INITED, false);
    }

    /**
     * Sets the alias (and tags) of this device. A null alias leaves it unchanged; an empty alias
     * clears it. The callback gets code 0 with the values passed in.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (alias != null) {
            prefs(context).edit().putString(KEY_ALIAS, alias).apply();
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    /** The alias last set through setAliasAndTags, or null (read by tests). */
    public static String getAlias(Context context) {
        return prefs(context).getString(KEY_ALIAS, null);
    }
}
