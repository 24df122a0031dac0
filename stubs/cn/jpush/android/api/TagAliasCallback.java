/*
 * Stand-in for the JPush push SDK's TagAliasCallback (cn.jpush.android.api), replacing the vendor's
 * client library, which is not served and cannot reach the push service here. Written from the
 * app's callers: they implement gotResult and treat 6002 as a timeout, anything else as final.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * Result of JPushInterface.setAliasAndTags: code 0 = success, with the alias and tags that
     * were set.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
