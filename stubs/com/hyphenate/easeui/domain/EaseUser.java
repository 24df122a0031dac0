// Stand-in for EaseUI's EaseUser (com.hyphenate.easeui.domain) as the app's modified copy had it:
// a chat contact. Gson fills name/headpic/touid from the server's friend list (api "FriendGroup"
// entries) and (de)serialises the whole object for the app's saved friend list, so the field
// names matter.
package com.hyphenate.easeui.domain;

import java.io.Serializable;

public class EaseUser implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Display name as set by the app (setUserName is called with the friend's name). */
    private String username;
    /** Chat id ("fjmuid" + touid). */
    private String userHXId;
    /** Uid of the logged-in user who owns this friend entry. */
    private String userId;
    private String avatar;
    private String initialLetter;
    /** Server fields. */
    private String name;
    private String headpic;
    private String touid;

    /** For Gson. */
    public EaseUser() {
    }

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public String getUserHXId() {
        return userHXId;
    }

    public void setUserHXId(String userHXId) {
        this.userHXId = userHXId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String getName() {
        return name;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getTouid() {
        return touid;
    }
}
