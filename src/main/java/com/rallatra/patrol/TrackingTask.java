/*
 * Starts and stops the PatrolTask tracking service along with the login lifecycle. A login with a
 * new user or token stops any previous tracking and deletes PatrolLocation rows older than 31 days
 * on apiContext's executor. It then registers the listener when the service is a
 * PatrolLocationCollector and starts tracking. Logout, pause or an incomplete login stop both the
 * tracking and the listener.
 */
package com.rallatra.patrol;

import android.app.Service;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.PatrolTask;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.ServiceHook;

import java.sql.Timestamp;

@MenuButtonInfo(api = ServiceHook.class)
@SuppressWarnings("WeakerAccess")
public class TrackingTask extends AuthServiceImpl implements ServiceHook {

    /**
     * Cached by getTrackingService. A null lookup is tried again on the next call.
     */
    public PatrolTask trackingService;

    // 用户的登录条件(背包)
    public String lastUsername;
    public String lastAuthToken;

    /**
     * Only stores the context, and no superclass setup runs here.
     */
    @Override
    public void setApiImplContext(ApiImplContext context) {

        apiContext = context;
    }

    public void waitUntilAuthenticated() {

        // Nothing happens when no PatrolTask API is available.
        if (getTrackingService() != null) trackingService.start();
    }

    public void stopTracking() {
        lastUsername = null; // the next login starts tracking again
        if (getTrackingService() != null) trackingService.stop();
    }

    public void stopRecording() {
        // Only a PatrolLocationCollector has a listener to add or remove, and other services are
        // left alone.
        if ((getTrackingService() instanceof PatrolLocationCollector))
            ((PatrolLocationCollector) getTrackingService()).unregisterListener();
    }

    public void startRecording() {
        if ((getTrackingService() instanceof PatrolLocationCollector))
            ((PatrolLocationCollector) getTrackingService()).registerListener();
    }

    @Override
    public void onLogin(String username, String authToken) {
        // A null or empty username or token stops both tracking and recording.
        if (username == null || username.isEmpty() || authToken == null || authToken.isEmpty()) {
            stopTracking();
            this.stopRecording();
            return;
        }
        // A change in either value stops tracking. lastUsername and lastAuthToken then hold the new pair.
        // The same login announced again leaves the patrol as the ranger left it.
        if (!username.equals(lastUsername) || !authToken.equals(lastAuthToken)) {
            this.stopTracking();
            lastUsername = username;
            lastAuthToken = authToken;
        } else return;

        Query sv = apiContext.getService(Query.class);
        // 2678400000 ms is 31 days (31 × 86400 × 1000). Location rows stamped at or before that
        // cutoff are passed to deleteData on apiContext's executor.
        java.util.Date dt = new java.util.Date(System.currentTimeMillis() - 2678400000L);
        sv.and("timestamp", Query.Condition.Operator.LTE, new Timestamp(dt.getTime()));
        apiContext.execute(() -> AuthServiceImpl.deleteData(this, PatrolLocation.class, sv));
        // The listener is registered before the service is started.
        startRecording();
        waitUntilAuthenticated();
    }

    @Override
    public void onLogout(String username, String authToken) {
        stopTracking();
        // Together with stopTracking clearing lastUsername, this makes the next login do the full
        // start again.
        this.stopRecording();
    }

    @Override
    public void onPause(String username, String authToken) {
        stopTracking();
        this.stopRecording();
    }

    private PatrolTask getTrackingService() {
        if (trackingService == null)
            trackingService = apiContext.getApi(PatrolTask.class);
        return trackingService;
    }

    @Override
    public void onDestroy(Service service) {
        apiContext.execute(() -> {
            AuthServiceImpl.waitForAuth(TrackingTask.this);
        });
        // The service is fetched and cached after the wait has been handed to the executor.
        trackingService = getTrackingService();
    }
}
