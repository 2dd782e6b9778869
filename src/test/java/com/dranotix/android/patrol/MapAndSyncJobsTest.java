package com.dranotix.android.patrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.apps.lifecycle.*;
import com.dranotix.android.MainActivity;
import com.dranotix.android.amap.OfflineMapFragment;
import com.dranotix.android.hateoas.EntitySyncStatusDetailsFragment;
import com.dranotix.custom.PullRefreshLayout;
import com.eldatec.aars.hateoas.EntitySyncManager;
import com.eldatec.aars.hateoas.MutableSyncStatusAdapter;
import com.eldatec.aars.hateoas.SyncTask;
import com.eldatec.aars.maps.Default3dMapProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** Offline maps, north-up and sync status with retry, from the map and the main menu after a login. */
public class MapAndSyncJobsTest extends SiteJobsTestBase {

    /** One login for the three jobs: a second login in the same JVM meets the first one's background threads. */
    @Test
    public void eachJobRunsFromTheMapOrItsMenuEntry() throws Exception {
        offlineMapEntryOpensTheCityLists();
        northUpTurnsTheMapNorthAndKeepsTheZoom();
        failedUploadIsRetriedFromItsDetails();
        taskChangesToldAtOnceBothReachTheListeners();
        nextPageListsEachUnfinishedTaskOnce();
        detailsOpenWhileTheScreenTurnsShowTheirTask();
        downloadIntoAFileThatCannotBeWrittenStaysUnfinished();
    }

    /** The offline map entry opens the city lists; the second tab shows the downloaded cities. */
    private void offlineMapEntryOpensTheCityLists() throws Exception {
        OfflineMapFragment offline = openWhen(OfflineMapMenuButton.class, f -> f instanceof OfflineMapFragment);
        assertEquals(0, offline.viewPager.getCurrentItem());
        TextView downloaded = views(offline.getView(), TextView.class).stream()
                .filter(t -> t.getText().toString().equals(activity.getString(R.string.offline_downloaded))).findFirst().get();
        downloaded.performClick();
        idle();
        assertEquals(1, offline.viewPager.getCurrentItem());
    }

    /** North-up turns the map to bearing 0 and lays it flat; the zoom stays. */
    private void northUpTurnsTheMapNorthAndKeepsTheZoom() throws Exception {
        press("MapViewButtonMapperDirection");
        Default3dMapProvider map = (Default3dMapProvider) ((AbstractMapFragment) top()).getDelegate();
        map.bearing = 30;
        map.tilt = 20;
        map.zoom = 12;
        for (AbstractMapFragment.MapButtonView b : views(((AbstractMapFragment) top()).rootView, AbstractMapFragment.MapButtonView.class))
            if (b.item instanceof MapperDirectionMapViewButton) b.icon.performClick();
        idle();
        assertEquals(0, map.getBearing(), 0);
        assertEquals(0, map.getTilt(), 0);
        assertEquals(12, map.getZoom(), 0);
    }

