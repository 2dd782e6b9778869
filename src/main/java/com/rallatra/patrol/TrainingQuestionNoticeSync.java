/*
 * Keeps locally stored training questions in step with system notices. On login it sets the sync
 * key, runs the base login and subscribes a listener on the EntityStore2 service; on logout it
 * unsubscribes. Each notice named "trainingQuestions" that carries an id does one of three things:
 * marks the local question deleted, marks it disabled, or queues a record so the question with
 * that id is fetched again.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.EntityStore2;
import com.apps.lifecycle.MessageEntity;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.StringUtils4;
import com.dranotix.android.patrol.R;

import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = ServiceHook.class)
public class TrainingQuestionNoticeSync extends AbstractSyncEntity<TrainingQuestion> {
    public TrainingQuestionNoticeSync() {
        super(TrainingQuestion.class);
        // The listener is created once here, so subscribe and unsubscribe receive the same
        // instance.
        noticeListener = notice -> handleNotice((EntityStore2.Entity) notice);
    }

    public EntityStore2 noticeManager;
    public EntityStore2.EntityCallback noticeListener;

    private void handleNotice(EntityStore2.Entity m) {
        MessageEntity n = MessageEntity.from(m);
        // Notices that MessageEntity.from cannot convert, or that carry another name, are ignored.
        if (n != null
                && "trainingQuestions".equals(n.getName())) {
            handleSystemNotice(n);
        }
    }

    private void markDeleted(UUID id) {
        // Finds the local row by its syncId; if there is no row, there is nothing to do.
        TrainingQuestion r = store.findBy("syncId", id);
        if (r == null) return;
        r.deleted = true;
        try {
            // Only the deleted column is updated. An SQLException is logged only in debug mode,
            // and store.markDeleted below runs even when the update failed.
            store.update(r, "deleted");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled())
                apiContext.debug(e);
        }
        store.markDeleted(r.id.longValue());
    }

    private void markDisabled(UUID id) {
        TrainingQuestion r = store.findBy("syncId", id);
        if (r == null) return;
        r.enabled = false;
        try {
            store.update(r, "enabled");
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled())
                apiContext.debug(e);
        }
        // Like markDeleted, this ends with store.markDeleted for the row's id.
        store.markDeleted(r.id.longValue());
    }


    @Override
    public synchronized void onLogin(String username, String authToken) {
        // Set before super.onLogin so the key is in place when the base login runs.
        syncKey = apiContext.getString(R.string.sync_tag_training_question_bank);
        super.onLogin(username, authToken);

        // The service is looked up once and reused on later logins; if it is unavailable, no
        // notices are received.
        if (noticeManager == null) {
            noticeManager = apiContext.getApi(EntityStore2.class);
        }

        if (noticeManager != null) {
            noticeManager.subscribe(noticeListener);
            if (apiContext.isDebugEnabled())
                apiContext.debug("system notice register observer for systemMessage succeed!");
        } else {
            if (apiContext.isDebugEnabled())
                apiContext.debug("system notice register observer for systemMessage failed!");
        }

    }

    @Override
    public void onLogout(String username, String authToken) {
        // Unsubscribes the listener instance that onLogin subscribed; nothing happens if the
        // service was never found.
        super.onLogout(username, authToken);
        if (noticeManager != null) {
            noticeManager.unsubscribe(noticeListener);
        }
    }

    public void handleSystemNotice(MessageEntity notice) {
        apiContext.debug(StringUtils4.newBuilder("SystemNotice ")
                .append(notice.getId())
                .append(" update by ")
                .append(notice.getEvent())
                .toString());

        UUID id = notice.getId();
        if (id == null) return;
        // The checks run in order: deleted wins over disabled, and only an enabled, undeleted
        // notice triggers a sync.
        if (notice.getDeleted()) {
            markDeleted(id);
        } else if (!notice.getEnabled()) {
            markDisabled(id);
        } else {
            syncTrainingQuestions(id);
        }
    }

    private void syncTrainingQuestions(UUID id) {
        try {
            // Queues a record tagged with the training question sync tag, the name
            // "trainingQuestions" and the id; SQL errors are logged only in debug mode.
            recordStore.insert(apiContext.getString(R.string.sync_tag_training_question_bank), null, null, "trainingQuestions", id);
        } catch (SQLException e) {
            if (apiContext.isDebugEnabled())
                apiContext.debug(e);
        }
    }
}
