package com.easemob.chat;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the Easemob chat SDK (com.easemob.chat.EMChatManager), whose chat server cannot
 * be reached here. It keeps every listener registered with it until it is unregistered;
 * deliverMessage, standing in for the chat server's push of a new message, hands each of them an
 * EventNewMessage event carrying the message.
 */
public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private final List<EMEventListener> listeners = new ArrayList<EMEventListener>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /** A new message arrives: every registered listener gets an EventNewMessage event. */
    public void deliverMessage(EMMessage message) {
        List<EMEventListener> copy;
        synchronized (this) {
            copy = new ArrayList<EMEventListener>(listeners);
        }
        for (EMEventListener listener : copy) {
            listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
        }
    }
}
