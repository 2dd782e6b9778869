/*
 * Edits one map point: its label, its comments and its attached media files, and shows where the
 * point lies both as raw longitude and latitude and in a target coordinate system. onCreate loads
 * the point, or inserts a new one, and makes sure it has a style row; onActivityCreated fills the
 * fields; each onResume turns the file paths collected by the picker into media entries and binds
 * them to the grid. apply validates the label, stores new media, writes the point's columns and
 * queues sync tasks, while cancel removes a point whose stored es value is still 1. The fields
 * shapePoint, label, comments, mediaList and pendingPaths carry state between these callbacks.
 */
package com.dranotix.android.gis;

import android.content.Context;
import android.content.DialogInterface;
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

import com.eldatec.aars.gis.ShapeMedia;
import com.eldatec.aars.gis.ShapePoint;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.PermissionHandler;
import com.apps.lifecycle.CoordinateTransformer;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.FragmentHost;
import com.apps.lifecycle.ValueFormatter;
import com.apps.lifecycle.ShpPersonStyle;
import com.apps.lifecycle.MediaUtils;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.BaseActivity;
import com.apps.lifecycle.DialogBuilder;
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

import org.geotools.referencing.CRS;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.sqlite.database.SQLException;

public class ShapePointAttributesEditorFragment extends BaseFragment {
    /**
     * Zero means no stored row; initShapePoint then inserts a new point and replaces this with the
     * generated id.
     */
    public long shapeId = 0;
    public String personId = null;
    public String fileName = null;

    public ValueFormatter mUserInterface = null;
    public MathTransform mSpatialReferenceTransform = null;
    public CoordinateTransformer mSpatialReferenceSystem = null;
    /**
     * Chosen in initShapePoint; it picks the longitude and latitude formatters or formatCoordinate
     * for the east and north fields.
     */
    public boolean mIsLatLng = true;
    /**
     * Code of the target coordinate system; a null or empty value is replaced by the formatter's
     * spatial reference before the transform is built.
     */
    public String mCRS = null;

    public ShapePoint shapePoint = null;
    public String label;
    public String comments;

    public EntityStore<ShapePoint> shapePointRepository;
    public EntityStore<ShpPersonStyle> styleRepository;
    public EntityStore<ShapeMedia> mediaRepository;
    public AuthRequestInfo dbSession;
    public SyncRecordStore entitySync;

    /**
     * The grid adapter is built over this same list instance, so its removeItem also removes from
     * here, and syncMedia later walks whatever remains; entries with a null id are not stored yet.
     */
    public final List<ShapeMedia> mediaList = new ArrayList<>();
    /**
     * Filled by the permission handler from onPickMedia and drained into mediaList by
     * savePendingMedia on the next updateResource.
     */
    public final List<String> pendingPaths = new ArrayList<>();

