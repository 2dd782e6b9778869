/*
 * Toolbar item registered as a ViewItem under "z.AppExit" that finishes the hosting activity when
 * clicked, drawn with an exit icon and a localized label.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

@ApiImpl(api = ViewItem.class, name = "z.AppExit")
public class AppExitButton extends AbstractViewListenerFragment
{
    @Override
    public String getName()
    {
        return "z.AppExit";
    }

    @Override
    public Bitmap getBitmap()
    {
        return decodeResource(R.drawable.ic_exit_to_app_white_24dp);
    }

    @Override
    public String getLabel()
    {
        return getString(R.string.app_exit_button_desc);
    }

    @Override
    public void onViewClick(Fragment fragment, View view)
    {
        Activity activity = fragment.getActivity();
        // A detached fragment returns null from getActivity, so the click is ignored instead of
        // failing.
        if (activity != null)
            activity.finish();
    }
}