    /**
     * Uploads the site cannot take stay in the sync status; a row's details follow the retry to success, and another
     * row's details, opened after its upload went up, show it done.
     */
    private void failedUploadIsRetriedFromItsDetails() throws Exception {
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        for (String question : new String[]{"How wide is a fire break?", "How high is the tower?", "How far is the road?"}) {
            TrainingAddFragment add = open(TrainingAddButton.class);
            String[] in = {"Fire", question, "1 m", "5 m", "20 m", "none", "C", "at least"};
            int[] ids = {R.id.train_label, R.id.train_add_content, R.id.train_add_option_a, R.id.train_add_option_b,
                    R.id.train_add_option_c, R.id.train_add_option_d, R.id.train_add_option_correct, R.id.train_add_comments};
            for (int i = 0; i < ids.length; i++) ((TextView) add.getView().findViewById(ids[i])).setText(in[i]);
            save(add);
            confirm();
        }

        View[] listed = {null};
        waitFor(() -> (listed[0] = failedUploadListed()) != null);
        listed[0].performClick();
        idle();
        EntitySyncStatusDetailsFragment details = (EntitySyncStatusDetailsFragment) top();
        TextView state = details.getView().findViewById(R.id.task_details_name);
        assertNotEquals(activity.getString(R.string.sync_load_success), state.getText().toString());

        server.start(port);
        details.getView().findViewById(R.id.task_details_retry).performClick();
        waitFor(() -> activity.getString(R.string.sync_load_success).equals(state.getText().toString()));
        waitFor(() -> serverHas("trainingQuestions", "content", "How wide is a fire break?") && serverHas("trainingQuestions", "content", "How high is the tower?")
                && serverHas("trainingQuestions", "content", "How far is the road?"));

        // back on the list, which still shows another of them failed: its details, opened after it went up, show it done
        activity.onBackPressed();
        idle();
        RecyclerView list = top().getView().findViewById(R.id.sync_status_rec);
        waitFor(() -> (listed[0] = failedUploadRow(list)) != null);
        listed[0].performClick();
        idle();
        TextView done = top().getView().findViewById(R.id.task_details_name);
        top().getView().findViewById(R.id.task_details_retry).performClick();
        waitFor(() -> activity.getString(R.string.sync_load_success).equals(done.getText().toString()));
    }

