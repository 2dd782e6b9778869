package com.eldatec.aars.sets;

import android.app.Service;

import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.ValueFormatter;

import java.util.List;

@MenuButtonInfo(api = ServiceHook.class)
public class SpatialReferenceSync extends AuthServiceImpl implements ServiceHook {
    public SettingsStore.SettingsListener listener;
    public SettingsStore provider;
    public ValueFormatter referenceService;

    /**
     * Starts an auth wait on the executor and fetches the settings store and formatter.
     * waitUntilAuthenticated and removeListener use provider, so this must have run first.
     */
    @Override
    public void onCreate(Service service) {
        this.apiContext.execute(() -> {
            AuthServiceImpl.waitForAuth(this);
        });
        this.provider = this.apiContext.getApi(SettingsStore.class);
        this.referenceService = this.apiContext.getApi(ValueFormatter.class);
    }

    private void onParameterChanged(List set) {
        applySpatialReference();
    }

    @Override
    public void onLogin(String clientId, String authCode) {
        // A missing client id or an empty auth code counts as signed out and drops the listener.
        if (clientId == null || clientId.isEmpty() || authCode.isEmpty()) {
            removeListener();
        } else {
            waitUntilAuthenticated();
        }
    }

    @Override
    public void onLogout(String clientId, String authCode) {
        removeListener();
    }

    @Override
    public void onPause(String clientId, String authCode) {
        removeListener();
    }

    public void waitUntilAuthenticated() {
        // The guard keeps at most one listener registered, so repeated logins do not stack
        // callbacks. The parameter sync is another hook's and may have finished before this
        // listener is added, so the stored value is pushed once here as well.
        if (this.listener == null) {
            this.listener = (set) -> {
                onParameterChanged(set);
            };
            this.provider.addListener(this.listener);
            applySpatialReference();
        }
    }

    public void removeListener() {
        if (this.listener != null) {
            this.provider.removeListener(this.listener);
            this.listener = null;
        }
    }

    // Pushes the stored spatial reference to the formatter when it differs.
    public void applySpatialReference() {
        String reference = this.provider.get("spatial.reference");
        if (reference != null && !reference.equals(this.referenceService.getSpatialReference())) {
            this.referenceService.setSpatialReference(reference);
        }
    }
}
