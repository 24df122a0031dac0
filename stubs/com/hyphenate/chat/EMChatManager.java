// Stand-in for the Hyphenate chat SDK's EMChatManager (com.hyphenate.chat). In memory, one
// process: conversations are kept per (user, peer). sendMessage stores the message in the sender's
// conversation with the receiver and a copy in the receiver's conversation with the sender; the
// registered message listeners hear of it when the receiver is the current user, or when the
// receiver logs in later.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private final EMClient client;
    /** user -> (peer -> conversation) */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
    /** user -> (peer -> messages of a conversation removed with its messages kept) */
    private final Map<String, Map<String, List<EMMessage>>> keptMessages = new HashMap<String, Map<String, List<EMMessage>>>();
    /** user -> messages that arrived while the user was not logged in */
    private final Map<String, List<EMMessage>> pending = new HashMap<String, List<EMMessage>>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the current user's conversations as a fresh start would: those without any message
     * (opened but never used) are dropped.
     */
    public synchronized void loadAllConversations() {
        String user = client.getCurrentUser();
        if (user == null) {
            return;
        }
        Iterator<EMConversation> it = table(user).values().iterator();
        while (it.hasNext()) {
            if (it.next().getAllMsgCount() == 0) {
                it.remove();
            }
        }
    }

    /** The current user's conversations by peer id (a copy; empty when no one is logged in). */
    public synchronized Map<String, EMConversation> getAllConversations() {
        String user = client.getCurrentUser();
        if (user == null) {
            return new LinkedHashMap<String, EMConversation>();
        }
        return new LinkedHashMap<String, EMConversation>(table(user));
    }

    /** The current user's conversation with {@code username}, or null. */
    public synchronized EMConversation getConversation(String username) {
        return getConversation(username, EMConversation.EMConversationType.Chat, false);
    }

    /** The current user's conversation with {@code username}, created when asked to. */
    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        String user = client.getCurrentUser();
        String peer = EMClient.normalize(username);
        if (user == null || peer == null || peer.isEmpty()) {
            return null;
        }
        EMConversation conversation = table(user).get(peer);
        if (conversation == null && createIfNotExists) {
            conversation = conversationOf(user, peer);
        }
        return conversation;
    }

    /**
     * Removes the current user's conversation with {@code username}. With deleteMessages false its
     * messages are kept and come back when the conversation is used again.
     */
    public synchronized boolean deleteConversation(String username, boolean deleteMessages) {
        String user = client.getCurrentUser();
        String peer = EMClient.normalize(username);
        if (user == null || peer == null) {
            return false;
        }
        EMConversation removed = table(user).remove(peer);
        Map<String, List<EMMessage>> kept = keptMessages.get(user);
        if (deleteMessages) {
            if (kept != null) {
                kept.remove(peer);
            }
        } else if (removed != null && removed.getAllMsgCount() > 0) {
            if (kept == null) {
                kept = new HashMap<String, List<EMMessage>>();
                keptMessages.put(user, kept);
            }
            kept.put(peer, removed.getAllMessages());
        }
        return removed != null;
    }

    /**
     * Sends a message from the current user. Its status becomes SUCCESS when delivered, FAIL when
     * no one is logged in or it has no receiver.
     */
    public void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        String from = client.getCurrentUser();
        String to = message.getTo();
        if (from == null || to == null || to.isEmpty()) {
            message.setStatus(EMMessage.Status.FAIL);
            return;
        }
        EMMessage received = null;
        synchronized (this) {
            message.setFrom(from);
            message.setMsgTime(System.currentTimeMillis());
            message.setStatus(EMMessage.Status.SUCCESS);
            conversationOf(from, to).appendMessage(message);
            if (!to.equals(from)) {
                received = message.copyForReceiver();
                conversationOf(to, from).appendMessage(received);
                if (!to.equals(client.getCurrentUser())) {
                    List<EMMessage> waiting = pending.get(to);
                    if (waiting == null) {
                        waiting = new ArrayList<EMMessage>();
                        pending.put(to, waiting);
                    }
                    waiting.add(received);
                    received = null;
                }
            }
        }
        if (received != null) {
            List<EMMessage> list = new ArrayList<EMMessage>();
            list.add(received);
            notifyReceived(list);
        }
    }

    /** Called by EMClient after {@code user} logged in: hands over what arrived meanwhile. */
    void deliverPending(String user) {
        List<EMMessage> waiting;
        synchronized (this) {
            waiting = pending.remove(user);
        }
        if (waiting != null && !waiting.isEmpty()) {
            notifyReceived(waiting);
        }
    }

    private void notifyReceived(List<EMMessage> messages) {
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(new ArrayList<EMMessage>(messages));
        }
    }

    private Map<String, EMConversation> table(String user) {
        Map<String, EMConversation> table = conversations.get(user);
        if (table == null) {
            table = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, table);
        }
        return table;
    }

    private EMConversation conversationOf(String user, String peer) {
        Map<String, EMConversation> table = table(user);
        EMConversation conversation = table.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer, EMConversation.EMConversationType.Chat);
            Map<String, List<EMMessage>> kept = keptMessages.get(user);
            if (kept != null && kept.containsKey(peer)) {
                conversation.appendAll(kept.remove(peer));
            }
            table.put(peer, conversation);
        }
        return conversation;
    }
}
