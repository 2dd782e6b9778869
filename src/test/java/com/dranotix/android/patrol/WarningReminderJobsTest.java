package com.dranotix.android.patrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;

import com.apps.lifecycle.EntityStore2;
import com.eldatec.aars.messaging.MnsManager;
import com.rallatra.patrol.AlarmPlayer;
import com.rallatra.patrol.AlertNoticeTask;
import com.rallatra.patrol.EarlyWarningHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * An early warning and a patrol reminder pushed on the user's topic are notified and listed; logging
 * in again leaves the reminder task one observer of the topic, so each push is handled once.
 */
public class WarningReminderJobsTest extends SiteJobsTestBase {
    private boolean notified(String text) {
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
            if (String.valueOf(shadowOf(n).getContentText()).contains(text)) return true;
        return false;
    }

    /** The hook's observers of the user's topic. */
    private long observers(Class<?> hook) {
        MnsManager.Subscription topic = ((MnsManager) api.getApi(EntityStore2.class)).topicSubscriptions.get("topic://SecurityUser.");
        return topic == null ? 0 : topic.observers.stream().filter(o -> o.getClass().getName().startsWith(hook.getName() + "$")).count();
    }

    /** The hooks log in one after another, well after the login itself: push once the hook listens on the user's topic. */
    private void push(Class<?> hook, String type, String text) throws Exception {
        waitFor(() -> server.listeners("topic://SecurityUser." + USER) > 0 && observers(hook) > 0);
        server.publish("topic://SecurityUser." + USER, "{\"type\":\"" + type + "\",\"message\":\"" + text + "\"}");
    }

    private int reminders() throws Exception {
        AlertFragment f = openWhen(AlertMenuBtnFragment.class, x -> views(x.getView(), RecyclerView.class).get(0).getAdapter().getItemCount() > 0);
        idle();
        return views(f.getView(), RecyclerView.class).get(0).getAdapter().getItemCount();
    }

    @Test
    public void pushedWarningAndReminderAreNotifiedAndListed() throws Exception {
        push(EarlyWarningHandler.class, "MsgPatrolEarlyWarning", "Fire risk high on the ridge");
        waitFor(() -> notified("收到预警") && AlarmPlayer.player != null); // with the alarm sound
        PatrolEarlyWarningFragment warnings = openWhen(PatrolEarlyWarningFragmentMenuButton.class, f -> ((PatrolEarlyWarningFragment) f).warnings.size() > 0);
        assertEquals(1, warnings.warnings.size());
        assertEquals("Fire risk high on the ridge", warnings.warnings.get(0).getTitle());
        // the ringtone could not be loaded for that alarm; once it can, the next warning rings
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        push(EarlyWarningHandler.class, "MsgPatrolEarlyWarning", "Smoke at the gate");
        waitFor(() -> AlarmPlayer.player != null && AlarmPlayer.player.isPlaying());

        push(AlertNoticeTask.class, "MsgPatrolRemind", "Check the north gate");
        waitFor(() -> notified("Check the north gate"));
        assertEquals(1, reminders());

        AlertNoticeTask task = (AlertNoticeTask) site.service.get().tasks.stream().filter(AlertNoticeTask.class::isInstance).findFirst().get();
        Object settings = task.remindSettings;
        site.login();
        waitFor(() -> task.remindSettings != settings); // the task's login ran again
        assertEquals(1, observers(AlertNoticeTask.class));
    }
}
