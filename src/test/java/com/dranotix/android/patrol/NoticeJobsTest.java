package com.dranotix.android.patrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.lifecycle.BaseFragment;
import com.dranotix.android.MainActivity;
import com.rallatra.patrol.AlarmPlayer;
import com.rallatra.patrol.SystemNotice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import java.util.UUID;

/**
 * Dispatch notices from the site listed by their titles; a server change reaches the list through /jms/amq;
 * opening one shows its place and posts a read receipt, and back on the list it is no longer marked unread. A dispatch
 * the site deletes rings and is notified; the notification opens the list, which silences it and no longer shows the
 * deleted notice.
 */
public class NoticeJobsTest extends SiteJobsTestBase {
    static final String NOTICE = UUID.randomUUID().toString();

    @Override
    void seed() {
        server.put("systemNotices", row("id", NOTICE, "face", "Drill", "title", "Fire drill at nine", "contents", "<p>ridge</p>", "audience", "3",
                "theGeom", "{\"type\":\"Point\",\"coordinates\":[116.35,39.95]}"), null);
    }

    @Test
    public void dispatchNoticesAreListedAndOpeningOnePostsAReadReceipt() throws Exception {
        NoticesFragment list = openWhen(DispatchsFragmentMenuButton.class,
                f -> ((ListView) f.getView().findViewById(R.id.notices_list)).getCount() == 1);
        ListView rows = list.getView().findViewById(R.id.notices_list);
        String second = (String) server.put("systemNotices", row("face", "Drill", "title", "Second drill", "audience", "3"), "ranger").get("id");
        waitFor(() -> rows.getCount() == 2);
        assertTrue(rows.getItemAtPosition(0).toString().contains("Second drill"));
        assertTrue(rows.getItemAtPosition(1).toString().contains("Fire drill at nine"));
        assertTrue(rows.getItemAtPosition(1).toString().startsWith("\u2022")); // unread
        rows.performItemClick(null, 1, 0); // the older one
        idle();
        assertTrue(top() instanceof NoticeDetailsFragment);
        // its place reads in the app's degree format (ddd.DDDDDD), the longitude as the latitude
        for (int id : new int[]{R.id.Noticelon, R.id.Noticelat}) {
            String degrees = ((TextView) top().getView().findViewById(id)).getText().toString();
            assertTrue(degrees, degrees.matches("\\d{3}\\.\\d{6}"));
        }
        activity.onBackPressed();
        idle();
        assertTrue(rows.getItemAtPosition(1).toString().startsWith("Fire drill at nine"));
        assertTrue(rows.getItemAtPosition(0).toString().startsWith("\u2022"));
        waitFor(() -> serverHas("securityUserNotices", "notice", NOTICE));

        // the device's ringtone, which the alarm loops
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        server.put("systemNotices", row("id", second, "face", "Drill", "title", "Second drill", "audience", "3", "deleted", true), "ranger");
        ShadowNotificationManager bar = shadowOf(activity.getSystemService(NotificationManager.class));
        waitFor(() -> {
            Notification n = bar.getNotification(1);
            SystemNotice local = BaseFragment.repository(api, SystemNotice.class).findBy("syncId", UUID.fromString(second));
            return n != null && n.contentIntent != null && AlarmPlayer.player != null && local != null && local.deleted;
        });
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class,
                shadowOf(bar.getNotification(1).contentIntent).getSavedIntent()).setup().get();
        waitFor(() -> tapped.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame) instanceof NoticesFragment);
        Fragment dispatches = tapped.getSupportFragmentManager().findFragmentById(android.R.id.widget_frame);
        assertEquals(1, ((ListView) dispatches.getView().findViewById(R.id.notices_list)).getCount());
        assertNull(AlarmPlayer.player);
        assertNull(bar.getNotification(1));
    }
}
