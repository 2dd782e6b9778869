/*
 * Screen for writing a daily work report: three text fields, a horizontal strip of attached files
 * and a strip of chosen users, saved locally and queued for upload. onCreateView resolves the
 * current user and the stores from apiImplContext() before initViews wires the buttons, and
 * onActivityCreated then builds the two adapters over the shared mediaItems and selectedUsers
 * lists. A registry observer adds items to or removes them from mediaItems as resource sets load,
 * change or unload, while the user picker appends to selectedUsers. Submitting runs on a worker
 * thread: it checks its preconditions, saves the media files and then the report, and finally
 * posts back to the UI thread to close the screen.
 */
package com.dranotix.android.worker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatec.aars.worker.UrlResource;
import com.eldatec.aars.worker.WorkDailyReport;
import com.eldatec.aars.worker.MediaFile;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UrlResolver;
import com.apps.lifecycle.ValuedSyncItem;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncEntity;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.Resource;
import com.apps.lifecycle.ResourceSet;
import com.apps.lifecycle.ResourceBinder;
import com.apps.lifecycle.ResourceRegistry;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MapLifecycle;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.BaseActivity;
import com.dranotix.view.AppActionBar;
import com.dranotix.view.FixStartAndLinedEditText;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class WorkDailyReportFragment extends BaseFragment {
    public FixStartAndLinedEditText todayReport;
    public FixStartAndLinedEditText nextDayPlan;
    public FixStartAndLinedEditText otherMsg;
    public RecyclerView imageGrid;
    public UserAdapter userAdapter;
    public ImageAdapter imageAdapter;
    public RecyclerView userGrid;
    public TextView authNameView;
    public TextView uploadTimeView;
    public EntityStore<WorkDailyReport> dailyReportRepository;
    public EntityStore<MediaFile> mediaRepository;
    public EntityStore<ValuedSyncItem> locationRepository;
    public SyncRecordStore entitySync;
    public LocationService locationProvider;
    public ResourceRegistry dataStoreSet;
    /**
     * Backing list of imageAdapter, which reads it directly; registry callbacks change it inside
     * synchronized blocks, and saveMedia iterates over a copy of it.
     */
    public final List<Resource> mediaItems = new Vector<>();
    /**
     * Backing list of userAdapter: the picker's onDismiss fills it, confirmDelete trims it, and
     * submitReport turns it into the report's user ids.
     */
    public final List<LabeledSyncItem> selectedUsers = new Vector<>();
    public AuthRequestInfo currentUser;
    /**
     * Kept so onDestroy can unregister the same observer; a non-null value also marks that
     * registration already happened.
     */
    public ResourceSet.Listener dataListener;

    /**
     * Bound to the looper of the thread that constructs the fragment; the submit thread uses it to
     * get UI work back onto that thread and to delay the upload dialog's dismissal.
     */
    public Handler handler = new Handler();

    /**
     * Set on the UI thread when a submit starts and cleared through handler once the submit thread
     * ends, so repeated taps while saving start no second thread.
     */
    private boolean submitting;

    /**
     * Binds the fields and wires the clickable parts; it runs from onCreateView, so the adapters
     * do not exist yet and are attached later in onActivityCreated. With no activity it returns
     * before binding anything.
     */
    private void initViews(View view) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        this.todayReport = view.findViewById(R.id.today_report);
        this.nextDayPlan = view.findViewById(R.id.nextday_plan);
        this.otherMsg = view.findViewById(R.id.otherMsg);
        view.findViewById(R.id.otherFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null) {
                    return;
                }

                // Looks up the binder registered under "ReportFile"; nothing happens if it, or
                // dataStoreSet (set in onActivityCreated), is missing.
                ResourceBinder binder = WorkDailyReportFragment.this.
                        apiImplContext().getApiByName("ReportFile",ResourceBinder.class);
                ResourceRegistry resourceStores = WorkDailyReportFragment.this.dataStoreSet;
                if (resourceStores != null && binder != null) {
                    binder.bind(activity, resourceStores);
                }
            }
        });

        view.findViewById(R.id.otherUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                if (getActivity() == null) {
                    return;
                }

                // The listener collects ticks and unticks in its own list and merges them into
                // selectedUsers only when the dialog closes.
                UrlResolver urlAction = apiImplContext().getApi(UrlResolver.class);
                urlAction.requestSync((FragmentHost) getActivity(), new SyncHelper.SelectionListener() {
                    public List<LabeledSyncItem> selected = new ArrayList<>();

                    @Override
                    public void onItemChanged(LabeledSyncItem data, boolean selected) {
                        if (selected) {
                            this.selected.add(data);
                        } else {
                            this.selected.remove(data);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Users already in the list are skipped, so picking the same user in a
                        // second dialog adds no second entry. Clearing afterwards keeps this
                        // listener from merging the same picks twice.
                        for (LabeledSyncItem user : this.selected) {
                            if (!hasSelectedUser(user)) {
                                selectedUsers.add(user);
                            }
                        }
                        this.selected.clear();
                        userAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public boolean shouldSkip(LabeledSyncItem tag) {
                        return false;
                    }
                }, true);
            }
        });


        imageGrid = view.findViewById(R.id.imageCollectGrid);
        userGrid = view.findViewById(R.id.userCollectGrid);
        authNameView = view.findViewById(R.id.authName);
        uploadTimeView = view.findViewById(R.id.upload_time);
        view.findViewById(R.id.work_daily_report_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the report history screen through the static helper, passing true as
                // loadFragment's remember flag.
                WorkDailyReportFragment.openFragment(WorkDailyReportFragment.this, new WorkDailyReportRecordFragment(), true);
            }
        });
        AppActionBar actionBar = view.findViewById(R.id.daily_report_action_bar);
        actionBar.setRightAction(view.getContext().getString(R.string.work_daily_report_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving touches the database, so it runs off the UI thread
                if (submitting) {
                    return;
                }
                submitting = true;
                // The finally block resets submitting even when submitReport returns early or
                // throws.
                Thread thread = new Thread(() -> {
                    try {
                        WorkDailyReportFragment.submitReport(WorkDailyReportFragment.this, view);
                    } finally {
                        handler.post(() -> submitting = false);
                    }
                });
                thread.start();
            }
        });
        actionBar.setLeftAction(view.getContext().getString(R.string.work_daily_report_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel asks for confirmation first; OK leaves the screen through
                // activity.onBackPressed() without saving anything.
                DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
                builder.title = getString(R.string.mbn_work_daily_report_label);
                builder.message = getString(R.string.work_report_daily_cancel);
                builder.positiveText = getString(android.R.string.ok);
                builder.positiveListener = (dialog, which) -> {
                    activity.onBackPressed();
                    dialog.dismiss();
                };
                builder.negativeText = getString(android.R.string.cancel);
                builder.negativeListener = (dialog, which) -> dialog.dismiss();
                builder.create();
            }
        });
        if (this.authNameView != null && currentUser != null) {
            this.authNameView.setText(currentUser.getToken());
        }
        if (this.uploadTimeView != null) {
            // The two spaces between date and time are part of the pattern; the text is set once
            // when the view is built and is not refreshed.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
            this.uploadTimeView.setText(dateFormat.format(System.currentTimeMillis()));
        }
    }

    /**
     * Runs on the submit thread. It checks, in order, the activity, the api context, the logged-in
     * user, both stores and at least one selected user. Only the missing user and the empty
     * selection show a toast, posted to the view because Toast must run on the UI thread. Media
     * are saved before the report so their sync ids can be listed on it.
     */
    private void submitReport(View view) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ApiImplContext si = apiImplContext();
        if (si == null) {
            return;
        }
        if (currentUser == null) {
            view.post(() -> warnNoLogin(activity));
            return;
        }
        if (dailyReportRepository == null) {
            return;
        }

        if (mediaRepository == null) {
            return;
        }

        if (selectedUsers.size() == 0) {
            view.post(() -> warnNoUserSelected(activity));
            return;
        }
        // Field mapping: the today field becomes the title, the next-day plan the description and
        // the other message the address.
        WorkDailyReport dailyReport = dailyReportRepository.newEntity();
        dailyReport.reinitFrom(apiImplContext(), currentUser);
        dailyReport.setReportDate(new java.sql.Date(System.currentTimeMillis()));
        dailyReport.setDescription(nextDayPlan.getContentText());
        dailyReport.address = otherMsg.getContentText();
        dailyReport.setTitle(todayReport.getContentText());
        // Each chosen user adds its sync id; hasSelectedUser already kept duplicates out of the
        // list.
        for (SyncEntity user : selectedUsers) {
            dailyReport.ensureUserIds().add(user.getSyncId());
        }
        // Location is attached only when the service has a last known fix. Only the first record
        // of the location query is used. Its values are cast to a JTS Point, and its sync id is
        // stored even when the values are null.
        if (locationProvider != null && locationProvider.getLastKnownLocation() != null) {
            Iterator<ValuedSyncItem> it = locationRepository.get(apiImplContext().getService(Query.class));
            if (it.hasNext()) {
                ValuedSyncItem dataRecord = it.next();
                if (dataRecord != null) {
                    if (dataRecord.getValues() != null) {
                        dailyReport.owner = (Point) dataRecord.getValues();
                    }
                    dailyReport.setLocationId(dataRecord.getSyncId());
                }
            }
        }
        // saveMedia fills this with each saved file's sync task id.
        List<Long> syncs = new ArrayList<>();

        if (!saveMedia(dailyReport, syncs)) {
            return;
        }
        try {
            // The report row is inserted first, then a POST sync task for it under
            // "workDailyReports", then only the syncTaskId column is updated to store the link.
            // Any exception skips the remaining steps and is logged only in debug mode; the screen
            // still closes below.
            dailyReport.id = dailyReportRepository.insert(dailyReport);
            dailyReport.syncTaskId = entitySync.insert(getString(R.string.sync_tag_worker), null, null, HttpClient.HttpMethod2.POST, "workDailyReports", dailyReport.id);
            dailyReportRepository.update(dailyReport, "syncTaskId");

        } catch (Exception e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e.toString());
            }
        }
        // Posted to handler because finishAfterUpload shows a dialog and navigates, which must
        // happen on the UI thread.
        handler.post(() -> finishAfterUpload(dailyReport, activity));
    }

    /**
     * Shared by both adapters. The position is the index captured when the row was bound, and OK
     * removes that index from the adapter's backing list, which is mediaItems or selectedUsers
     * itself.
     */
    private void confirmDelete(BaseItemAdapter adapter, int position) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = (dialog, which) -> {
            adapter.removeItem(position);
            dialog.dismiss();
        };
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        builder.create();
    }

    /**
     * When a sync task exists, shows the uploading message and dismisses it through
     * DismissDialogTask after 2000 ms, while onBackPressed closes the screen at once. Without a
     * task it only closes the screen.
     */
    private void finishAfterUpload(WorkDailyReport report, Activity activity) {
        if (report.syncTaskId != null) {
            DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
            builder.message = (String) builder.context.getText(R.string.msg_uploading);
            final DialogBuilder dialog = builder.create();
            handler.postDelayed(new DismissDialogTask(dialog), 2000l);
        }
        activity.onBackPressed();
    }

    /**
     * Each resource with a non-empty uri becomes a MediaFile. The file name is split at its last
     * dot: "photo.jpg" gives name "photo" and type "JPG", "a.b.jpg" gives name "a.b" and type
     * "JPG", and a name with no dot gives an empty type. A
     * uri that java.net.URL cannot parse, such as a bare path with no scheme, is skipped.
     */
    private boolean saveMedia(WorkDailyReport report, List<Long> syncs) {
        // Iterates over a copy so registry callbacks that add or remove items during the loop
        // cannot disturb the iteration.
        for (Resource t : new ArrayList<>(mediaItems)) {
            if (t == null || TextUtils.isEmpty(t.getUri())) {
                continue;
            }
            try {
                String path = t.getUri();
                File fp = new File(path);
                // URL parsing happens before any entity is created, so an unparsable uri throws
                // before anything is saved for it.
                java.net.URL url = new URL(path);
                String fileName = fp.getName();
                int dot = fileName.lastIndexOf('.');
                MediaFile file = mediaRepository.newEntity();
                file.reinitFrom(apiImplContext(), currentUser);
                file.setType(dot < 0 ? "" : fileName.substring(dot + 1).toUpperCase());
                file.setName(dot < 0 ? fileName : fileName.substring(0, dot));
                file.setUrl(url);
                file.path = path;
                // Only an entity without an id is inserted and given a POST sync task under
                // "workMedias". A failure is logged in debug mode, and the file is still added to
                // the report below.
                if (file.id == null) {
                    try {
                        file.id = mediaRepository.insert(file);
                        file.syncTaskId = entitySync.insert(getString(R.string.sync_tag_worker), null, null, HttpClient.HttpMethod2.POST, "workMedias", file.id);
                        mediaRepository.update(file, "syncTaskId");
                    } catch (Exception e) {
                        if (apiImplContext().isDebugEnabled()) {
                            apiImplContext().debug(e.toString());
                        }
                    }
                }
                // The report lists the file's syncId, and syncs gets its task id, which stays
                // whatever it was if the insert block failed.
                report.ensureMediaIds().add(file.syncId);
                syncs.add(file.syncTaskId);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void warnNoLogin(Activity activity) {
        Toast.makeText(activity, getString(R.string.work_report_daily_no_human_login), Toast.LENGTH_SHORT).show();
    }

    private void warnNoUserSelected(Activity activity) {
        Toast.makeText(activity, getString(R.string.work_report_daily_no_select_human), Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares by sync id rather than object identity, so two picker items for the same user count
     * as one; Objects.equals also treats two null ids as equal.
     */
    private boolean hasSelectedUser(LabeledSyncItem user) {
        for (SyncEntity existing : selectedUsers) {
            if (java.util.Objects.equals(existing.getSyncId(), user.getSyncId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dataListener check keeps a recreated activity from registering a second observer for
        // this fragment.
        dataStoreSet = apiImplContext().getApiByName("WorkDailyDataStoreSetImpl",ResourceRegistry.class);
        if (dataListener == null && dataStoreSet != null) dataStoreSet.registerObserver(dataListener = (set, type) -> onDataChanged(set, type));
        // Both adapters wrap the fragment's lists directly, so changes to mediaItems and
        // selectedUsers show once notifyDataSetChanged is called.
        imageAdapter = new ImageAdapter(mediaItems, getContext());
        imageGrid.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageGrid.setAdapter(imageAdapter);

        userAdapter = new UserAdapter(selectedUsers, getContext());
        userGrid.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        userGrid.setAdapter(userAdapter);


        // Delete taps in either strip go through confirmDelete, so nothing is removed without
        // confirmation.
        userAdapter.setDeleteListener(new DeleteListener() {
            @Override
            public void onDelete(int position) {
                confirmDelete(userAdapter, position);
            }
        });
        imageAdapter.setDeleteListener(new DeleteListener() {
            @Override
            public void onDelete(int position) {
                confirmDelete(imageAdapter, position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_daily_report, container, false);

        // The stores, location service and sync store are resolved only when an AuthManager
        // returns a current user. Otherwise they stay null, and submitReport stops at its login
        // check with a warning.
        ApiImplContext si = apiImplContext();
        AuthManager auth = si.getApi(AuthManager.class);

        if (auth != null) {
            this.currentUser = auth.getRequest();
            if (currentUser != null) {
                StoreProvider db = si.getApi(StoreProvider.class);
                dailyReportRepository = repository(si, WorkDailyReport.class);
                mediaRepository = repository(si, MediaFile.class);
                // Location records come from the store named "patrolLocations".
                locationRepository = repository(si, "patrolLocations");
                locationProvider = si.getApi(LocationService.class);
                entitySync = entitySync(si);
            }
        }
        initViews(view);

        return view;
    }

    /**
     * The screen is closed: it stops listening to the chosen files, and the next report starts
     * with none chosen.
     */
    @Override
    public void onDestroy() {
        // Acts only when an observer was registered. It removes the observer, then copies getAll()
        // into a list before calling register on each set, so the loop does not run over a
        // collection those calls may change.
        if (dataListener != null) {
            dataStoreSet.unregisterObserver(dataListener);
            List<ResourceSet> chosen = new ArrayList<>();
            for (ResourceSet set : dataStoreSet.getAll()) chosen.add(set);
            for (ResourceSet set : chosen) dataStoreSet.register(set); // register removes a set present
        }
        super.onDestroy();
    }

    /**
     * LOADED adds UrlResource items, CHANGED adds MapLifecycle items and UNLOAD removes
     * MapLifecycle items; any other state is ignored.
     */
    private void onDataChanged(ResourceSet set, ResourceSet.LoadState evt) {
        switch (evt) {
            case LOADED:
                addLoadedMedia(set);
                break;
            case CHANGED:
                addLoadedFiles(set);
                break;
            case UNLOAD:
                removeLoadedFiles(set);
                break;
        }
    }

    /**
     * Adds each MapLifecycle resource not already present. contains relies on the resources'
     * equals, and the lock on mediaItems keeps the check and the add together.
     */
    private void addLoadedFiles(ResourceSet stores) {
        if (stores == null) {
            return;
        }
        for (Resource store : stores.getAll()) {
            if (store instanceof MapLifecycle) {
                synchronized (mediaItems) {
                    if (!mediaItems.contains(store)) {
                        mediaItems.add(store);
                    }
                }
            }
        }

        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Removes each MapLifecycle resource of the set; resources of any other type stay in the
     * strip.
     */
    private void removeLoadedFiles(ResourceSet stores) {
        if (stores == null) {
            return;
        }
        for (Resource base : stores.getAll()) {
            if (base instanceof MapLifecycle) {
                synchronized (mediaItems) {
                    mediaItems.remove(base);
                }
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Same as addLoadedFiles but for UrlResource items; a resource that is both types can still
     * appear only once because of the contains check.
     */
    private void addLoadedMedia(ResourceSet stores) {
        if (stores == null) {
            return;
        }
        for (Resource base : stores.getAll()) {
            if (base instanceof UrlResource) {
                synchronized (mediaItems) {
                    if (!mediaItems.contains(base)) {
                        mediaItems.add(base);
                    }
                }
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Static entry points forward to the private instance methods; the anonymous listeners in
     * initViews call openFragment and submitReport through them.
     */
    public static void openFragment(WorkDailyReportFragment frag, Fragment next, boolean remember) {
        frag.loadFragment(next, remember);
    }

    public static void submitReport(WorkDailyReportFragment frag, View view) {
        frag.submitReport(view);
    }

    public static void confirmDelete(WorkDailyReportFragment frag, BaseItemAdapter adapter, int position) {
        frag.confirmDelete(adapter, position);
    }

    /**
     * Returns the live list, not a copy, typed as a raw List.
     */
    public static List getSelectedUsers(WorkDailyReportFragment fragment) {
        return fragment.selectedUsers;
    }

    /**
     * Shared base of the two strips: subclasses supply the row layout and the holder type. items
     * is the caller's list itself, so removeItem edits the fragment's list.
     */
    public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
        public List<T> items = new ArrayList<>();
        public DeleteListener deleteListener;
        public boolean hideDelete = false;
        public Context context;

        public BaseItemAdapter(List<T> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public abstract int getItemLayout();

        public abstract ItemViewHolder createViewHolder(View view);

        /**
         * Removes by index and rebinds every row; rebinding matters because each delete click
         * captured the position its row had when it was bound.
         */
        public void removeItem(int position) {
            this.items.remove(position);
            notifyDataSetChanged();
        }

        public void setDeleteListener(DeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflates with no parent, so the row layout is not measured against the RecyclerView.
            return createViewHolder(View.inflate(context, getItemLayout(), null));
        }


    }

    public class ImageAdapter extends BaseItemAdapter<Resource> {

        public ImageAdapter(List<Resource> set, Context context) {
            super(set, context);
        }

        @Override
        public int getItemLayout() {
            return R.layout.item_report_file;
        }

        @Override
        public ItemViewHolder createViewHolder(View view) {
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
            String Path = this.items.get(position).getUri();
            String[] parts = Path.split("/");  //get the image name that will be shown
            String lastString = parts[parts.length - 1];
            viewHolder.label.setText(lastString);
            viewHolder.deleteMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(position);
                }
            });
            // hideDelete hides the delete mark on every row of this adapter at once.
            viewHolder.deleteMark.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
        }


    }

    public class UserAdapter extends BaseItemAdapter<LabeledSyncItem> {

        public UserAdapter(List<LabeledSyncItem> set, Context context) {
            super(set, context);
        }

        @Override
        public int getItemLayout() {
            return R.layout.item_report_file;
        }


        @Override
        public ItemViewHolder createViewHolder(View view) {
            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
            // Each row shows the user's label; the sync id is not displayed.
            String user = this.items.get(position).getLabel();
            viewHolder.label.setText(user);
            viewHolder.deleteMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the image rows, a tap without a listener set is ignored here.
                    if (deleteListener != null) {
                        deleteListener.onDelete(position);
                    }
                }
            });
            viewHolder.deleteMark.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Both holders bind the same two views from item_report_file, with the label taken from the
     * view whose id is img.
     */
    public class UserViewHolder extends ItemViewHolder {
        public UserViewHolder(View view) {
            super(view);
            this.deleteMark = (ImageView) view.findViewById(R.id.delete_markView);
            this.label = (TextView) view.findViewById(R.id.img);
        }


    }

    public class ImageViewHolder extends ItemViewHolder {
        public ImageViewHolder(View view) {
            super(view);
            this.deleteMark = (ImageView) view.findViewById(R.id.delete_markView);
            this.label = (TextView) view.findViewById(R.id.img);
        }
    }

    /**
     * label and deleteMark stay null here and are filled in by the subclass constructors.
     */
    public static abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public ImageView deleteMark;

        public ItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the adapter position of the tapped delete mark; the fragment routes it to
     * confirmDelete.
     */
    public interface DeleteListener {
        void onDelete(int position);
    }
}
