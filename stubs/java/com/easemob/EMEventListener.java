package com.easemob;

/**
 * Stands in for the Easemob chat SDK's event listener (com.easemob.EMEventListener);
 * see com.easemob.chat.EMChatManager.
 */
public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
