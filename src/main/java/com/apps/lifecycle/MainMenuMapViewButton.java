/*
 * Map-view button registered as an InfoWindow implementation that leaves the current map screen. A
 * hosting fragment that implements FragmentHost.ResumeCallback is asked to release itself; any
 * other fragment falls back to the activity's ordinary back press.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

@ApiImpl(api = InfoWindow.class, name = "MainMenuMapViewButton")
public class MainMenuMapViewButton extends ViewEventAdapter
{
    @Override
    public String getName()
    {
        return "MainMenuMapViewButton";
    }

    @Override
    public Bitmap getBitmap()
    {
        return decodeResource(R.drawable.ic_home_white_24dp);
    }

    @Override
    public String getLabel()
    {
        return getString(R.string.lbl_back);
    }

    @Override
    public String getToolTip()
    {
        return getString(R.string.cmt_close);
    }

    @Override
    public void onViewClick(MapContainer container, View view)
    {
        Activity activity = container.getFragment().getActivity();
        // A detached fragment has no activity, so the click does nothing.
        if (activity == null)
        {
            return;
        }

        // 检查是否支持返回
        Fragment fragment = container.getFragment();
        if (fragment instanceof FragmentHost.ResumeCallback)
        {
            FragmentHost.ResumeCallback event = (FragmentHost.ResumeCallback)fragment;
            // The fragment handles leaving by itself here, so no back press reaches the activity.
            event.onRelease();
        }
        else
        {
            activity.onBackPressed();
        }
    }
}
