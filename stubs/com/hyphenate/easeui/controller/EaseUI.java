// Stand-in for EaseUI's EaseUI controller (com.hyphenate.easeui.controller), the chat UI library
// the app used in a modified copy that no registry serves. Holds the user profile provider that
// the list widgets ask for a peer's display name.
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    /** Answers the profile (display name, avatar) of a chat id, or null when unknown. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    private static EaseUI instance;

    private volatile EaseUserProfileProvider userProvider;

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        this.userProvider = provider;
    }

    /** The provider's answer for {@code username}, or null without a provider. */
    public EaseUser getUser(String username) {
        EaseUserProfileProvider provider = userProvider;
        return provider == null || username == null ? null : provider.getUser(username);
    }
}
