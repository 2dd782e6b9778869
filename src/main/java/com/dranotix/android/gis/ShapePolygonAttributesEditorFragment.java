/*
 * Edits the label, comments and attached media of one stored polygon shape and writes them back to
 * the local stores with sync tasks. The lifecycle runs in this order: onCreate reads the arguments
 * and calls initData, which opens the repositories and loads or creates the shape.
 * onActivityCreated then fills the text fields and area panel, and onResume rebuilds the media
 * grid from stored and pending files. The fragment and its MediaGridAdapter share one mediaItems
 * list, so grid deletions and later saves see the same items. apply saves through
 * checkValidAndSave, cancel may remove a newly created shape, and the style action hands shapeId
 * to the style editor.
 */
package com.dranotix.android.gis;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldatec.aars.gis.ShapeLocation;
import com.eldatec.aars.gis.ShapeMedia;
import com.eldatec.aars.gis.ShapePolygon;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MediaUtils;
import com.apps.lifecycle.PermissionHandler;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.ShpPersonStyle;
import com.apps.lifecycle.SyncRecordStore;
import com.bumptech.glide.Glide;
import com.dranotix.view.AppActionBar;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.sqlite.database.SQLException;

public class ShapePolygonAttributesEditorFragment extends BaseFragment {

    /**
     * Request info taken from AuthManager in initData; it is passed to the new location, shape and
     * media entities so they are filled for the current session.
     */
    public AuthRequestInfo dataSource;
    public LocationService locationService;
    /**
     * handle synchronizing
     */
    public SyncRecordStore syncService;
    /**
     * Repositories and the sync store are all resolved once in initData, so every other method
     * assumes onCreate has already run.
     */
    public EntityStore<ShapeLocation> locationRepo;
    public EntityStore<ShapePolygon> shapeRepo;
    public EntityStore<ShapeMedia> mediaRepo;
    /**
     * Zero means no shape exists yet: initData then inserts a new shape and replaces this with the
     * new row id.
     */
    public long shapeId = 0L;

    /**
     * Stays null unless initData finds a location fix no older than three seconds;
     * preparePendingMedia uses it to choose each media item's geometry.
     */
    public ShapeLocation shapeLocation;
    public ShapePolygon shape = null;
    /**
     * The same list object is handed to MediaGridAdapter, so removing an item through the adapter
     * also removes it here, and syncMedia saves whatever the grid still shows.
     */
    public final List<ShapeMedia> mediaItems = new ArrayList<>();
    /**
     * File paths handed to the permission handler in onPickMedia; each one still here when
     * updateResource runs becomes a ShapeMedia and the list is then cleared.
     */
    public final List<String> pendingPaths = new ArrayList<>();

    public String label;
    public String comments;

    /**
     * Sync task ids the saved media must be ordered after; syncMedia appends each media task id to
     * this same list.
     */
    public List<Long> dependencies;

    /**
     * Read from the "personid" and "filename" arguments; newInstance does not set them, so they
     * stay null unless a caller adds them.
     */
    public String personId = null;
    public String fileName = null;

