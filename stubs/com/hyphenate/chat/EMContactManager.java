// Stand-in for the Hyphenate chat SDK's EMContactManager (com.hyphenate.chat): deleting a contact
// ends the current user's conversation with that user, messages included.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {

    private final EMClient client;

    EMContactManager(EMClient client) {
        this.client = client;
    }

    public void deleteContact(String username) throws HyphenateException {
        if (client.getCurrentUser() == null) {
            throw new HyphenateException("not logged in");
        }
        String peer = EMClient.normalize(username);
        if (peer == null || peer.isEmpty()) {
            throw new HyphenateException("user name is empty");
        }
        client.chatManager().deleteConversation(peer, true);
    }
}
