// Stand-in for the Hyphenate chat SDK's EMConversation (com.hyphenate.chat): the messages the
// current user exchanged with one peer, kept in memory by EMChatManager.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    /** The peer's chat id. */
    public String conversationId() {
        return conversationId;
    }

    /** The peer's chat id (same as {@link #conversationId()}). */
    public String getUserName() {
        return conversationId;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public EMConversationType getType() {
        return type;
    }

    /** The messages, oldest first (a copy). */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            message.setUnread(false);
        }
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }

    synchronized void appendAll(List<EMMessage> list) {
        messages.addAll(list);
    }
}
