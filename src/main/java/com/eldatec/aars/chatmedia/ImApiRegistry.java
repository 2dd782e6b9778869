/*
 * Declares which implementation classes the chat module provides for each framework API type. An
 * instance initializer pairs each API class with one or more implementations.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.ActivityEventSink;
import com.apps.lifecycle.ApiImplProvider;
import com.apps.lifecycle.ChatMapButton;
import com.apps.lifecycle.ChatMenuButton;
import com.apps.lifecycle.ClassPairMap;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.InfoWindow;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.ViewItem;
import com.dranotix.android.im.ApiImplBundle;

public class ImApiRegistry extends ClassPairMap {
    {
        add(ApiImplProvider.class, ApiImplBundle.class);
        add(ActivityEventSink.class, ChatJumpHandler.class);
        add(EntitySchema.class, BaseChatTable.class, BaseChatMediaTable.class, MediaRecordTable.class);
        // The two sync classes listed here carry the matching ApiImpl(api = ServiceHook.class)
        // annotation, as the table classes above carry EntitySchema.
        add(ServiceHook.class, ChatNotificationHandler.class, BaseChatMediaSync.class, BaseChatSync.class);
        add(MediaSyncManager.class, MediaSyncManager.class);
        add(ViewItem.class, ChatMenuButton.class);
        add(InfoWindow.class, ChatMapButton.class);
    }
}
