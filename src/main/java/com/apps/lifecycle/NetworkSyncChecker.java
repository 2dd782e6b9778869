/*
 * Decides whether the app is ready to work online from the latest authentication result and, when
 * the result requires it, from whether a mobile or Wi-Fi network is connected. isOnlineReady makes
 * the decision and calls isEnableNetwork for the connectivity check.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

public class NetworkSyncChecker {

    public static boolean isOnlineReady(AuthManager am, ApiImplContext ac) {
        AuthResultInfo result = am.getResult();
        // No result yet, or a READY or LOGOUT state, counts as ready without looking at the
        // network.
        if (result == null) {
            return true;
        }
        if (result.getState() == AuthState.READY || result.getState() == AuthState.LOGOUT) {
            return true;
        }
        if (isEnableNetwork(ac.getContext(), new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) == false)
            return false;
        // A successful LOGIN counts as ready when it has no websites, or has websites but no request
        // URL.
        if (result.getState() == AuthState.LOGIN && result.error() == ErrorCode.SUCCEEDED) {
            Map<String, String> websites = result.getWebsites();
            if (websites != null && !websites.isEmpty()) {
                AuthRequestInfo request = am.getRequest();
                if (request == null || request.url() == null || request.url().isEmpty()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        // Otherwise the error code decides: UNKNOWN or SUCCEEDED mean not ready, so a successful
        // LOGIN whose websites and request URL are both present ends here as false; any other
        // error code returns true.
        if (result.error() == ErrorCode.UNKNOWN || result.error() == ErrorCode.SUCCEEDED) {
            return false;
        }
        return true;
    }

    private static boolean isEnableNetwork(Context context, int[] types) {
        int i;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = new NetworkInfo[types.length];
        for (i = 0; i < types.length; i++) {
            networks[i] = conn.getNetworkInfo(types[i]);
        }
        // Types whose NetworkInfo is null are skipped; the first connected one returns true, and
        // an empty types array gives false.
        for (i = 0; i < networks.length; i++) {
            if (networks[i] == null) {
                continue;
            }
            if (networks[i].isConnected()) {
                return true;
            }
        }
        return false;
    }
}
