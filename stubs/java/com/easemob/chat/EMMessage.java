package com.easemob.chat;

/**
 * Stands in for the Easemob chat SDK's message (com.easemob.chat.EMMessage): sender, receiver
 * and text body of a delivered message; see EMChatManager.
 */
public class EMMessage {
    private final String from;
    private final String to;
    private final String body;

    public EMMessage(String from, String to, String body) {
        this.from = from;
        this.to = to;
        this.body = body;
    }

    public Object getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The other side of the conversation: for a received message, its sender. */
    public String getUserName() {
        return from;
    }
}
