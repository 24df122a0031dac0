// Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate.chat). The real SDK needs native
// libraries for devices and its vendor's chat server; this one keeps everything in memory inside
// one process: login sets the current user, the chat manager keeps each user's conversations, so a
// message sent by A to B is found in B's conversation with A once B is logged in.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EMClient {

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private final Map<String, String> nicks = new HashMap<String, String>();
    private volatile String currentUser;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /** Chat ids are compared in lower case, as ChatActivity lower-cases the id it is given. */
    static String normalize(String username) {
        return username == null ? null : username.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Makes {@code username} the current user and answers on the calling thread. An empty user
     * name or password is refused through {@link EMCallBack#onError}. Messages that reached the
     * user while logged out are then handed to the message listeners.
     */
    public void login(String username, String password, EMCallBack callback) {
        String user = normalize(username);
        if (user == null || user.isEmpty()) {
            if (callback != null) {
                callback.onError(EMError.INVALID_USER_NAME, "user name is empty");
            }
            return;
        }
        if (password == null || password.isEmpty()) {
            if (callback != null) {
                callback.onError(EMError.INVALID_PASSWORD, "password is empty");
            }
            return;
        }
        currentUser = user;
        if (callback != null) {
            callback.onSuccess();
        }
        chatManager.deliverPending(user);
    }

    /** Ends the current user's session; the conversations stay in memory for the next login. */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return EMError.EM_NO_ERROR;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    /** True while a user is logged in (there is no outside server to lose). */
    public boolean isConnected() {
        return currentUser != null;
    }

    /** Stores the display nick of the current user; false when no one is logged in. */
    public boolean updateCurrentUserNick(String nickname) {
        String user = currentUser;
        if (user == null || nickname == null) {
            return false;
        }
        synchronized (nicks) {
            nicks.put(user, nickname);
        }
        return true;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
