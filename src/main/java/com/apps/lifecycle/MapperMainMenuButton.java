/*
 * Toolbar item registered as a ViewItem under "MapperMainMenuButton" that takes the user back to
 * the main menu, drawn with a menu icon and a localized label.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.MainActivity;

@ApiImpl(api = ViewItem.class, name = "MapperMainMenuButton")
public class MapperMainMenuButton extends AbstractViewListenerFragment
{
    @Override
    public String getName()
    {
        return "MapperMainMenuButton";
    }

    @Override
    public void onViewClick(Fragment fragment, View view)
    {
        // Without an attached activity neither a back press nor a fragment load can happen, so the
        // click is ignored.
        Activity activity = fragment.getActivity();
        if (activity == null)
            return;

        // Inside MainActivity the menu is reached with a back press. Any other host gets a fresh
        // MainMenuFragment loaded through AbstractApiFragment.loadFragment.
        if (activity instanceof MainActivity)
            ((MainActivity)activity).onBackPressed();
        else
            AbstractApiFragment.loadFragment(fragment, new MainMenuFragment(), true);
    }

    @Override
    public Bitmap getBitmap()
    {
        return decodeResource(R.drawable.ic_menu_white_24dp);
    }

    @Override
    public String getLabel()
    {
        return getString(R.string.menu_desc);
    }
}
