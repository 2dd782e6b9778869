package com.dranotix.android.patrol;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import java.util.UUID;

/** Dispatch notices from the site listed; a server change reaches the list through /jms/amq; opening one posts a read receipt. */
public class NoticeJobsTest extends SiteJobsTestBase {
    static final String NOTICE = UUID.randomUUID().toString();

    @Override
    void seed() {
        server.put("systemNotices", row("id", NOTICE, "face", "Drill", "title", "Fire drill at nine", "contents", "<p>ridge</p>", "audience", "3"), null);
    }

    @Test
    public void dispatchNoticesAreListedAndOpeningOnePostsAReadReceipt() throws Exception {
        NoticesFragment list = openWhen(DispatchsFragmentMenuButton.class,
                f -> ((ListView) f.getView().findViewById(R.id.notices_list)).getCount() == 1);
        ListView rows = list.getView().findViewById(R.id.notices_list);
        server.put("systemNotices", row("face", "Drill", "title", "Second drill", "audience", "3"), "ranger");
        waitFor(() -> rows.getCount() == 2);
        rows.performItemClick(null, 1, 0); // the older one
        idle();
        assertTrue(top() instanceof NoticeDetailsFragment);
        waitFor(() -> serverHas("securityUserNotices", "notice", NOTICE));
    }
}
