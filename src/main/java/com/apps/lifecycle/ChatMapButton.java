/*
 * Map info-window button, registered under the same name that getName returns, that shows a chat
 * icon and label. It is offered only when GET access to baseChats is granted, and on click it runs
 * the base click handling and then opens ChatFragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.view.View;

import com.dranotix.android.im.ChatFragment;
import com.dranotix.android.im.R;

@ApiImpl(api = InfoWindow.class, name = "a.ChatMapButton")
public class ChatMapButton extends ViewEventAdapter {
    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.mipmap.menu_chat);
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_chat);
    }

    @Override
    public String getName() {
        return "a.ChatMapButton";
    }

    @Override
    public String getToolTip() {
        return getString(R.string.main_menu_chat);
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("baseChats", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(MapContainer container, View view) {
        super.onViewClick(container, view);
        AbstractApiFragment.loadFragment(container.getFragment(), new ChatFragment(), true);
    }
}
