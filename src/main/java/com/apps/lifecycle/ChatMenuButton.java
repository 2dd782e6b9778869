/*
 * Menu-item counterpart of the chat map button. It is registered under the same name getName
 * returns and shows the chat icon with the chat label. It is authorized by GET access to
 * baseChats, and on click it runs the base handler before loading ChatFragment from the given
 * fragment.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.im.ChatFragment;
import com.dranotix.android.im.R;

@ApiImpl(api = ViewItem.class, name = "p.ChatMenuButton")
public class ChatMenuButton extends AbstractViewListenerFragment {
    @Override
    public Bitmap getBitmap() {
        return this.decodeResource(R.mipmap.menu_chat);
    }

    @Override
    public String getLabel() {
        return getString(R.string.im_name);
    }

    @Override
    public String getName() {
        return "p.ChatMenuButton";
    }

    @Override
    public boolean isAuthorized() {
        return this.isAuthorized("baseChats", AuthChecker.HttpMethod.GET);
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        super.onViewClick(fragment, view);
        AbstractApiFragment.loadFragment(fragment, new ChatFragment(), true);
    }
}
