/*
 * Keeps the local PatrolRanger table in step with change messages. On login it sets the sync key,
 * runs the base login and subscribes to the EntityStore2 registry. Each registry entity that
 * converts to a MessageEntity named patrolRangers goes to applyChange, which deletes or disables
 * the matching local record. Logout unsubscribes and detaches each listener held in pending from
 * the record store.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.SyncRecordStore;
import com.dranotix.android.patrol.R;

import java.util.UUID;
import java.util.Vector;

import org.sqlite.database.SQLException;

// 巡护责任区同步
@MenuButtonInfo(api = {ServiceHook.class})
public class PatrolRangerSyncService
        extends AbstractSyncEntity<PatrolRanger> {

    public EntityStore2 registry;
    public final Vector<SyncRecordStore.ApiCallbackListener>
            pending = new Vector<>();

    // Kept in a field so the same callback instance is passed to both subscribe and unsubscribe.
    public EntityStore2.EntityCallback registryCallback = (entity ->
            onRegistryEvent((EntityStore2.Entity) entity));

    //删除记录
    private void deleteRecord(UUID id) {
        // Unknown IDs are ignored. A failed column update is only logged in debug mode, and
        // markDeleted still runs afterwards.
        PatrolRanger record
                = store.findBy("syncId", id);
        if (null == record) {
            return;
        }
        record.deleted = true;
        try {
            store.update(record, "deleted");
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(ex);
            }
        }
        store.markDeleted(record.id);
    }

    //禁用记录
    private void disableRecord(UUID id) {
        PatrolRanger record
                = store.findBy("syncId", id);
        if (null == record) {
            return;
        }
        // Disabling writes only the enabled column but also calls markDeleted, as deletion does.
        record.enabled = false;
        try {
            store.update(record, "enabled");
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(ex);
            }
        }
        store.markDeleted(record.id);
    }

    @Override
    public synchronized void onLogin(String username, String authToken) {
        // The key is assigned before the base login runs; the registry is looked up once and
        // reused on later logins.
        syncKey = apiContext.getString(R.string.sync_tag_patrol_ranger);
        super.onLogin(username, authToken);
        if (null == registry) {
            registry = apiContext.getApi(EntityStore2.class);
        }
        if (null != registry) {
            registry.subscribe(registryCallback);
        }
    }

    public PatrolRangerSyncService() {
        super(PatrolRanger.class, true);
    }

    // 只处理责任区表的消息
    private void onRegistryEvent(EntityStore2.Entity entity) {
        MessageEntity message
                = MessageEntity.from(entity);
        if (null == message) {
            return;
        }

        if ("patrolRangers".equals(message.getName())) {
            applyChange(message);
        }
    }

    @Override
    public void onLogout(String username, String authToken) {
        super.onLogout(username, authToken);

        if (null != registry) {
            registry.unsubscribe(registryCallback);
        }

        // Removal errors are swallowed so one listener that fails does not stop the rest from
        // being detached before the list is cleared.
        synchronized (pending) {
            for (SyncRecordStore.ApiCallbackListener r : pending) {
                try {
                    recordStore.removeListener(r);
                } catch (Exception ex) {
                    //ignore
                }
            }
            pending.clear();
        }
    }

    //应用变更（更新）指令
    public void applyChange(MessageEntity message) {
        if (null == recordStore) {
            return;
        }

        UUID id = message.getId();
        if (null == id) {
            return;
        }
        // Deletion is checked first, so a message that is both deleted and disabled is handled as
        // a delete; an enabled, undeleted message changes nothing.
        if (message.getDeleted()) {
            deleteRecord(id);//删除
            return;
        }
        if (!message.getEnabled()) {
            disableRecord(id);//禁用
            return;
        }
    }

}
