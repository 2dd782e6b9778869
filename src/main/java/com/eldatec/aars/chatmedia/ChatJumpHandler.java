/*
 * Handles an activity event by creating a chat fragment primed with the given name and UUID. If
 * the activity is a FragmentHost, it shows that fragment and passes the favorites-page flag
 * through.
 */
package com.eldatec.aars.chatmedia;

import android.app.Activity;

import com.apps.lifecycle.ActivityEventSink;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.MenuButtonInfo;
import com.dranotix.android.im.ChatFragment;

import java.util.UUID;

@MenuButtonInfo(api = ActivityEventSink.class)
public class ChatJumpHandler implements ActivityEventSink {
    @Override
    public void onActivityEvent(Activity activity, boolean isFavoritesPage, UUID uuid, String name) {
        ChatFragment f = new ChatFragment();
        f.noticeJump(name, uuid);
        if (activity instanceof FragmentHost) {
            ((FragmentHost) activity).showFragment(f, isFavoritesPage);
        }
    }
}