    /**
     * Bundle keys under which updateLocationView stores the latitude (y) and longitude (x) of the
     * polygon's first coordinate.
     */
    static final String LAT = "LAT";
    static final String LNG = "LNG";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the label, comments and area views exist when the values
        // loaded by initData are written into them.
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the field is null again, so the list saved by onSaveInstanceState is
        // restored; a list already given through newInstance is kept.
        if (dependencies == null && savedInstanceState != null) {
            dependencies = (List<Long>) savedInstanceState.getSerializable("dependencies");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            shapeId = arguments.getLong("ARG_SHAPE_ID");
            personId = arguments.getString("personid");
            fileName = arguments.getString("filename");
        }
        // Must run after the arguments are read, because initData decides between creating and
        // loading the shape from shapeId.
        initData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewroot, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feature_attributes_editor,
                viewroot, false);
        AppActionBar bar = view.findViewById(R.id.action_bar);
        bar.addAction(R.string.feature_attributes_style, v -> onStyleClick(v));
        bar.addTextAction(getString(R.string.take_camera), v -> onTakeCameraClick(v));
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so files collected in pendingPaths while another screen was
        // open appear in the grid on return.
        updateResource();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dependencies != null) {
            // Copied into an ArrayList so the value stored in the Bundle is serializable whatever
            // list type was given.
            outState.putSerializable("dependencies", new ArrayList<>(dependencies));
        }
    }

    public List<Long> getDependencies() {
        return dependencies;
    }

    @Override
    public boolean cancel() {
        // A refusal from the base class ends the cancel with nothing removed.
        if (!super.cancel()) return false;

        ShapePolygon shape = shapeRepo.get(shapeId);
        // An es of 1 is the value a strict save turns into 2, so a shape still at 1 has never been
        // applied; its row is deleted on cancel and a database error is only logged.
        if (shape != null && shape.es.intValue() == 1) {
            try {
                shapeRepo.removeById(shapeId);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }

        return true;
    }

    @Override
    public boolean apply() {
        // The base apply runs only after the strict save succeeded, so a failed validation keeps
        // the screen open.
        if (!checkValidAndSave(true)) return false;
        return super.apply();
    }

    @Override
    public boolean stash() {
        // Non-strict save returns true at once, so stashing stores nothing itself and defers to
        // the base stash.
        if (!checkValidAndSave(false)) return false;
        return super.stash();
    }

    /**
     * @param strict is true, if need save to database
     */
    public boolean checkValidAndSave(boolean strict) {
        // Only the strict path validates and writes; example: stash() returns here with true and
        // no database change.
        if (!strict) {
            return true;
        }

        // Moves the edit state forward before saving: 1 becomes 2 and 3 becomes 4; any other value
        // is left as it is.
        if (shape.es.intValue() == 1) shape.es = 2;
        else if (shape.es.intValue() == 3) shape.es = 4;

        BaseActivity ctxt = (BaseActivity) getActivity();
        if (ctxt == null) return false;

        View view = getView();
        if (view == null) return false;
        View label = view.findViewById(R.id.feature_attributes_label);
        if (label instanceof EditText) {
            String text = ((EditText) label).getText().toString();
            this.label = text;
            // Label must be 1 to 32 characters: an empty label or one of 33 characters shows a
            // toast and returns false before anything is written.
            if (text.isEmpty() || text.length() > 32) {
                Toast.makeText(ctxt, R.string.shape_point_label_error, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }

        label = view.findViewById(R.id.feature_attributes_comments);
        if (label instanceof EditText) {
            comments = ((EditText) label).getText().toString();
        }

        ApiImplContext api = apiImplContext();
        if (api == null) return false;


        // Edits are written onto a freshly loaded copy of the row; the es value and the media ids
        // come from the in-memory shape and from syncMedia.
        ShapePolygon point = shapeRepo.get(shapeId);
        if (point == null) return false;

        point.setLabel(this.label);
        point.comments = comments;
        point.es = shape.es;

        // Media rows and their sync tasks are created before the shape update, so the selected ids
        // written with the shape refer to existing media.
        boolean ok = syncMedia(point, dependencies);
        if (!ok) return false;

        try {
            // Only these four columns are written; other fields of the loaded row are left as
            // stored.
            shapeRepo.update(point, "label", "comments", "es", "medium");
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
            return false;
        }

        updateShapeRecord();


        // Cleared after a successful save; initData sets it for a shape that still has es 1.
        mHasModify=false;


        return true;
    }

    public void updateView() {
        View view = getView();
        if (view == null) return;
        View label = view.findViewById(R.id.feature_attributes_label);
        if (label instanceof EditText) {
            ((EditText) label).setText(this.label == null ? "" : this.label);
        }
        label = view.findViewById(R.id.feature_attributes_comments);
        if (label instanceof EditText) {
            ((EditText) label).setText(this.comments == null ? "" : this.comments);
        }
        // The location panel is drawn from the first coordinate of the polygon; when the shape
        // could not be loaded the panel is left untouched.
        if (shape != null)
            updateLocationView(shape.geometry.getCoordinates()[0].x,
                    shape.geometry.getCoordinates()[0].y, shape.timestamp, shape.geometry);

    }


    private void onTakeCameraClick(View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        onPickMedia();
    }

    private void onStyleClick(View v) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) return;
        // Goes through stash first, so the base class can refuse the move before the style editor
        // for the same shapeId is loaded.
        if (stash()) {
            loadFragment(ShapePolygonStyleEditorFragment.newInstance(apiImplContext(), shapeId), true);
        }
    }

    public void updateResource() {
        View view = getView();
        if (view == null) return;
        View poi_gridView = view.findViewById(R.id.poi_gridView);
        if (poi_gridView instanceof GridView) {
            // Stored media are merged only when the shape loaded, because the merge reads the
            // shape's selected ids.
            if (shape != null) {
                mergeSyncedMedia();
            }
            GridView grid = (GridView) poi_gridView;
            preparePendingMedia();
            // A new adapter is built on every call over the shared mediaItems list, and the
            // listener is attached right after, before any item can be clicked.
            final MediaGridAdapter adapter = new MediaGridAdapter(mediaItems, getContext());
            grid.setAdapter(adapter);
            adapter.setListener(new ShapePointAttributesEditorFragment.PointMediaAdapter.ItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    // Positions index the shared list, so they match the adapter's items.
                    ShapeMedia media = getMediaList(ShapePolygonAttributesEditorFragment.this).get(position);
                    MediaUtils.openFile(ShapePolygonAttributesEditorFragment.this.getContext(), new File(media.getUrl().getPath()), MediaUtils.getMimeType(media.getName()));
                }

                @Override
                public void onItemDelete(int position) {
                    promptDeleteMedia(ShapePolygonAttributesEditorFragment.this, adapter, position);
                }
            });
        }
    }

    public void onPickMedia() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Without a PermissionHandler or a FragmentHost activity nothing happens; pendingPaths is
        // passed along so that the handler's results land where updateResource reads them.
        PermissionHandler permissions = apiImplContext().getApi(PermissionHandler.class);
        if (permissions != null) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity instanceof FragmentHost) {
                permissions.requestPermissions((FragmentHost) activity, args, pendingPaths, 0);
            }
        }
    }

    public void updateLocationView(Double x, Double y, Date date, Polygon point) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        // A null coordinate is stored as -1; example: y = 31.2 and x = 121.5 give LAT = 31.2 and
        // LNG = 121.5.
        args.putDouble(LAT, y == null ? -1 : y);
        args.putDouble(LNG, x == null ? -1 : x);

        View view = getView();
        if (view == null) return;

        View polylineview = view.findViewById(R.id.polyline_toShow);
        // Shows only the polygon panel: the polyline and point panels are hidden and the polygon
        // panel is made visible.
        if (polylineview.isShown()) {
            polylineview.setVisibility(View.GONE);
        }
        View polygonview = view.findViewById(R.id.polygon_toShow);
        if (!polygonview.isShown()) {
            polygonview.setVisibility(View.VISIBLE);
        }
        View point_toShow = view.findViewById(R.id.point_toShow);
        if (point_toShow.isShown()) {
            point_toShow.setVisibility(View.GONE);
        }
        View area_value = view.findViewById(R.id.area_value);
        if (area_value instanceof TextView) {
            ((TextView) area_value).setText(SetShapePolygonFragment.getAreaFormat(apiImplContext(), point == null ? 0 : point.getArea()));
        }
        View dateview = view.findViewById(R.id.poi_DateTime);
        if (dateview instanceof TextView) {
            TextView textView = (TextView) dateview;
            if (date != null)
                textView.setText(date.toString());
        }
    }

    private void updateShapeRecord() {

        ApiImplContext api = apiImplContext();
        EntityStore<ShpPersonStyle> shpPersonStyleRepo = BaseFragment.repository(api, ShpPersonStyle.class);
        ShpPersonStyle shpPersonStyle = shpPersonStyleRepo.newEntity();
        shpPersonStyle.fillDefaults(api, SessionFactory.getAuthRequestInfo(api));
        shpPersonStyle.setUser(personId);
        shpPersonStyle.setType(3);
        shpPersonStyle.setName(fileName);
        shpPersonStyle.setPoint(shapeId);
    }

    private void initData() {
        ApiImplContext api = apiImplContext();

        // LocationService may be null; the location capture below and the media geometry in
        // preparePendingMedia are skipped in that case.
        locationService = api.getApi(LocationService.class);

        AuthManager auth = api.getApi(AuthManager.class);
        dataSource = auth.getRequest();

        locationRepo = BaseFragment.repository(api, ShapeLocation.class);
        shapeRepo = BaseFragment.repository(api, ShapePolygon.class);
        mediaRepo = BaseFragment.repository(api, ShapeMedia.class);
        EntityStore<ShpPersonStyle> shpPersonStyleRepo = BaseFragment.repository(api, ShpPersonStyle.class);
        syncService = BaseFragment.entitySync(api);

        if (locationService != null) {
            Location last = locationService.getLastKnownLocation();
            // Accepts only a fix at most three seconds old; example: now 10000 ms and a fix at
            // 8000 ms gives 2000 ≤ 3000 and is used, but a fix at 6000 ms gives 4000 and is
            // ignored.
            if (last != null && locationService.now() - last
                    .getTime() <= TimeUnit.SECONDS.toMillis(3) && shapeLocation == null) {

                shapeLocation = ShapeLocation.fromLocation(apiImplContext(), dataSource,
                        locationService, last);

                try {
                    // The row id is needed before the sync task can point at it, and the task id
                    // is then written back in a second update.
                    shapeLocation.id = locationRepo.insert(shapeLocation);
                    shapeLocation.syncTaskId = syncService.insert(
                            getString(R.string.sync_tag_shape_location), null, null, HttpClient.HttpMethod2.POST,
                            "shapeLocations", shapeLocation.id);
                    locationRepo.update(shapeLocation, "syncTaskId");
                } catch (SQLException e) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(e);
                    }
                }
            }
        }

        if (shapeId == 0L) {
            shape = shapeRepo.newEntity();
            shape.initialize(api, dataSource);

            try {
                // The insert returns the new row id, which becomes shapeId for later loads, saves,
                // cancel and the style editor.
                shapeId = shapeRepo.insert(shape);
            } catch (SQLException e) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        } else {
            shape = shapeRepo.get(shapeId);
        }

        // One ShpPersonStyle row of type 3 is inserted for this shape when it has none yet.
        ShpPersonStyle shpPersonStyle = shpPersonStyleRepo.newEntity();
        shpPersonStyle.fillDefaults(api, SessionFactory.getAuthRequestInfo(api));
        shpPersonStyle.setType(3);
        shpPersonStyle.setGon(shapeId);
        shpPersonStyle.setName(fileName);
        shpPersonStyle.setUser(personId);
        try {
            // The lookup uses the "gon" column set above; when a row for this shape already
            // exists, the new entity is dropped.
            if (shpPersonStyleRepo.findBy("gon", shapeId) == null) {
                shpPersonStyleRepo.insert(shpPersonStyle);
            }
        } catch (SQLException e) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(e);
            }
        }
        if (shape != null) {
            // A shape never applied keeps the fragment marked as modified.
            if (shape.es.intValue() == 1) mHasModify = true;
            label = shape.featureLabel;
            comments = shape.comments;
        }

    }

    public void setDependencies(List<Long> dependencies) {
        this.dependencies = dependencies;
    }

    private boolean syncMedia(ShapePolygon shape, List<Long> dependencies) {
        // Null entries are skipped, and only items without an id get a new row and a POST sync
        // task; stored items only add their ids.
        for (ShapeMedia media : mediaItems) {
            if (media == null) continue;
            if (media.id == null) {
                try {
                    media.id = mediaRepo.insert(media);
                    media.syncTaskId = syncService.insert(
                            getString(R.string.sync_tag_shape_media), null, dependencies, HttpClient.HttpMethod2.POST,
                            "shapeMedias", media.id);
                    mediaRepo.update(media, "syncTaskId");
                } catch (SQLException e) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(e);
                    }
                    // Stops at the first database error and returns false, so the caller skips the
                    // shape update; items inserted before the error keep their rows.
                    return false;
                }
            }
            // Links the media to the shape through its syncId and makes the shape's sync wait on
            // the media's task.
            shape.getOrCreateSelectedIds().add(media.syncId);
            dependencies.add(media.syncTaskId);
        }

        return true;
    }

    private void preparePendingMedia() {
        Iterator<String> it = pendingPaths.iterator();
        while (it.hasNext()) {
            try {
                String path = it.next();
                ShapeMedia media = new ShapeMedia();
                media.attach(apiImplContext(), dataSource);
                File file = new File(path);
                String name = file.getName();
                // Takes the text after the last dot as the type; example: "IMG_1.jpg" gives "JPG",
                // and a name without a dot gives the whole name in upper case.
                String type = name.substring(name.lastIndexOf(".") + 1);
                media.setName(type.toUpperCase());
                media.setCaption(name);
                media.timestamp = new Timestamp(System.currentTimeMillis());

                if (shape != null) {
                    media.setPath(shape.featureLabel);
                    media.setPath(shape.comments);

                    // Without a fresh fix the media gets a point at the polygon's first
                    // coordinate; otherwise it shares the fix's geometry.
                    if (shapeLocation == null) {
                        if (locationService != null) {
                            media.geometry = locationService.getSpatialReference()
                                    .createPoint(shape.geometry.getCoordinates()[0]);
                        }
                    } else {
                        if (locationService != null) {
                            media.geometry = shapeLocation.geometry;
                        }
                    }
                }
                media.setUrl(file.toURI().toURL());
                mediaItems.add(media);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // Cleared after the loop, so each path is turned into media at most once even when
        // conversion failed.
        pendingPaths.clear();
    }

    private void mergeSyncedMedia() {


        ApiImplContext api = apiImplContext();
        Set<UUID> tempids = shape.getSelectedIds();

        // add stored media of the shape that are not in the list yet
        if (mediaRepo != null && tempids != null && tempids.size() > 0) {
            // One OR condition per selected id; example: ids {A, B} query rows whose syncId is A
            // or B.
            Query tempq = api.getService(Query.class);
            for (UUID temp : tempids) {
                tempq.or("syncId", Query.Condition.Operator.EQ, temp);
            }
            Iterator<ShapeMedia> it = mediaRepo.get(tempq);
            while (it.hasNext()) {
                ShapeMedia current = it.next();
                boolean hasoldmedia = false;
                // Compares by syncId, so a stored item already in the list from an earlier resume
                // is not added twice.
                for (ShapeMedia temp : mediaItems) {
                    if (temp.syncId.equals(current.syncId)) hasoldmedia = true;
                    if (hasoldmedia) break;
                }
                if (!hasoldmedia) {
                    mediaItems.add(current);
                }
            }
        }
    }

    private void showDeleteDialog(MediaGridAdapter adapter, int position) {
        Context context = this.getContext();
        DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
        builder.params.title = getString(R.string.DeleteTips);
        builder.params.message = getString(R.string.SureToDelete);
        // Deletion happens only on OK; Cancel closes the dialog with no change.
        builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> deleteMedia(adapter, position, dialog, which));
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
        });
        builder.show();
    }

    private void deleteMedia(MediaGridAdapter adapter, int position, DialogInterface dialog, int which) {
        // Removing through the adapter updates the shared mediaItems list and refreshes the grid.
        ShapeMedia media = adapter.removeItem(position);
        if (media != null) {
            String path = media.getUrl().getPath();
            if (shape != null && shape.getSelectedIds() != null) {
                shape.getSelectedIds().remove(media.syncId);
            }
            // The item leaves the list and the shape's selected ids first; only the toast text
            // depends on the handler's answer for the file path.
            boolean success = this.apiImplContext().getApi(PermissionHandler.class).hasPermission(path);
            Toast.makeText(this.getContext(), success ? "\u672c\u5730\u5220\u9664\u6210\u529f" : "\u672c\u5730\u5220\u9664\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grid adapter over the fragment's media list, drawing each file as a thumbnail with a delete
     * mark that calls back through listener.
     */
    public static class MediaGridAdapter extends BaseAdapter {

        /**
         * Must be set before items are clicked, since both click handlers call it directly.
         */
        public ShapePointAttributesEditorFragment.PointMediaAdapter.ItemActionListener listener;

        public boolean hideDeleteMark = false;
        public List<ShapeMedia> items;
        public Context context;

        public MediaGridAdapter(List<ShapeMedia> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public static ShapePointAttributesEditorFragment.PointMediaAdapter.ItemActionListener getListener(MediaGridAdapter adapter) {
            return adapter.listener;
        }

        public ShapeMedia removeItem(int index) {
            // The index is a grid position, and it is also a position in the shared list because
            // both are the same object.
            ShapeMedia media = items.remove(index);
            this.notifyDataSetChanged();
            return media;
        }

        public void setListener(ShapePointAttributesEditorFragment.PointMediaAdapter.ItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled views through the ViewHolder stored as the tag, so findViewById runs
            // only when a view is first inflated.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_grad_t, null);
                holder = new ViewHolder();
                holder.image = convertView.findViewById(R.id.img);
                holder.deleteMark = convertView.findViewById(R.id.delete_markView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShapeMedia item = items.get(position);
            URL url = item.getUrl();
            try {
                File file = new File(url.toURI());
                // A missing file leaves the image unloaded; a bad URI is only printed.
                if (file.exists()) {
                    Glide.with(context).load(file).into(holder.image);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // Listeners are set again on each bind so a recycled view reports its current
            // position.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            holder.deleteMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemDelete(position);
                }
            });

            // hideDeleteMark hides the delete icon on every cell the adapter draws.
            holder.deleteMark.setVisibility(hideDeleteMark ? View.GONE : View.VISIBLE);

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView deleteMark;
        }

    }

    public static List<ShapeMedia> getMediaList(ShapePolygonAttributesEditorFragment fragment) {
        return fragment.mediaItems;
    }

    public static void promptDeleteMedia(ShapePolygonAttributesEditorFragment fragment, MediaGridAdapter mediaGridAdapter, int position) {
        fragment.showDeleteDialog( mediaGridAdapter, position);
    }

    /**
     * Only the shape id goes into the arguments; the dependency list is set on the field and is
     * kept across recreation by onSaveInstanceState.
     */
    public static ShapePolygonAttributesEditorFragment newInstance(long shapeid, List<Long> transactions) {
        ShapePolygonAttributesEditorFragment lines = new ShapePolygonAttributesEditorFragment();
        lines.setDependencies(transactions);
        Bundle args = new Bundle();
        args.putLong("ARG_SHAPE_ID", shapeid);
        lines.setArguments(args);
        return lines;
    }
}
