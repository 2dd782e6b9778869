/*
 * Edits the attributes of one polyline shape (its label, comments and attached media) and shows
 * its length, first vertex and time. onCreate reads the arguments and runs loadShape, which
 * resolves the stores, may record a recent location, and loads the shape or inserts a new one when
 * no id is given. onActivityCreated fills the form, and onResume rebuilds the media grid from
 * stored attachments plus newly picked files. apply validates the form, writes the shape and
 * inserts unsaved media with sync records, while cancel deletes a shape still in state 1. The
 * fields label, comments, shape and mediaItems carry data between these steps, and mediaItems is
 * the very list the grid adapter edits.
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
import com.eldatec.aars.gis.ShapePolylineEntity;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.HttpClient;
import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.LocationService;
import com.apps.lifecycle.MediaUtils;
import com.apps.lifecycle.PermissionHandler;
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.sqlite.database.SQLException;

public class ShapePolylineAttributesEditorFragment extends BaseFragment {
    public EntityStore<ShapeLocation> locationRepository;
    public EntityStore<ShapeMedia> mediaRepository;
    public LocationService locationProvider;
    public EntityStore<ShapePolylineEntity> shapeRepository;
    public SyncRecordStore entitySync;

    public AuthRequestInfo sourceConfig;

    /**
     * Sync task ids this shape's uploads depend on. newInstance sets this field directly instead
     * of putting it in the arguments bundle, so onSaveInstanceState and onCreate carry it across
     * recreation. attachMedia appends each media task id to this list.
     */
    public List<Long> dependencies;

    /**
     * 0 means no stored shape yet; loadShape then inserts one and replaces this with the new row
     * id.
     */
    public long shapeId = 0L;
    public String personId = null;
    public String fileName = null;
    public ShapeLocation shapeLocation;
    public String comments;
    /**
     * File paths handed to the permission handler in onPickMedia; addPendingMedia turns each entry
     * into a ShapeMedia and then empties the list.
     */
    public final List<String> pendingPaths = new ArrayList<>();
    /**
     * Media shown in the grid, both stored attachments and unsaved picks (id null). MediaAdapter
     * holds this same list, so a removal through the adapter removes the item here too.
     */
    public final List<ShapeMedia> mediaItems = new ArrayList<>();

    public String label;
    public ShapePolylineEntity shape = null;

    @Override
    public boolean apply() {
        // Saves with full validation; when it returns false, super.apply is never reached.
        if (! this.checkValidAndSave(true)) {
            return false;
        }
        return super.apply();
    }

    public List<Long> getDependencies() {
        return dependencies;
    }

    /**
     * Resolves the stores, may record a fresh location, then creates or loads the shape. A person
     * style row is inserted when the shape has none yet.
     */
    private void loadShape() {
        ApiImplContext context = this.apiImplContext();
        sourceConfig = context.getApi(AuthManager.class).getRequest();
        shapeRepository = repository(context, ShapePolylineEntity.class);
        mediaRepository = repository(context, ShapeMedia.class);
        EntityStore<ShpPersonStyle> personStyleStore = repository(context, ShpPersonStyle.class);

        locationRepository = repository(context, ShapeLocation.class);

        entitySync = entitySync(context);
        locationProvider = context.getApi(LocationService.class);
        if (locationProvider != null) {
            Location location = locationProvider.getLastKnownLocation();
            if (location != null) {
                // A location is recorded only when the last fix is at most 3000 ms older than
                // locationProvider.now(). For example, a fix 2500 ms old is used and one 3500 ms
                // old is ignored. It is recorded once per instance, since an existing
                // shapeLocation is kept.
                if ((locationProvider.now() - location.getTime()) <= 3000L) {
                    if (shapeLocation == null) {
                        shapeLocation = ShapeLocation.fromLocation(this.apiImplContext(), sourceConfig, locationProvider, location);
                        try {
                            // The row id must exist before the sync record is made, because the
                            // record refers to it. The returned task id is then written back in a
                            // second update of only syncTaskId. A failure is only logged, leaving
                            // shapeLocation set but possibly unsynced.
                            shapeLocation.id = locationRepository.insert(shapeLocation);
                            shapeLocation.syncTaskId = entitySync.insert(this.getString(R.string.sync_tag_shape_location), null, null,
                                HttpClient.HttpMethod2.POST, "shapeLocations", shapeLocation.id);
                            locationRepository.update(shapeLocation, "syncTaskId");
                        } catch (SQLException ex) {
                            if (apiImplContext().isDebugEnabled()) {
                                apiImplContext().debug(ex);
                            }
                        }
                    }
                }
            }
        }

        if (shapeId == 0L) {
            shape = shapeRepository.newEntity();
            shape.applyDefaults(context, sourceConfig);
            try {
                shapeId = shapeRepository.insert(shape);
                // Writing the new id back into the arguments lets a recreated fragment read it in
                // onCreate and load this row instead of inserting another.
                if (getArguments() != null) {
                    getArguments().putLong("ARG_SHAPE_ID", shapeId);
                }
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(ex);
                }
            }
        } else {
            shape = shapeRepository.get(shapeId);
        }

        // The style row is built every time but inserted only when no row has line equal to
        // shapeId, so reopening an existing shape adds no second style row.
        ShpPersonStyle style = personStyleStore.newEntity();
        style.fillDefaults(context, SessionFactory.getAuthRequestInfo(context));
        style.setType(2);//2线
        style.setLine(shapeId);
        style.setName(fileName);
        style.setUser(personId);
        try {
            if (personStyleStore.findBy("line", shapeId) == null) {
                personStyleStore.insert(style);
            }
        } catch (SQLException ex) {
            if (apiImplContext().isDebugEnabled()) {
                apiImplContext().debug(ex);
            }
        }

        // When the lookup finds no row, label and comments keep their earlier values. A shape in
        // state 1 marks the form as modified as soon as it opens.
        if (shape != null) {
            if (shape.es == 1) {
                mHasModify = true;
            }
            label = shape.folder;
            if (label == null) {
                label = "";
            }
            comments = shape.description;
            if (comments == null) {
                comments = "";
            }
        }
    }

    /**
     * Turns each pending path into an unsaved ShapeMedia appended to mediaItems, then clears
     * pendingPaths so a later updateResource does not add the same files twice. The name is the
     * upper-cased text after the last dot, so IMG_1.jpg gives JPG; with no dot, lastIndexOf is -1
     * and the whole file name is upper-cased. A path whose URL cannot be formed is skipped with a
     * stack trace.
     */
    private void addPendingMedia() {
        for (String pendingPath : pendingPaths) {
            try {
                ShapeMedia media = new ShapeMedia();
                media.attach(apiImplContext(), sourceConfig);
                File file = new File(pendingPath);
                String mediaName = file.getName();
                int pathSepIndex = mediaName.lastIndexOf(".");
                media.setName(mediaName.substring(pathSepIndex + 1).toUpperCase());
                media.setCaption(mediaName);
                media.timestamp = new Timestamp(System.currentTimeMillis());
                if (shape != null) {
                    media.setPath(shape.folder);
                    media.setPath(shape.description);
                    // The position is the recorded shapeLocation when there is one, else a point
                    // at the shape's first vertex. Either is set only when a LocationService was
                    // found.
                    if (shapeLocation == null) {
                        if (locationProvider != null) {
                            media.geometry = locationProvider.getSpatialReference().createPoint(shape.geometry.getCoordinates()[0]);
                        }
                    } else {
                        if (locationProvider != null) {
                            media.geometry = shapeLocation.geometry;
                        }
                    }
                }
                media.setUrl(file.toURI().toURL());
                mediaItems.add(media);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }
        pendingPaths.clear();
    }

    /**
     * Adds to mediaItems each stored media whose syncId is among the shape's attachment ids,
     * unless mediaItems already holds one with that syncId. One OR query covers all ids, and
     * nothing is queried when the set is null or empty. Because of the syncId match, running this
     * on every resume does not duplicate items already listed.
     */
    private void mergeSyncedMedia() {
        ApiImplContext context = this.apiImplContext();
        Set<UUID> attachmentIds = shape.getAttachmentIds();
        if (mediaRepository != null && attachmentIds != null && attachmentIds.size() > 0) {
            Query query = context.getService(Query.class);
            for (UUID attachmentId : attachmentIds) {
                query.or("syncId", Query.Condition.Operator.EQ, attachmentId);
            }
            Iterator<ShapeMedia> it = mediaRepository.get(query);
            while (it.hasNext()) {
                ShapeMedia media = it.next();
                boolean found = false;
                for (ShapeMedia item : mediaItems) {
                    if (item.syncId.equals(media.syncId)) {
                        found = true;
                    }
                    if (found) {
                        break;
                    }
                }
                if (! found) {
                    mediaItems.add(media);
                }
            }
        }
    }

    /**
     * Proceeds only after the base cancel agrees. It re-reads the row and removes the shape from
     * the store only if it is still in state 1. A delete failure is only logged, and cancel still
     * returns true.
     */
    @Override
    public boolean cancel() {
        if (! super.cancel()) {
            return false;
        }
        ShapePolylineEntity shape = shapeRepository.get(shapeId);
        if (shape != null) {
            if (shape.es == 1) {
                try {
                    shapeRepository.removeById(this.shapeId);
                } catch (SQLException ex) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(ex);
                    }
                }
            }
        }
        return true;
    }

    /**
     * With verify false nothing is checked or written and true is returned, which is how stash
     * uses it. With verify true the state moves from 1 to 2 or from 3 to 4, and the label must be
     * 1 to 32 characters long; a 33-character label shows an error toast and returns false. The
     * form values are then copied onto a freshly loaded row, media are attached, and the listed
     * columns are updated. A failed update is only logged; true is still returned and the modified
     * flag cleared.
     */
    public boolean checkValidAndSave(boolean verify) {
        if (verify) {
            // The state change is made on the in-memory shape before the view checks, so it stays
            // even if a later check returns false.
            if (shape.es == 1) {
                shape.es = 2;
            } else if (shape.es == 3) {
                shape.es = 4;
            }
            BaseActivity activity = (BaseActivity) this.getActivity();
            if (activity == null) {
                return false;
            }
            View view = this.getView();
            if (view == null) {
                return false;
            }
            View labelView = view.findViewById(R.id.feature_attributes_label);
            if (labelView instanceof EditText) {
                String labelValue = ((EditText) labelView).getText().toString();
                label = labelValue;
                if (labelValue.isEmpty() || labelValue.length() > 32) {
                    Toast.makeText(activity, R.string.shape_point_label_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            View commentsView = view.findViewById(R.id.feature_attributes_comments);
            if (commentsView instanceof EditText) {
                String commentsValue = ((EditText)commentsView).getText().toString();
                comments = commentsValue;
            }

            ApiImplContext context = this.apiImplContext();
            if (context == null) {
                return false;
            }
            // Only label, comments, state and media are copied from this form onto the reloaded
            // row, and the update writes only the named columns.
            ShapePolylineEntity storedShape = shapeRepository.get(shapeId);
            if (storedShape == null) {
                return false;
            }

            storedShape.setFolder(label);
            storedShape.description = comments;
            storedShape.es = shape.es;

            // Unsaved media are inserted before the shape update so their sync ids are already in
            // the row's attachment set when it is written.
            if (!this.attachMedia(storedShape, dependencies)) {
                return false;
            }

            try {
                shapeRepository.update(storedShape, "label", "comments", "es", "medium");
            } catch (SQLException ex) {
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(ex);
                }
            }
            mHasModify = false;
        }
        return true;
    }

    /**
     * Stores the first vertex as LAT and LNG in the arguments, using -1.0 for a missing value,
     * creating the bundle if needed. If the view exists, it shows the polyline section, hides the
     * polygon and point sections, and fills in the length and time.
     */
    public void updateLocationView(Double x, Double y, Date datetime, LineString geometry) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            this.setArguments(bundle);
        }
        bundle.putDouble("LAT", y != null ? y.doubleValue():  -1.0);
        bundle.putDouble("LNG", x != null ?  x.doubleValue(): -1.0);
        View view = this.getView();
        if (view == null) {
            return;
        }
        View itemToShow = view.findViewById(R.id.polyline_toShow);
        // The visibility is changed only when it differs, so repeated calls leave the layout
        // alone.
        if (!itemToShow.isShown()) {
            itemToShow.setVisibility(View.VISIBLE);
        }
        View polygon = view.findViewById(R.id.polygon_toShow);
        if (polygon.isShown()) {
            polygon.setVisibility(View.GONE);
        }
        View point = view.findViewById(R.id.point_toShow);
        if (point.isShown()) {
            point.setVisibility(View.GONE);
        }
        View polylineView = view.findViewById(R.id.leng_value);
        if (polylineView instanceof TextView) {
            TextView length = (TextView) polylineView;
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            String lengthText;
            if (geometry == null) {
                lengthText = "0.00 米";
            } else {
                // length单位度转米
                Double lengthValue = Double.valueOf(geometry.getLength());
                // Example: a length of 0.01 gives 0.01 × 111.20178578851908 = 1.1120 km; times
                // 1000 that is 1112.0179 m, formatted as 1112.02.
                lengthValue = Double.valueOf(111.20178578851908 * (lengthValue.doubleValue())); //计算出多少公里
                lengthValue = Double.valueOf((1000 * lengthValue.doubleValue()));
                lengthText = decimalFormat.format(lengthValue.doubleValue()) + " 米";
            }
            length.setText(lengthText);
        }
        View datetimeView = view.findViewById(R.id.poi_DateTime);
        if (datetimeView instanceof TextView) {
            TextView dateTime = (TextView) datetimeView;
            // A null time leaves the previous text in place.
            if (datetime != null) {
                dateTime.setText(datetime.toString());
            }
        }
    }

    /**
     * Pushes the cached label and comments into the form, with null shown as empty text, then
     * refreshes the location section. It does nothing before the view exists.
     */
    public void updateView() {
        View view = this.getView();
        if (view == null) {
            return;
        }
        View labelView = view.findViewById(R.id.feature_attributes_label);
        if (labelView instanceof EditText) {
            EditText label = (EditText) labelView;
            String labelValue = this.label;
            if (labelValue == null) {
                labelValue = "";
            }
            label.setText(labelValue);
        }

        View commentsView = view.findViewById(R.id.feature_attributes_comments);
        if (commentsView instanceof EditText) {
            EditText comments = (EditText) commentsView;
            String commentsValue = this.comments;
            if (commentsValue == null) {
                commentsValue = "";
            }
            comments.setText(commentsValue);
        }

        // The first vertex is shown as the position when the geometry has at least one
        // coordinate.
        if (shape != null) {
            Double x = null;
            Double y = null;
            // A null or empty geometry passes null coordinates, which updateLocationView stores as
            // -1.0.
            if (shape.geometry != null && shape.geometry.getCoordinates().length > 0) {
                x = shape.geometry.getCoordinates()[0].x;
                y = shape.geometry.getCoordinates()[0].y;
            }
            updateLocationView(x, y, shape.timestamp, shape.geometry);
        }
    }

    /**
     * Asks before deleting; only OK calls deleteMediaLocally, and cancel closes the dialog without
     * changes.
     */
    private void confirmDeleteMedia(final MediaAdapter adapter, final int position) {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this.getContext());
        builder.params.title = this.getString(R.string.DeleteTips);
        builder.params.message = this.getString(R.string.SureToDelete);
        builder.setPositiveButton(this.getString(android.R.string.ok), (dialog, whichButton) ->
          deleteMediaLocally(adapter, position, dialog, whichButton));
        builder.setNegativeButton(this.getString(android.R.string.cancel), (dialog, which) -> { });
        builder.show();
    }

    /**
     * Inserts each unsaved media (id null) along with its sync record and syncTaskId. Every listed
     * item, saved or not, then adds its uuid to the shape and its version to syncDependencies. It
     * returns false when an insert fails.
     */
    private boolean attachMedia(ShapePolylineEntity editedShape, List<Long> syncDependencies) {
        for (ShapeMedia media : mediaItems) {
            if (media == null) {
                continue;
            }
            if (media.id == null) {
                try {
                    media.id = mediaRepository.insert(media);
                    media.syncTaskId = entitySync.insert(this.getString(R.string.sync_tag_shape_media), null,
                      syncDependencies, HttpClient.HttpMethod2.POST, "shapeMedias", media.id);
                    mediaRepository.update(media, "syncTaskId");
                } catch (SQLException ex) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(ex);
                    }
                    // Returning at the first failure leaves earlier items inserted and their ids
                    // already added.
                    return false;
                }
            }
            // syncDependencies is the same list passed to entitySync.insert above. Each media
            // inserted later in the loop is therefore given the task ids of the items before it.
            editedShape.requireAttachmentIds().add(media.syncId);
            syncDependencies.add(media.syncTaskId);
        }
        return true;
    }

    private void openStyleEditor(View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The form is stashed first, and a false result stops navigation to the style editor.
        if (!stash()) {
            return;
        }
        ShapePolylineStyleEditorFragment fragment = ShapePolylineStyleEditorFragment.newInstance(this.apiImplContext(), shapeId);
        loadFragment(fragment, true);
    }

    /**
     * Removes the item from the adapter, and so from mediaItems, and drops its syncId from the
     * in-memory shape's attachment set. A toast then reports the result of the PermissionHandler
     * check on the file path.
     */
    private void deleteMediaLocally(final MediaAdapter adapter, final int position, DialogInterface dialog, int whichButton) {
        ShapeMedia media = adapter.removeMedia(position);
        if (media != null) {
            if (shape != null && shape.getAttachmentIds() != null) {
                shape.getAttachmentIds().remove(media.syncId);
            }
            URL url = media.getUrl();
            String path = url.getPath();
            PermissionHandler permissionHandler = apiImplContext().getApi(PermissionHandler.class);
            boolean success = permissionHandler.hasPermission(path);
            if (success) {
                Toast.makeText(getContext(), "本地删除成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "本地删除失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onTakeCamera(View view) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        onPickMedia();
    }

    /**
     * Only the shape id goes into the arguments, and 0 makes loadShape create a new shape.
     */
    public static ShapePolylineAttributesEditorFragment newInstance(long shapeId, List<Long> dependencies) {
        ShapePolylineAttributesEditorFragment fragment = new ShapePolylineAttributesEditorFragment();
        fragment.setDependencies(dependencies);
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_SHAPE_ID", shapeId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the list is read back from the copy saved by onSaveInstanceState, but
        // only when nothing has set it first.
        if (dependencies == null && savedInstanceState != null) {
            dependencies = (List<Long>) savedInstanceState.getSerializable("dependencies");
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // personid and filename are null unless the caller put them in the arguments.
            // loadShape uses them for the style row, so they must be read before it runs.
            shapeId = arguments.getLong("ARG_SHAPE_ID");
            personId = arguments.getString("personid");
            fileName = arguments.getString("filename");
        }
        loadShape();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_attributes_editor, container, false);
        AppActionBar actionBar = (AppActionBar) view.findViewById(R.id.action_bar);

        actionBar.C(R.string.feature_attributes_style, this::openStyleEditor);
        actionBar.B(getString(R.string.take_camera), this::onTakeCamera);
        return view;
    }

    /**
     * pendingPaths is handed to the permission handler, and the next updateResource turns any
     * entries it holds into media. A Bundle created here for missing arguments is not stored on
     * the fragment.
     */
    public void onPickMedia() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        PermissionHandler permissionHandler = apiImplContext().getApi(PermissionHandler.class);
        if (permissionHandler != null) {
            BaseActivity activity = (BaseActivity) this.getActivity();
            if (activity instanceof FragmentHost) {
                permissionHandler.requestPermissions((FragmentHost)activity, arguments, pendingPaths, 0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is rebuilt on each resume, so media picked while the fragment was away appear
        // when it returns.
        updateResource();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dependencies != null) {
            outState.putSerializable("dependencies", new ArrayList<>(dependencies));
        }
    }

    public void setDependencies(List<Long> dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public boolean stash() {
        // With verify false every check and write is skipped, so this step never blocks the stash.
        if (! checkValidAndSave(false)) {
            return false;
        }
        return super.stash();
    }

    /**
     * Rebuilds the grid in order: stored attachments are merged, then pending picks are added,
     * then a new adapter is set over mediaItems. A click opens the file with a MIME type taken
     * from the media name, and a delete asks for confirmation first.
     */
    public void updateResource() {
        View view = this.getView();
        if (view == null) {
            return;
        }
        View mediaView = view.findViewById(R.id.poi_gridView);
        if (mediaView instanceof GridView) {
            if (shape != null) {
                mergeSyncedMedia();
            }
            GridView mediaGrid = (GridView)mediaView;
            addPendingMedia();
            final MediaAdapter adapter = new MediaAdapter(mediaItems, this.getContext());
            // The adapter is given mediaItems itself, not a copy, so grid removals and later
            // merges act on one list.
            mediaGrid.setAdapter(adapter);
            adapter.setListener(new ShapePointAttributesEditorFragment.PointMediaAdapter.ItemActionListener() {

                @Override
                public void onItemClick(int position) {
                    ShapeMedia media = mediaItems.get(position);
                    MediaUtils.openFile(getContext(), new File(media.getUrl().getPath()), MediaUtils.getMimeType(media.getName()));
                }

                @Override
                public void onItemDelete(int position) {
                    confirmDeleteMedia(adapter, position);
                }
            });
        }
    }

    /**
     * Grid adapter over a list it shares with its owner. removeMedia changes that list and
     * refreshes the grid. setListener must be called before any item is tapped, since the click
     * handlers call the listener directly.
     */
    public static class MediaAdapter extends BaseAdapter {
        public ShapePointAttributesEditorFragment.PointMediaAdapter.ItemActionListener listener;
        public boolean hideDeleteButton = false;
        public List<ShapeMedia> items;
        public Context context;

        public ShapeMedia removeMedia(int position) {
            ShapeMedia removedItem = items.remove(position);
            notifyDataSetChanged();
            return removedItem;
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
            // The position doubles as the id, so ids shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            // Item views are reused through a ViewHolder tag, so the listeners and delete
            // visibility are set again on every bind.
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.item_grad_t, null);
                holder = new ViewHolder();
                holder.thumbnailView = (ImageView)contentView.findViewById(R.id.img);
                holder.deleteView = (ImageView)contentView.findViewById(R.id.delete_markView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder)contentView.getTag();
            }
            ShapeMedia item = items.get(position);
            URL url = item.getUrl();
            try {
                File file = new File(url.toURI());
                // A thumbnail is loaded only for a file that exists; a URL that is not a valid URI
                // is skipped with a stack trace.
                if (file.exists()) {
                    Glide.with(context).load(file).into(holder.thumbnailView);
                }
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
            // Each listener captures this bind's position and is replaced on every bind, keeping
            // it in step with view reuse.
            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemDelete(position);
                }
            });
            if (! hideDeleteButton) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            return contentView;
        }

        public MediaAdapter(List<ShapeMedia> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public class ViewHolder {
            public ImageView thumbnailView;
            public ImageView deleteView;
        }
    }
}
