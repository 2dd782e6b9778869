package com.apps.lifecycle;

import android.view.View;

public abstract class ViewEventAdapter extends AbstractApiFragment implements InfoWindow, ApiImplContextSetter {
  @Override
  public void onViewClick(MapContainer host, View view) {
  }

  /**
   * Called when the View is hidden.
   */
  @Override
  public void onViewHide(MapContainer host, View view) {
  }

  @Override
  public boolean onViewLongClick(MapContainer host, View view) {
    return false;
  }

  /**
   * Called when the View is shown.
   */
  @Override
  public void onViewShow(MapContainer host, View view) {
  }

}