    /**
     * Two threads telling task changes at once: each task reaches the listeners. The first thread stops right after
     * setting its change (only while that is set apart from its notification); the second's notification cleared it,
     * and the first then sent nothing: a retried task's success never reached its details.
     */
    private void taskChangesToldAtOnceBothReachTheListeners() throws Exception {
        EntitySyncManager app = (EntitySyncManager) BaseFragment.entitySync(api);
        Iterator<SyncTask> stored = app.syncTasks.get(api.getService(Query.class));
        long first = stored.next().id, second = stored.next().id;
        Thread[] stopped = {null};
        AtomicBoolean set = new AtomicBoolean();
        CountDownLatch go = new CountDownLatch(1);
        EntitySyncManager manager = new EntitySyncManager(api, app.syncTasks) {
            @Override
            public void setChanged() {
                super.setChanged();
                if (Thread.currentThread() == stopped[0] && !Thread.holdsLock(this)) {
                    set.set(true);
                    try { go.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
                }
            }
        };
        List<Long> heard = new CopyOnWriteArrayList<>();
        SyncRecordStore.ApiCallbackListener listener = new SyncRecordStore.ApiCallbackListener() {
            public void onInsert(SyncRecord record) { }
            public void onUpdate(SyncRecord record) { }
            public void onChanged(Observable2 observable, Object record) {
                if (record != null) heard.add(((SyncRecord) record).getId());
            }
        };
        manager.addListener(listener);
        Thread firstTeller = stopped[0] = new Thread(() -> manager.onContentChanged(Uri.parse("content://t/status/" + first)));
        firstTeller.start();
        waitFor(() -> set.get() || !firstTeller.isAlive());
        manager.onContentChanged(Uri.parse("content://t/status/" + second));
        go.countDown();
        firstTeller.join();
        manager.removeListener(listener);
        assertTrue(heard.toString(), heard.contains(first) && heard.contains(second));
    }

    /** Twelve unfinished uploads, failed in two ways, are each listed once after the next page is loaded. */
    private void nextPageListsEachUnfinishedTaskOnce() {
        EntitySyncManager app = (EntitySyncManager) BaseFragment.entitySync(api);
        Set<Long> ids = new HashSet<>();
        long time = System.currentTimeMillis() - 20 * 60_000;
        for (int i = 0; i < 12; i++) {
            SyncTask t = new SyncTask();
            t.setType(2);
            t.setLabel("Question " + i);
            t.setHttpMethod(HttpClient.HttpMethod2.PATCH);
            t.setEntityName("trainingQuestions");
            t.setActionTime(time + i);
            t.setRetryTimes(30); // resting after 30 tries: the sync leaves them as they are
            t.setStatus(SyncState.READY);
            t.setStatusTime(time + i);
            t.setError(i % 2 == 0 ? SyncError.BAD_NETWORK : SyncError.BAD_SERVER);
            ids.add(app.syncTasks.insert(t));
        }
        View list = open(EntitySyncStateMenuMapButton.class).getView();
        ((PullRefreshLayout) list.findViewById(R.id.sync_status_refresh)).loadMore();
        idle();
        List<Long> listed = new ArrayList<>();
        for (SyncTask t : ((MutableSyncStatusAdapter) ((RecyclerView) list.findViewById(R.id.sync_status_rec)).getAdapter()).items) listed.add(t.id);
        assertTrue(listed.toString(), listed.containsAll(ids) && new HashSet<>(listed).size() == listed.size());
    }

    /** A task's details open while the screen turns come back with the activity and still show that task. */
    private void detailsOpenWhileTheScreenTurnsShowTheirTask() {
        ActivityController<MainActivity> turning = Robolectric.buildActivity(MainActivity.class).setup();
        activity = turning.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the start it posts
        EntitySyncManager app = (EntitySyncManager) BaseFragment.entitySync(api);
        SyncTask done = app.syncTasks.get(api.getService(Query.class).and("error", Query.Condition.Operator.EQ, SyncError.SUCCEEDED)).next();
        ((com.apps.lifecycle.BaseFragment) open(EntitySyncStateMenuMapButton.class)).loadFragment(EntitySyncStatusDetailsFragment.newInstance(done), true);
        idle();
        turning.recreate();
        activity = turning.get();
        idle();
        TextView state = top().getView().findViewById(R.id.task_details_name);
        assertEquals(activity.getString(R.string.sync_load_success), state.getText().toString());
    }

    /** A download of a question's field into a file that cannot be written is kept to retry, not stored as done. */
    private void downloadIntoAFileThatCannotBeWrittenStaysUnfinished() throws Exception {
        EntitySyncManager app = (EntitySyncManager) BaseFragment.entitySync(api);
        SyncTask upload = app.syncTasks.get(api.getService(Query.class).and("entityName", Query.Condition.Operator.EQ, "trainingQuestions")
                .and("error", Query.Condition.Operator.EQ, SyncError.SUCCEEDED)).next();
        File notAFolder = File.createTempFile("question", ".txt");
        SyncTask t = new SyncTask();
        t.setType(1);
        t.setLabel("Question file");
        t.setHttpMethod(HttpClient.HttpMethod2.GET);
        t.setEntityName("trainingQuestions");
        t.setEntityId(upload.getEntityId());
        t.setFields("content", new File(notAFolder, "content.txt").getPath());
        t.setRetryTimes(0);
        t.setActionTime(System.currentTimeMillis());
        t.setStatus(SyncState.READY);
        t.setStatusTime(System.currentTimeMillis());
        t.setError(SyncError.UNKNOWN);
        long id = app.syncTasks.insert(t);
        app.cancel(id); // the retry: the task is synced now
        waitFor(() -> app.syncTasks.get(id).status == SyncState.WAIT || app.syncTasks.get(id).error == SyncError.SUCCEEDED);
        assertNotEquals(SyncError.SUCCEEDED, app.syncTasks.get(id).error);
    }

    /** The row of the unfinished upload in the sync status list from its main-menu entry once it is laid out, else null. */
    private View failedUploadListed() {
        open(EntitySyncStateMenuMapButton.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return failedUploadRow(top().getView().findViewById(R.id.sync_status_rec));
    }

    /** The row of an upload the list shows unfinished once it is laid out, else null. */
    private static View failedUploadRow(RecyclerView rec) {
        MutableSyncStatusAdapter tasks = (MutableSyncStatusAdapter) rec.getAdapter();
        for (int row = 0; row < tasks.items.size(); row++) {
            SyncTask t = tasks.items.get(row);
            if ("trainingQuestions".equals(t.entityName) && t.error != SyncError.SUCCEEDED) {
                rec.scrollToPosition(row);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder shown = rec.findViewHolderForAdapterPosition(row);
                return shown == null ? null : shown.itemView;
            }
        }
        return null;
    }
}
