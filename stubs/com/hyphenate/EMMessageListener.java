// Stand-in for the Hyphenate chat SDK's EMMessageListener (com.hyphenate), with the method names
// the app overrides. Listeners are registered on EMClient.getInstance().chatManager() and are told
// of messages that arrive for the logged-in user.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    /** New messages for the current user (arrived now, or while the user was logged out). */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages; the in-memory stand-in sends none. */
    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
