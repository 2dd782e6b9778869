/*
 * Records battery readings while a user is logged in. On login it deletes readings older than 31
 * days in the background and registers a receiver for battery-change broadcasts. The receiver
 * drops invalid or small changes and calls saveBattery, which lazily looks up the stores for the
 * current account and attaches a recent location fix if there is one. It then inserts the reading
 * locally and queues a POST sync task for it. The stores, last credentials and receiver are shared
 * state cleared by reset, which runs on logout, on pause and whenever the credentials change.
 */
package com.rallatra.patrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.PatrolTask;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.ValuedSyncItem;
import com.dranotix.android.patrol.R;

import java.sql.Timestamp;
import java.util.ArrayList;

@ApiImpl(api=ServiceHook.class)
public class PatrolBatteryTask extends AuthServiceImpl implements ServiceHook {
    public String lastUsername;
    public String lastAuthToken;
    public LocationService locator;
    /**
     * Last saved battery level; -1 means the next valid broadcast is saved regardless of level.
     */
    public int lastLevel;
    public PatrolTask locationBuffer;
    public SyncRecordStore syncService;
    public EntityStore<PatrolBattery> patrolBatteryDao;
    public BatteryReceiver receiver;
    public AuthRequestInfo authRequest;


    public PatrolBatteryTask() {
    }

