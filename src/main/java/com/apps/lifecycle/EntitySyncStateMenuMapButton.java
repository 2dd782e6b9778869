/*
 * Menu item whose icon animates the entity sync state and whose click opens the sync status
 * screen. While its view is shown, SyncRefreshTask calls tick every 800 ms. tick picks a frame
 * from the SyncProgress phase, the frame counter and whether sync is active, and it notifies
 * observers through the view only when the frame changes. Hiding the view cancels the task. The
 * item is offered only when an AuthManager with a redirect URI exists and the base check passes.
 */
package com.apps.lifecycle;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dranotix.android.hateoas.EntitySyncStatusFragment;
import com.dranotix.android.hateoas.R;

@ApiImpl(api = ViewItem.class, name = "0.EntitySyncStateMenuMapButton")
public class EntitySyncStateMenuMapButton extends AbstractClickableItem {
    /**
     * Animation counter, advanced by each tick and kept non-negative so that frameIndex % 4 stays
     * in 0..3.
     */
    public int frameIndex = 0;
    /**
     * Lazy cache of decoded frames, parallel to frameResIds. Index 0 is the unknown state, 1 to 4
     * the idle set and 5 to 8 the busy set.
     */
    public Bitmap[] frames = new Bitmap[9];
    public int[] frameResIds = new int[]{
            R.mipmap.sync,
            //上传、下载都没在干活的闲逛
            R.mipmap.sync0, R.mipmap.sync1, R.mipmap.sync2, R.mipmap.sync3,
            //上传、下载都在干活的忙活
            R.mipmap.syncm0, R.mipmap.syncm1, R.mipmap.syncm2, R.mipmap.syncm3
    };
    public SyncRefreshTask refreshTask = null;
    public Bitmap currentBitmap = null;
    /**
     * Looked up lazily and cached once found.
     */
    public SyncProgress syncService = null;

    /**
     * Fixed phases map to one frame, while moving phases cycle through frames by frameIndex % 4.
     * An active sync picks the busy set, whose index is the idle index plus 4. For example,
     * UPLOADING with frameIndex 6 gives 6 % 4 = 2, so frame 8 when active and frame 4 otherwise.
     */
    private Bitmap computeFrame() {
        boolean isSyncing = isSyncing();
        //按同步阶段和帧计数选出当前帧
        if (syncService == null) syncService = mApiImplContext.getApi(SyncProgress.class);
        switch (syncService != null ? syncService.getPhase() : SyncStatus.UNKNOWN) {
            case UNKNOWN:
                return getFrame(0);
            case SYNC:
                return getFrame(isSyncing ? 7 : 3);
            case UPLOAD:
                return getFrame(isSyncing ? 8 : 4);
            case UPLOADING:
                switch (frameIndex % 4) {
                    case 0:
                    case 1:
                        return getFrame(isSyncing ? 5 : 1);
                    case 2:
                    case 3:
                        return getFrame(isSyncing ? 8 : 4);
                }
                break;
            case DOWNLOAD:
                return getFrame(isSyncing ? 6 : 2);
            case DOWNLOADING:
                switch (frameIndex % 4) {
                    case 0:
                    case 3:
                        return getFrame(isSyncing ? 5 : 1);
                    case 1:
                    case 2:
                        return getFrame(isSyncing ? 6 : 2);
                }
                break;
            case SYNCING:
                switch (frameIndex % 4) {
                    case 0:
                        return getFrame(isSyncing ? 5 : 1);
                    case 1:
                        return getFrame(isSyncing ? 6 : 2);
                    case 2:
                        return getFrame(isSyncing ? 7 : 3);
                    case 3:
                        return getFrame(isSyncing ? 8 : 4);
                }
                break;
            default:
                return getFrame(isSyncing ? 5 : 1);
        }
        // Keeps the previous frame if a moving phase falls through its inner switch.
        return currentBitmap;
    }

    /**
     * Decodes each frame at most once per instance; index must lie in 0..8.
     */
    private Bitmap getFrame(int index) {
        if (frames[index] == null) {
            frames[index] = decodeResource(frameResIds[index]);
        }
        return frames[index];
    }

    private void notifyChanged() {
        setChanged();
        notifyObservers();
    }

    public void tick(View view) {
        Bitmap lastFrame = computeFrame();
        // Incrementing past Integer.MAX_VALUE wraps to a negative value, which is reset to 0 here.
        ++frameIndex;
        if (frameIndex < 0) frameIndex = 0;
        // Reference comparison works because getFrame returns the same cached bitmap for each
        // index.
        if (currentBitmap != lastFrame) {
            currentBitmap = lastFrame;
            // Observers are notified through the view's message queue, and not at all when no view
            // is given; currentBitmap is updated either way.
            if (null != view) view.post(() -> notifyChanged());
        }
    }

    public boolean isSyncing() {
        if (syncService == null) syncService = mApiImplContext.getApi(SyncProgress.class);
        return syncService != null && syncService.isActive();
    }

    @Override
    public String getName() {
        return "0.EntitySyncStateMenuMapButton";
    }

    @Override
    public Bitmap getBitmap() {
        // The first call computes a frame so that an icon is available before the first tick.
        if (currentBitmap == null) currentBitmap = computeFrame();
        return currentBitmap;
    }

    @Override
    public String getLabel() {
        return getString(isSyncing() ? R.string.main_menu_sync_status_label_doing : R.string.main_menu_sync_status_label_ok);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.main_menu_sync_status_tip);
    }

    @Override
    public boolean isAuthorized() {
        // Requires an AuthManager with a redirect URI before deferring to the base check; if
        // either is missing, the item is unavailable.
        AuthManager authManager = mApiImplContext.getApi(AuthManager.class);
        if (null == authManager) return false;
        android.net.Uri uri = authManager.getRedirectUri();
        if (null == uri) return false;
        return super.isAuthorized();
    }

    @Override
    public void onViewClick(Fragment fragment, View view) {
        super.onViewClick(fragment, view);
        AbstractApiFragment.loadFragment(fragment, new EntitySyncStatusFragment(), true);
    }

    @Override
    public void onViewHide(Fragment fragment, View view) {
        super.onViewHide(fragment, view);
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    @Override
    public void onViewShow(Fragment fragment, View view) {
        super.onViewShow(fragment, view);
        // Cancels any earlier task so that only one refresh loop runs per item.
        if (this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
        this.refreshTask = new SyncRefreshTask(this, view);
        // post returns false when the view cannot queue the task. The field is then cleared so
        // that hiding has nothing to cancel.
        if (!view.post(this.refreshTask)) {
            this.refreshTask = null;
        }
    }

    public static class SyncRefreshTask implements Runnable {
        public EntitySyncStateMenuMapButton owner;
        public View view;

        public SyncRefreshTask(EntitySyncStateMenuMapButton owner, View v) {
            this.owner = owner;
            this.view = v;
        }

        public void cancel() {
            if (null != this.view) this.view.removeCallbacks(this);
        }

        @Override
        public void run() {
            try {
                // Drops any other queued copy of this task before ticking, so the loop never runs
                // twice per period.
                this.view.removeCallbacks(this);
                owner.tick(this.view);
            } catch (Exception ex) {
                //出错时忽略，下一轮继续刷新
            } finally {
                // Reschedules in finally so that an exception in tick does not stop the loop; only
                // cancel ends it.
                if (null != this.view) this.view.postDelayed(this, 800);
            }
        }
    }
}
