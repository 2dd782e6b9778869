package com.dranotix.android.patrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A removal with before/during/after photos from its menu entry; the list shows it on return and uploads it. */
public class RemovalReportTest extends ReportsTestBase {
    @Test
    public void removalIsSavedListedAndUploaded() throws Exception {
        PatrolRemovalFragment form = (PatrolRemovalFragment) open("PatrolRemovalMainMenuButton");
        fix(116.3912, 39.9075);
        View v = form.getView();
        // photos go stage by stage: "during" is refused before a "before" photo
        v.findViewById(R.id.removal_rec_ongoing_camera).performClick();
        assertEquals(activity.getString(R.string.removals_add_before_camera_photo), ShadowToast.getTextOfLatestToast());
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { } // the activity's permission requests
        for (int camera : new int[]{R.id.removal_rec_before_camera, R.id.removal_rec_ongoing_camera, R.id.removal_rec_after_camera}) {
            pickPhoto(() -> v.findViewById(camera).performClick());
        }
        type(form, R.id.removal_remarks, "dead pines cut");
        save(form); // the form's own listener has no fix yet: it takes a stand-in location and stays open
        assertNotNull(form.location);
        save(form);
        confirm();

        RemovalsFragment list = (RemovalsFragment) top();
        assertEquals(1, list.removals.size());
        assertEquals(activity.getString(R.string.removals_cut_status_after), list.removals.get(0).getAssignToPath());
        list.getView().findViewById(R.id.btn_upload).performClick();
        waitFor(() -> !server.records("patrolRemovals").isEmpty());
        assertEquals(3, server.records("patrolMedias").size());
    }
}
