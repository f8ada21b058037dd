package com.easemob;

/**
 * Stands in for the Easemob chat SDK's event (com.easemob.EMNotifierEvent): what happened and
 * its data (for EventNewMessage, the EMMessage); see com.easemob.chat.EMChatManager.
 */
public class EMNotifierEvent {

    public enum Event {
        EventNewMessage
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
