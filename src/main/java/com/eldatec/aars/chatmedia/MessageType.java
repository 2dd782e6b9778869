/*
 * Kinds of chat message content; UNDEFINE_MSG covers anything else.
 */
package com.eldatec.aars.chatmedia;

public enum MessageType {
    TEXT,AUDIO,IMAGE,VIDEO,UNDEFINE_MSG
}