    /**
     * A null or empty username, or an empty token, resets everything. The token must not be null
     * when username is non-empty. A username or token different from the last one resets the
     * cached stores and the receiver before they are stored.
     */
    @Override
    public void onLogin(String username, String authToken) {
        if((username != null) && !username.isEmpty() && !authToken.isEmpty()) {
            if(!username.equals(this.lastUsername) || !authToken.equals(this.lastAuthToken)) {
                this.reset();
                this.lastUsername = username;
                this.lastAuthToken = authToken;
            }
            // clear older data in background
            Query query = this.apiContext.getService(Query.class);
            // 31L keeps the product in long arithmetic: 31*24*3600*1000 is 2,678,400,000, above
            // Integer.MAX_VALUE, so with int literals it would overflow to a negative offset.
            query.and("timestamp", Query.Condition.Operator.LTE, new Timestamp(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
            this.apiContext.execute(() -> {
                AuthServiceImpl.deleteData(this, PatrolBattery.class, query);
            });
            // create broadcast receiver when not exists
            this.startBatteryReceiver();
        } else {
            this.reset();
        }
    }

    @Override
    public void onLogout(String username, String authToken) {
        this.reset();
    }

    @Override
    public void onPause(String username, String authToken) {
        this.reset();
    }

    public synchronized boolean saveBattery(int level, int scale, int status) {
        // initialize patrol battery and accuracy buffer
        if(this.locator == null) {
            // Looked up on the first save even if the store setup below then fails.
            this.locator = this.apiContext.getApi(LocationService.class);
        }
        // The stores are rebuilt only after reset has nulled them, and they depend on the current
        // redirect URI. A missing URI or request makes the save fail, so the receiver retries on a
        // later broadcast.
        if(this.syncService == null || this.patrolBatteryDao == null || this.authRequest == null) {
            Uri uri = this.authManager.getRedirectUri();
            if(uri == null) {
                return false;
            }
            this.authRequest = this.authManager.getRequest();
            if (this.authRequest == null) {
                return false;
            }
            this.syncService = this.apiContext.getApi(RecordStoreFactory.class).getRecordStore(uri);
            StoreProvider dds = this.apiContext.getApi(StoreProvider.class);
            this.patrolBatteryDao = dds.getStore(uri, PatrolBattery.class);
        }
        PatrolBattery battery = new PatrolBattery();
        // Fields from the context and auth request are filled first, then the three readings are
        // set, with scale stored as capacity and the status code as voltage.
        battery.readFields(this.apiContext, this.authRequest);
        battery.setLevel(level);
        battery.setCapacity(scale);        
        battery.setVoltage(status);
        // get accuracy when activated
        ArrayList<Long> ids = new ArrayList<>();
        // A location is attached only if waitUntilAuthenticated yields one. Its version, when
        // present, becomes the only element of the id list passed to syncService.insert; otherwise
        // null is passed.
        ValuedSyncItem vsi = this.waitUntilAuthenticated();
        if(vsi != null) {
            battery.location = (Point)vsi.getValues();
            battery.setDeviceId(vsi.getSyncId());
            Long itemId = vsi.getVersion();
            if(itemId != null) {
                ids.add(itemId);
            }
        }
        try {
            // The row is inserted first because the sync task needs its generated id. The returned
            // task id is then written back by updating only the syncTaskId column.
            battery.id = this.patrolBatteryDao.insert(battery);
            battery.syncTaskId = (ids.size() != 0) ? this.syncService.insert(this.apiContext.getString(R.string.sync_tag_patrol_battery), null, ids, HttpClient.HttpMethod2.POST, "patrolBatteries", battery.id)
                : this.syncService.insert(this.apiContext.getString(R.string.sync_tag_patrol_battery), null, null, HttpClient.HttpMethod2.POST, "patrolBatteries", battery.id);
            this.patrolBatteryDao.update(battery, "syncTaskId");
            return true;
        } catch (Exception exception) {
            // Any exception from the three store calls makes the method return false, and it is
            // logged only when debug is enabled.
            if(this.apiContext.isDebugEnabled()) {
                this.logError(exception);
            }
        }
        return false;
    }

    /**
     * authRequest, locator and locationBuffer are not cleared here and stay cached across sessions.
     */
    public synchronized void reset() {
        if(this.receiver != null) {
            // Unregistering before dropping the reference stops broadcasts reaching a receiver the
            // task no longer tracks, and makes a pending retryRegister give up.
            this.receiver.unregister();
            this.receiver = null;
        }
        this.lastUsername = null;
        this.lastAuthToken = null;
        this.syncService = null;
        this.patrolBatteryDao = null;
    }

    public void logError(Exception exception) {
        this.apiContext.logError("PatrolBatteryTask", exception);
    }

    public synchronized void startBatteryReceiver() {
        if(this.receiver == null) {
            // -1 makes the first valid broadcast after registering always saved.
            this.lastLevel = -1;
            this.receiver = new BatteryReceiver();
            this.receiver.register();
            if(this.locationBuffer == null) {
                this.locationBuffer = this.apiContext.getApi(PatrolTask.class);
            }
        }
    }

    /**
     * Returns null unless a locator exists, its last fix is no more than 3000 behind locator.now()
     * and has an accuracy, and the PatrolTask buffer is present. Otherwise the fix is added to
     * that buffer and the buffer's result is returned.
     */
    public ValuedSyncItem waitUntilAuthenticated() {
        if(this.locator == null) return null;
        Location location = this.locator.getLocation();
        if(location == null) return null;
        if((this.locator.now() - location.getTime()) > 3000) return null;
        if(!location.hasAccuracy()) return null;
        if(this.locationBuffer == null) return null;
        return this.locationBuffer.add(location);
    }

    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state arrives
            // right after registering as well as on every change.
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // Missing extras fall back to -1 or UNKNOWN and the broadcast is ignored; a zero
                // scale is rejected too.
                if((level < 0) || (scale <= 0) || (status == BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                    return;
                }
                // Saves on the first reading, on reaching a new multiple of ten, or on a jump of
                // more than ten. With lastLevel 47, level 50 is saved; with lastLevel 50, level 49
                // is skipped; with lastLevel 50, level 38 is saved because the difference is 12.
                if((PatrolBatteryTask.this.lastLevel == -1) || (((level % 10) == 0) && (level != PatrolBatteryTask.this.lastLevel)) || ((Math.abs(level - PatrolBatteryTask.this.lastLevel) > 10))) {
                    PatrolBatteryTask.this.lastLevel = level;
                    if(!PatrolBatteryTask.this.saveBattery(level, scale, status)) {
                        // Resetting to -1 makes the next broadcast try again after a failed save.
                        PatrolBatteryTask.this.lastLevel = -1;
                    }
                }
            }
        }
        public synchronized void register() {
            try {
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                PatrolBatteryTask.this.apiContext.getContext().registerReceiver(this, filter);
            } catch(Exception exception) {
                PatrolBatteryTask.this.logError(exception);
                // retry battery register later
                PatrolBatteryTask.this.apiContext.postDelayed(() -> {
                    this.retryRegister();
                }, 1000);
            }
        }

        public void retryRegister() {
            // Stops retrying once reset or a newer receiver has replaced this one.
            if(PatrolBatteryTask.this.receiver != this) return;
            this.register();
        }

        public synchronized void unregister() {
            PatrolBatteryTask.this.apiContext.getContext().unregisterReceiver(this);
        }
    }

}
