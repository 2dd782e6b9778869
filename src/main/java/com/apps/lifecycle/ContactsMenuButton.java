/*
 * Main-menu entry that opens the contacts screen; as a ViewItem provider it takes its icon and
 * label from resources and loads a new ContactsFragment from the host fragment on click.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.patrol.ContactsFragment;
import com.dranotix.android.patrol.R;

@ApiProvider(api = ViewItem.class)
public class ContactsMenuButton extends AbstractViewListenerFragment {
    @Override
    public boolean isAuthorized() {
        return isAuthorized("baseOrgs", AuthChecker.HttpMethod.GET);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.mipmap.menu_contacts);
    }

    @Override
    public String getLabel() {
        return getString(R.string.main_menu_contacts_label);
    }

    @Override
    public String getName() {
        // Unlike the other menu buttons, this class's annotation gives no name, so this string is
        // the only name the class supplies.
        return "m.ContactsMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View v) {
        AbstractApiFragment.loadFragment(fragment, new ContactsFragment(), true);
    }
}
