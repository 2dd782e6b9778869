package com.dranotix.android.patrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v7.widget.RecyclerView;

import com.apps.lifecycle.EntityStore2;
import com.eldatec.aars.messaging.MnsManager;
import com.rallatra.patrol.AlarmPlayer;
import com.rallatra.patrol.AlertNoticeTask;
import com.rallatra.patrol.EarlyWarningHandler;

import org.junit.Test;

/** An early warning and a patrol reminder pushed on the user's topic are notified and listed. */
public class WarningReminderJobsTest extends SiteJobsTestBase {
    private boolean notified(String text) {
        for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
            if (String.valueOf(shadowOf(n).getContentText()).contains(text)) return true;
        return false;
    }

    /** The hooks log in one after another, well after the login itself: push once the hook listens on the user's topic. */
    private void push(Class<?> hook, String type, String text) throws Exception {
        MnsManager mns = (MnsManager) api.getApi(EntityStore2.class);
        waitFor(() -> server.listeners("topic://SecurityUser." + USER) > 0 && mns.topicSubscriptions.get("topic://SecurityUser.")
                .observers.stream().anyMatch(o -> o.getClass().getName().startsWith(hook.getName() + "$")));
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

        push(AlertNoticeTask.class, "MsgPatrolRemind", "Check the north gate");
        waitFor(() -> notified("Check the north gate"));
        assertEquals(1, reminders());
    }
}
