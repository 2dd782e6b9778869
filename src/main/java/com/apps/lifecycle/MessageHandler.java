package com.apps.lifecycle;

/**
 * Callback that receives a message identified only by its type string.
 */
public interface MessageHandler {
    void handle(String type);
}
