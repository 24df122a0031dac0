// Stand-in for the Hyphenate chat SDK's EMMessage (com.hyphenate.chat): a text message between two
// users of the in-memory chat (see EMClient). Create one with createTxtSendMessage and send it with
// EMClient.getInstance().chatManager().sendMessage(..).
package com.hyphenate.chat;

public class EMMessage {

    public enum Direct { SEND, RECEIVE }

    public enum Status { CREATE, SUCCESS, FAIL }

    private final EMTextMessageBody body;
    private final String to;
    private String from;
    private long msgTime;
    private Direct direct;
    private Status status = Status.CREATE;
    private boolean unread;

    private EMMessage(String from, String to, EMTextMessageBody body, long msgTime, Direct direct) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.msgTime = msgTime;
        this.direct = direct;
    }

    /** A text message to {@code to}, from whoever is logged in when it is sent. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(null, EMClient.normalize(to),
                new EMTextMessageBody(content == null ? "" : content), System.currentTimeMillis(), Direct.SEND);
    }

    /** The receiver's copy of a sent message. */
    EMMessage copyForReceiver() {
        EMMessage copy = new EMMessage(from, to, body, msgTime, Direct.RECEIVE);
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public boolean isUnread() {
        return unread;
    }

    void setUnread(boolean unread) {
        this.unread = unread;
    }
}
