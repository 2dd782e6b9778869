/*
 * Map page plugin that watches the patrol task and enables its map container only while the task
 * status is STARTED or PATROL. The observer is attached lazily by a task posted to the fragment's
 * view on start and on resume, and detached on stop; a non-null statusObserver blocks a second
 * registration. Every patrol notification re-reads the task's status instead of using the item
 * passed in. The camera callbacks are empty, and destroy and detach only remove this plugin from
 * the container's camera listeners.
 */
package com.rallatra.patrol;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.CameraListener;
import com.apps.lifecycle.CameraPosition2;
import com.apps.lifecycle.MapContainer;
import com.apps.lifecycle.MapLifecycleListener;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.PatrolTask;
import com.apps.lifecycle.ValuedSyncItem;

@MenuButtonInfo(api = MapLifecycleListener.class)
public class PatrolPagePlugin implements MapLifecycleListener, CameraListener, ApiImplContextSetter {

    public ApiImplContext apiContext;

    /**
     * Set when registered with the patrol task and cleared after a successful unregister;
     * addStatusObserver does nothing while it is non-null.
     */
    public PatrolTask.PatrolListener statusObserver;

    /**
     * Returns null when the container, its fragment or the fragment's view is absent, and both
     * callers then skip registration.
     */
    private View getFragmentView(MapContainer container) {
        if (container == null) {
            return null;
        }
        Fragment fragment = container.getFragment();
        if (fragment == null) {
            return null;
        }
        return fragment.getView();
    }

    @Override
    public void onResume(MapContainer container) {
        View view = getFragmentView(container);
        if (view == null) {
            return;
        }

        // Posting defers registration to the view's message queue on the UI thread instead of
        // running it inside the lifecycle callback; onStart posts the same task, and the null
        // check in addStatusObserver keeps it to one registration.
        view.post(() -> {
            addStatusObserver(container);
        });

    }

    @Override
    public void onCreate(MapContainer container, Bundle savedInstanceState) {

    }

    private void removeStatusObserver() {

        // If the patrol task cannot be found, the observer reference is kept, so a later
        // addStatusObserver returns early without registering again.
        if (statusObserver != null) {
            PatrolTask patrolTask = (PatrolTask) apiContext.getApi(PatrolTask.class);
            if (patrolTask != null) {
                patrolTask.unregisterObserver(statusObserver);
                statusObserver = null;
            }
        }
    }

    // Shows the container only while a patrol is running.
    private void updateState(MapContainer container, PatrolTask patrolTask) {
        PatrolTask.PatrolState status = patrolTask.getStatus();
        if (PatrolTask.PatrolState.STARTED.equals(status)
                || PatrolTask.PatrolState.PATROL.equals(status)) {
            // A container id of 0 is treated as disabled. Example: status PATROL with id 0 calls
            // setEnabled(true), while any other status with id 5 calls setEnabled(false); a
            // container already in the wanted state is left alone.
            if (container.getContainerId() != 0) {
                return;
            }
            container.setEnabled(true);
        }
        else {
            if (container.getContainerId() == 0) {
                return;
            }
            container.setEnabled(false);
        }
    }

    private void applyStatus(MapContainer container, PatrolTask patrolTask,
                             PatrolTask source, ValuedSyncItem item) {
        // source and item are not used; the state is recomputed from the patrol task captured at
        // registration.
        updateState(container, patrolTask);
    }

    private void addStatusObserver(MapContainer container) {
        if (this.statusObserver != null) {
            return;
        }
        PatrolTask patrolTask = apiContext.getApi(PatrolTask.class);
        if (patrolTask != null) {
            // The listener captures this container and task, so notifications keep updating the
            // container that registered it until onStop unregisters it.
            this.statusObserver = new PatrolTask.PatrolListener() {
                @Override
                public void onItem(PatrolTask source, ValuedSyncItem item) {
                    applyStatus(container, patrolTask, source, item);
                }

                @Override
                public void notifyChanged(PatrolTask observable, ValuedSyncItem item) {
                    // Both callbacks take the same path through onItem.
                    onItem(observable, item);
                }
            };
            patrolTask.registerObserver(this.statusObserver);
            // Applies the current status at once, so the container matches the task before any
            // notification arrives.
            updateState(container, patrolTask);
        }
    }

    @Override
    public void onStart(MapContainer container) {
        View view = getFragmentView(container);
        if (view == null) {
            return;
        }
        view.post(() -> {
            addStatusObserver(container);
        });
    }

    @Override
    public void onSaveState(MapContainer container, Bundle outState) {

    }

    @Override
    public void onCameraMove(CameraPosition2 newPos) {
    }

    @Override
    public void onCameraIdle(CameraPosition2 newPos) {
    }

    @Override
    public void onStop(MapContainer container) {
        // Unregisters so the task no longer calls into a stopped page; the next onStart or
        // onResume posts a fresh registration.
        removeStatusObserver();
    }

    @Override
    public void onDestroy(MapContainer container) {
        container.removeCameraListener(this);
    }

    @Override
    public void onPause(MapContainer container) {

    }

    @Override
    public void onDetach(MapContainer container) {
        container.removeCameraListener(this);
    }

    @Override
    public void onViewCreated(MapContainer container) {

    }

    @Override
    public void onHidden(MapContainer container) {

    }

    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
    }
}