    /**
     * The item is removed from the adapter's list, which is mediaList itself, so it is dropped
     * from the next save; the toast text follows the boolean returned for the item's file path.
     */
    private void deleteMedia(PointMediaAdapter adapter, int position, DialogInterface dialog, int which) {
        ShapeMedia imgItem = adapter.removeItem(position);
        if (imgItem != null) {
            String filePath = imgItem.getUrl().getPath();
            boolean deleted = apiImplContext().getApi(PermissionHandler.class).hasPermission(filePath);
            Toast.makeText(getContext(), deleted ? "本地删除成功" : "本地删除失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The item is removed only when OK is pressed; the cancel button does nothing.
     */
    private void confirmDeleteMedia(PointMediaAdapter adapter, int position) {
        DialogBuilder.Builder dialogBuilder = new DialogBuilder.Builder(getContext());
        dialogBuilder.params.title = getString(R.string.DeleteTips);
        dialogBuilder.params.message = getString(R.string.SureToDelete);
        dialogBuilder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> deleteMedia(adapter, position, dialog, which));
        dialogBuilder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {});
        dialogBuilder.show();
    }

    /**
     * Only the shape id goes into the arguments; onCreate also reads "personid" and "filename",
     * which stay null unless the caller adds them to this bundle.
     */
    public static ShapePointAttributesEditorFragment newInstance(long shapeId) {
        ShapePointAttributesEditorFragment fragment = new ShapePointAttributesEditorFragment();
        Bundle args = new Bundle();
        args.putLong("ARG_SHAPE_ID", shapeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Validates and saves with requireValid true; the base apply runs only when that succeeds, so
     * a bad label keeps the screen open.
     */
    @Override
    public boolean apply() {
        if (!checkValidAndSave(true)) {
            return false;
        }
        return super.apply();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApiImplContext context = apiImplContext();
        mediaRepository = repository(context, ShapeMedia.class);
        entitySync = entitySync(context);
        updateView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments != null) {
            shapeId = arguments.getLong("ARG_SHAPE_ID");
            personId = arguments.getString("personid");
            fileName = arguments.getString("filename");
        }
        // Runs before any view exists; it sets shapePoint, label and comments, which updateView
        // later reads.
        initShapePoint();
    }

    /**
     * Sets up repositories, formatter and coordinate transform, then loads or creates the point
     * and makes sure it has a style row.
     */
    private void initShapePoint() {
        ApiImplContext context = apiImplContext();
        dbSession = context.getApi(AuthManager.class).getRequest();
        shapePointRepository = repository(context, ShapePoint.class);
        styleRepository = repository(context, ShpPersonStyle.class);
        mUserInterface = context.getApi(ValueFormatter.class);

        try {
            if (this.mSpatialReferenceSystem == null) {
                this.mSpatialReferenceSystem = context.getApi(CoordinateTransformer.class);
            }
            if (this.mSpatialReferenceSystem != null) {
                // The source system is always WGS84 (EPSG:4326), so the point's geometry x and y
                // are taken as longitude and latitude.
                CoordinateReferenceSystem wgs84 = this.mSpatialReferenceSystem.getCrs("EPSG:4326");
                // An empty or missing CRS code falls back to the formatter's spatial reference.
                if (this.mCRS == null || this.mCRS.isEmpty()) {
                    this.mCRS = this.mUserInterface.getSpatialReference();
                }
                CoordinateReferenceSystem targetCrs = this.mSpatialReferenceSystem.getCrs(this.mCRS);
                this.mSpatialReferenceTransform = this.mSpatialReferenceSystem.createTransform(wgs84, targetCrs);
                if (this.mSpatialReferenceTransform != null) {
                    // The display counts as geographic when the target CRS has no projected part.
                    // Geographic mode uses the longitude and latitude formatters, and projected mode
                    // uses formatCoordinate.
                    this.mIsLatLng = (CRS.getProjectedCRS(targetCrs) == null);
                } else {
                    this.mIsLatLng = true;
                }
            }
        } catch (Exception e) {
            // Any failure in this setup is only reported; the transform stays as it was and
            // mIsLatLng keeps its earlier value, so updateLocationView falls back to the raw
            // coordinates.
            reportException(e);
        }

        // A new point gets defaults and is inserted; if the insert fails, shapeId stays 0 and the
        // style row below is tied to 0.
        if (this.shapeId == 0) {
            ShapePoint newPoint = shapePointRepository.newEntity();
            newPoint.applyDefaults(context, dbSession);
            this.shapePoint = newPoint;
            try {
                this.shapeId = shapePointRepository.insert(newPoint);
            } catch (SQLException e) {
                if (this.apiImplContext().isDebugEnabled()) {
                    this.apiImplContext().debug(e);
                }
            }
        } else {
            // Existing values are copied into the label and comments fields, which hold the edits
            // until checkValidAndSave writes them back.
            this.shapePoint = shapePointRepository.get(this.shapeId);
            assert this.shapePoint != null;
            this.label = this.shapePoint.label;
            this.comments = this.shapePoint.comments;
        }

        // A style row of type 1 is inserted when the point has none yet.
        ShpPersonStyle newStyle = styleRepository.newEntity();
        newStyle.fillDefaults(context, dbSession);
        newStyle.setType(1);
        newStyle.setPoint(this.shapeId);
        newStyle.setName(this.fileName);
        newStyle.setUser(this.personId);

        try {
            // The lookup by point id keeps repeated opens of the same point from adding more style
            // rows; newStyle is built either way but inserted only here.
            if (styleRepository.findBy("point", this.shapeId) == null) {
                styleRepository.insert(newStyle);
            }
        } catch (SQLException e) {
            if (this.apiImplContext().isDebugEnabled()) {
                this.apiImplContext().debug(e);
            }
        }

        // A point still at es 1 counts as modified from the start, so leaving it is treated as
        // having changes; cancel removes rows that are still at 1.
        if (this.shapePoint.es.intValue() == 1) {
            mHasModify = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feature_attributes_editor, container, false);
        AppActionBar actionBar = root.findViewById(R.id.action_bar);
        // Style opens the style editor after a stash, and the camera action starts media picking.
        actionBar.addAction(R.string.feature_attributes_style, this::onStyleClick);
        actionBar.addTextAction(getString(R.string.take_camera), this::onCameraClick);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up paths the picker added while another screen was in
        // front.
        this.updateResource();
    }

    @Override
    public boolean stash() {
        if (!checkValidAndSave(false)) {
            return false;
        }
        return super.stash();
    }

    @Override
    public boolean cancel() {
        if (!super.cancel()) {
            return false;
        }
        ShapePoint pointEntity = shapePointRepository.get(this.shapeId);
        if (pointEntity != null && pointEntity.es.intValue() == 1) {
            shapePointRepository.removeById(this.shapeId);
        }
        return true;
    }

    /**
     * With requireValid false it returns true with no checks or writes; otherwise it advances es,
     * reads and checks the label, reads comments, stores media, then updates the point and queues
     * its sync task, returning false on any failure.
     */
    public boolean checkValidAndSave(boolean requireValid) {
        if (!requireValid) return true;

        // es 1 becomes 2 and 3 becomes 4, while other values stay the same; this happens before
        // validation, so a rejected label still leaves the in-memory value advanced.
        if (this.shapePoint.es.intValue() == 1) {
            this.shapePoint.es = 2;
        } else if (this.shapePoint.es.intValue() == 3) {
            this.shapePoint.es = 4;
        }

        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity == null) return false;
        View root = this.getView();
        if (root == null) return false;

        View labelView = root.findViewById(R.id.feature_attributes_label);
        if (labelView instanceof EditText) {
            this.label = ((EditText) labelView).getText().toString();
            // The text is not trimmed: "" and a 33-character label are rejected, 32 characters
            // pass, and the single space that updateView writes for a null label also passes.
            if (this.label.isEmpty() || this.label.length() > 32) {
                Toast.makeText(activity, R.string.shape_point_label_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        View view = root.findViewById(R.id.feature_attributes_comments);
        if (view instanceof EditText) {
            this.comments = ((EditText) view).getText().toString();
        }

        ApiImplContext ctx = this.apiImplContext();
        if (ctx == null) return false;

        // The row is reloaded instead of saving shapePoint, and only the listed columns are
        // updated, so other stored columns keep their values.
        ShapePoint entity = this.shapePointRepository.get(this.shapeId);
        if (entity == null) return false;

        entity.setLabel(this.label);
        entity.comments = this.comments;
        entity.es = this.shapePoint.es;

        List<Long> syncTaskIds = new ArrayList<>();
        // Media are stored first so their sync ids and task ids are collected before the point is
        // written; a media failure returns before any point column changes.
        if (!this.syncMedia(entity, syncTaskIds)) {
            return false;
        }
        try {
            this.shapePointRepository.update(entity, "label", "comments", "es", "medium");
            // The point's sync task gets every media task id collected above, and its id is
            // written back in a second update because it exists only after the insert.
            entity.syncTaskId = this.entitySync.insert(this.getString(R.string.sync_tag_shape_point), null, syncTaskIds,
                    HttpClient.HttpMethod2.POST, "shapePoints", entity.id);
            this.shapePointRepository.update(entity, "syncTaskId");
        } catch (SQLException ex) {
            if (this.apiImplContext().isDebugEnabled()) {
                this.apiImplContext().debug(ex);
            }
            return false;
        }
        // Cleared only after both updates succeed, so a failed save still counts as unsaved.
        mHasModify = false;
        return true;
    }

    private void onCameraClick(View anchor) {
        if (getActivity() != null) {
            onPickMedia();
        }
    }

    /**
     * Hands the arguments bundle, or an empty one, and the pendingPaths list to the permission
     * handler with request code 0; nothing happens unless the activity is a FragmentHost.
     */
    public void onPickMedia() {
        Bundle params = getArguments();
        if (params == null) {
            params = new Bundle();
        }
        PermissionHandler helper = apiImplContext().getApi(PermissionHandler.class);
        if (helper != null) {
            BaseActivity ba = (BaseActivity) getActivity();
            if (ba instanceof FragmentHost) {
                FragmentHost fh = (FragmentHost) ba;
                helper.requestPermissions(fh, params, pendingPaths, 0);
            }
        }
    }

    /** Errors are logged only when debug is enabled. */
    public void reportException(Throwable throwable) {
        ApiImplContext context = apiImplContext();
        if (context != null && context.isDebugEnabled()) {
            context.logError("ShapePointAttributesEditorFragment", throwable);
        }
    }

    /**
     * For every non-null item, an unstored one is inserted and given a sync task built with the
     * ids gathered so far; every item then adds its syncId to the point and its task id to the
     * list. With a stored item at task 7 followed by a new one given task 9, the new task is
     * created with [7] and the list ends as [7, 9].
     */
    private boolean syncMedia(ShapePoint location, List<Long> syncTaskIds) {
        for (ShapeMedia item : mediaList) {
            if (item == null) {
                continue;
            }
            // A null id marks an entry that was never stored, as with those built by
            // savePendingMedia.
            if (item.id == null) {
                try {
                    item.id = mediaRepository.insert(item);
                    item.syncTaskId = entitySync.insert(getString(R.string.sync_tag_shape_media), null, syncTaskIds,
                            HttpClient.HttpMethod2.POST, "shapeMedias", item.id);
                    mediaRepository.update(item, "syncTaskId");
                } catch (SQLException ex) {
                    if (apiImplContext().isDebugEnabled()) {
                        apiImplContext().debug(ex);
                    }
                    return false;
                }
            }
            location.getMediaIds().add(item.syncId);
            syncTaskIds.add(item.syncTaskId);
        }
        return true;
    }

    /**
     * Converts each picked path into a media entry stamped with the current time and the point's
     * geometry, then clears the list so each path is converted only once.
     */
    private void savePendingMedia() {
        Iterator<String> iterator = pendingPaths.iterator();
        while (iterator.hasNext()) {
            try {
                String path = iterator.next();
                ShapeMedia entity = new ShapeMedia();
                entity.attach(apiImplContext(), dbSession);
                File file = new File(path);
                String fileName = file.getName();
                // The name is the upper-cased text after the last dot: "IMG_1.jpg" gives "JPG",
                // and "photo" (no dot, index -1) gives "PHOTO".
                entity.setName(fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase());
                entity.setCaption(fileName);
                entity.timestamp = new Timestamp(System.currentTimeMillis());
                if (shapePoint != null) {
                    entity.geometry = shapePoint.theGeom;
                    entity.setPath(shapePoint.label);
                    entity.setPath(shapePoint.comments);
                }
                entity.setUrl(file.toURI().toURL());
                mediaList.add(entity);
            } catch (MalformedURLException e) {
                // A path whose URL cannot be built is skipped, and it is still dropped by the
                // clear below.
                e.printStackTrace();
            }
        }
        // Clearing after the loop also drops paths that failed, so a later resume will not retry
        // them.
        pendingPaths.clear();
    }

    private void onStyleClick(View anchor) {
        // The style editor opens only when stash succeeds and the fragment is attached to an
        // activity.
        if (getActivity() != null && stash()) {
            loadFragment(ShapePointStyleEditorFragment.newInstance(this.apiImplContext(), shapeId), true);
        }
    }

    /**
     * A null label or comment is shown as a single space; the location panel is then filled from
     * the point's geometry x, y, z and timestamp.
     */
    public void updateView() {
        View view = getView();
        if (view == null) {
            return;
        }
        View title = view.findViewById(R.id.feature_attributes_label);
        if (title instanceof EditText) {
            EditText labelEditText = (EditText) title;
            labelEditText.setText(label != null ? label : " ");
        }
        title = view.findViewById(R.id.feature_attributes_comments);
        if (title instanceof EditText) {
            EditText commentsEditText = (EditText) title;
            commentsEditText.setText(comments != null ? comments : " ");
        }
        if (shapePoint != null)
            updateLocationView(shapePoint.theGeom.getX(),shapePoint.theGeom.getY(),shapePoint.theGeom.getCoordinate().z,shapePoint.timestamp);
    }

    /**
     * LAT and LNG are stored in the arguments even when there is no view yet, with -1.0 standing
     * in for a null value; the point panel is shown and the line and polygon panels are hidden.
     */
    public void updateLocationView(Double x, Double y, Double z, Date timestamp) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putDouble("LAT", y != null ? y : -1.0);
        arguments.putDouble("LNG", x != null ? x : -1.0);

        View view = getView();
        if (view == null) {
            return;
        }

        View polylineView = view.findViewById(R.id.polyline_toShow);
        if (polylineView.isShown()) {
            polylineView.setVisibility(View.GONE);
        }

        View polygonView = view.findViewById(R.id.polygon_toShow);
        if (polygonView.isShown()) {
            polygonView.setVisibility(View.GONE);
        }

        View pointView = view.findViewById(R.id.point_toShow);
        if (!pointView.isShown()) {
            pointView.setVisibility(View.VISIBLE);
        }

        View gpsLongitudeView = view.findViewById(R.id.add_vertex_gps_longitude);
        if (gpsLongitudeView instanceof TextView) {
            TextView gpsLongitudeTextView = (TextView) gpsLongitudeView;
            String gpsLongitudeText;
            if (x != null) {
                gpsLongitudeText = mUserInterface.formatLongitude(x);
            } else {
                // The placeholder is whatever the formatter prints for 0.0, with every 0 turned
                // into an underscore.
                gpsLongitudeText = mUserInterface.formatLongitude(0.0).replace("0", "_");
            }
            gpsLongitudeTextView.setText(gpsLongitudeText);
        }

        View gpsLatitudeView = view.findViewById(R.id.add_vertex_gps_latitude);
        if (gpsLatitudeView instanceof TextView) {
            TextView gpsLatitudeTextView = (TextView) gpsLatitudeView;
            String gpsLatitudeText;
            if (y != null) {
                gpsLatitudeText = mUserInterface.formatLatitude(y);
            } else {
                gpsLatitudeText = mUserInterface.formatLatitude(0.0).replace("0", "_");
            }
            gpsLatitudeTextView.setText(gpsLatitudeText);
        }

        Coordinate position = null;
        // A position is made only when both x and y are present; without a transform the raw value
        // is shown, and a failed transform leaves it null, so placeholders appear.
        if (x != null && y != null) {
            Coordinate rawPos = new Coordinate(x, y, z);

            if (mSpatialReferenceTransform != null && mSpatialReferenceSystem != null) {
                try {
                    position = mSpatialReferenceSystem.transformRect(rawPos, null, mSpatialReferenceTransform);
                } catch (TransformException e) {
                    reportException(e);
                }
            } else {
                position = rawPos;
            }
        }

        // Geographic targets use the longitude and latitude formatters, while projected targets
        // show their easting and northing through formatCoordinate.
        if (mIsLatLng) {
            View longitudeView = view.findViewById(R.id.add_vertex_user_east);
            if (longitudeView instanceof TextView) {
                TextView longitudeTextView = (TextView) longitudeView;
                String longitudeText;
                if (position != null) {
                    longitudeText = mUserInterface.formatLongitude(position.x);
                } else {
                    longitudeText = mUserInterface.formatLongitude(0.0).replace("0", "_");
                }
                longitudeTextView.setText(longitudeText);
            }

            View latitudeView = view.findViewById(R.id.add_vertex_user_north);
            if (latitudeView instanceof TextView) {
                TextView latitudeTextView = (TextView) latitudeView;
                String latitudeText;
                if (position != null) {
                    latitudeText = mUserInterface.formatLatitude(position.y);
                } else {
                    latitudeText = mUserInterface.formatLatitude(0.0).replace("0", "_");
                }
                latitudeTextView.setText(latitudeText);
            }
        } else {
            View longitudeView = view.findViewById(R.id.add_vertex_user_east);
            if (longitudeView instanceof TextView) {
                TextView longitudeTextView = (TextView) longitudeView;
                String longitudeText;
                if (position != null) {
                    longitudeText = mUserInterface.formatCoordinate(position.x);
                } else {
                    longitudeText = mUserInterface.formatCoordinate(0.0).replace("0", "_");
                }
                longitudeTextView.setText(longitudeText);
            }
            View latitudeView = view.findViewById(R.id.add_vertex_user_north);
            if (latitudeView instanceof TextView) {
                TextView latitudeTextView = (TextView) latitudeView;
                String latitudeText;
                if (position != null) {
                    latitudeText = mUserInterface.formatCoordinate(position.y);
                } else {
                    latitudeText = mUserInterface.formatCoordinate(0.0).replace("0", "_");
                }
                latitudeTextView.setText(latitudeText);
            }
        }

        View timeView = view.findViewById(R.id.poi_DateTime);
        if (timeView instanceof TextView) {
            TextView timeTextView = (TextView) timeView;
            // A null timestamp leaves whatever text the field already had.
            if (timestamp != null) {
                timeTextView.setText(timestamp.toString());
            }
        }
    }

    /**
     * Builds a new adapter over mediaList on each call, after pending paths have been turned into
     * entries.
     */
    public void updateResource() {
        View view = getView();
        if (view == null) {
            return;
        }
        View photoView = view.findViewById(R.id.poi_gridView);
        if (photoView instanceof GridView) {
            GridView photoGridView = (GridView) photoView;

            savePendingMedia();
            PointMediaAdapter adapter = new PointMediaAdapter(mediaList, getContext());
            photoGridView.setAdapter(adapter);
            adapter.setListener(new PointMediaAdapter.ItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    ShapeMedia shapeMedia = mediaList.get(position);
                    File file = new File(shapeMedia.getUrl().getPath());
                    // The MIME type comes from the media name, which savePendingMedia sets to the
                    // upper-cased file extension.
                    String mimeType=MediaUtils.getMimeType(shapeMedia.getName());
                    MediaUtils.openFile(getContext(), file,mimeType);

                }

                @Override
                public void onItemDelete(int position) {
                    confirmDeleteMedia(adapter, position);
                }
            });
        }
    }

    /**
     * Grid adapter over a list it shares with the caller; removeItem changes that list and
     * refreshes the grid.
     */
    public static class PointMediaAdapter extends BaseAdapter {
        public boolean showDelete = false;
        public Context context;
        public List<ShapeMedia> items;
        public ItemActionListener listener;

        public interface ItemActionListener {
            void onItemClick(int position);

            void onItemDelete(int position);
        }

        public PointMediaAdapter(List<ShapeMedia> items, Context context) {
            this.items = items;
            this.context = context;
        }

        public ShapeMedia removeItem(int index) {
            ShapeMedia removedItem = items.remove(index);
            notifyDataSetChanged();
            return removedItem;
        }

        public void setListener(ItemActionListener listener) {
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
            // Item ids are just positions, so they change after a removal.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_grad_t, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_markView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            URL photoUrl = items.get(position).getUrl();
            try {
                File imgFile = new File(photoUrl.toURI());

                if (imgFile.exists()) {
                    Glide.with(this.context).load(imgFile).into(viewHolder.image);
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setListener must be called before any row is clicked, because clicks call
                    // the listener directly.
                    listener.onItemClick(position);
                }
            });
            viewHolder.deleteMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemDelete(position);
                }
            });
            viewHolder.deleteMark.setVisibility(showDelete ? View.GONE : View.VISIBLE);
            return convertView;
        }

        /**
         * Caches the thumbnail and delete-mark views for one grid row.
         */
        public class ViewHolder {
            public ImageView image;
            public ImageView deleteMark;

            public ViewHolder() {
            }
        }
    }
}
