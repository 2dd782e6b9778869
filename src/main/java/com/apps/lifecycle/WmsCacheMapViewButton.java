/*
 * Map button that acts only when the device has a connected network. A click checks connectivity
 * through the API context, hands the map's fragment to prepareFragment when online, and shows a
 * short toast otherwise.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.dranotix.android.patrol.R;

@ApiProvider(api = InfoWindow.class, name = "MapperWmsCacheMapViewButton")
public class WmsCacheMapViewButton extends ViewEventAdapter {

    @Override
    public String getLabel() {
        return getString(R.string.map_cache);
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.map_cache);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_cache_tips);
    }

    @Override
    public String getName() {
        return "MapperWmsCacheMapViewButton";
    }

    @Override
    public void onViewClick(final MapContainer mapContainer, View view) {
        // Uses the API context's Context, not the map fragment's, for both the check and the
        // toast.
        boolean networkConnected = isNetworkConnected(mApiImplContext.getContext());
        if (networkConnected) {
            final Fragment fragment = mapContainer.getFragment();
            prepareFragment(fragment);
        } else {
            Toast.makeText(mApiImplContext.getContext(), getString(R.string.network_disconnect_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the networks the ConnectivityManager reports and returns true at the first one in the
     * CONNECTED state; a missing service, a null array or no connected entry gives false. For
     * example, with mobile CONNECTED and wifi DISCONNECTED it returns true.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo!=null) {
                for (int i =0;i<networkInfo.length;i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private synchronized void prepareFragment(final Fragment fragment) {
    }
}
