package com.common.android.analyticscenter.listener;

/**
 * The game's Unity side hands this in; each call sends a message to a Unity game object.
 */
public interface UnityMessageListener {
    void sendMessage(String gameObjectName, String methodName, String message);
}
