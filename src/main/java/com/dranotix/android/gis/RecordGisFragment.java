/*
 * Shows the details of one recorded map feature: type, a description shown as an area for
 * polygons, date, name, upload status, remark and a two-column grid of attached photos. setRecord
 * must be called before the view is created. onCreateView first runs initData, which loads media
 * through the feature's id list, and then populateViews, which reads the feature and shape type.
 * initData takes the sync record store and the ShapeMedia repository from the API context.
 * populateViews uses the store for the status line, and loadMediaItems uses the repository.
 * Tapping a photo opens its file with a MIME type chosen from the media name.
 */
package com.dranotix.android.gis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldatec.aars.gis.FeatureInfo;
import com.eldatec.aars.gis.GeometryType;
import com.eldatec.aars.gis.PhotoAdapter;
import com.eldatec.aars.gis.ShapeMedia;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.ValueFormatter;
import com.apps.lifecycle.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 图形详情
 */
public class RecordGisFragment extends BaseFragment {
    /**
     * Supplied through setRecord. When it is null, populateViews leaves every text field at its
     * layout value.
     */
    public FeatureInfo feature;
    /**
     * Never null after initData, because a missing id list becomes an empty list. An empty list
     * hides the photo card.
     */
    public List<ShapeMedia> mediaItems;
    public TextView typeNameView;
    public TextView typeValueView;
    public TextView timeView;
    public TextView forestryView;
    public TextView statusView;
    public TextView remarkView;
    public RecyclerView photoList;
    public PhotoAdapter photoAdapter;
    public Context context;
    public EntityStore<ShapeMedia> repository;
    public SyncRecordStore entitySync;
    /**
     * Only compared with POLYGON, to decide whether the description is parsed as a number and
     * formatted as an area.
     */
    public GeometryType shapeType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Data is loaded before the views are filled because populateViews hands mediaItems to the
        // photo adapter.
        View view = inflater.inflate(R.layout.fg_shape_record_detail, viewGroup, false);
        initData();
        populateViews(view);
        return view;
    }

    /**
     * Only stores values and redraws nothing, so call it before the view is created.
     */
    public void setRecord(AuthRequestInfo request, FeatureInfo feature, GeometryType shapeType) {
        this.feature = feature;
        this.shapeType = shapeType;
    }


    private void initData() {
        this.context = this.getContext();
        ApiImplContext apiImplContext = apiImplContext();
        ValueFormatter valueFormatter = apiImplContext.getApi(ValueFormatter.class);
        // Kept in fields because populateViews reads the store later and loadMediaItems reads the
        // repository.
        entitySync = BaseFragment.entitySync(apiImplContext);
        repository = BaseFragment.repository(apiImplContext, ShapeMedia.class);
        mediaItems = loadMediaItems();
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        }
    }

    private void populateViews(View view) {
        typeNameView = view.findViewById(R.id.record_type_name);
        typeValueView = view.findViewById(R.id.record_type_value);
        timeView = view.findViewById(R.id.record_time);
        forestryView = view.findViewById(R.id.record_forestry);
        statusView = view.findViewById(R.id.record_status);
        remarkView = view.findViewById(R.id.record_remark);
        photoList = view.findViewById(R.id.record_rv);
        if (feature != null) {
            // A null type name shows the literal placeholder text "未记录" instead.
            typeNameView.setText(feature.getTypeName() == null ? "未记录" : feature.getTypeName());
            String description = feature.getDescription();
            if (description != null) {
                // For polygons the description must parse as a double, or parseDouble throws
                // NumberFormatException. Under a hectare pattern, a value that rounds to 25000
                // after scaling is shown as "2.50公顷".
                description = shapeType.equals(GeometryType.POLYGON) ? SetShapePolygonFragment.getAreaFormat(apiImplContext(), Double.parseDouble(description)) : description;
            } else {
                description = "未记录";
            }
            typeValueView.setText(description);
            timeView.setText(feature.getDate());
            forestryView.setText(feature.getName());
            // A feature with a key is shown as uploaded straight away. Only keyless features are
            // checked against their sync record. A keyless feature with no sync task id leaves the
            // status view as the layout set it.
            if (feature.getKey() == null) {
                Long syncTaskId = feature.getSyncTaskId();
                if (syncTaskId != null) {
                    // Finding no record for the id also counts as uploaded.
                    SyncRecord syncRecord = this.entitySync.get(syncTaskId);
                    if (syncRecord != null) {
                        SyncState syncState = syncRecord.getStatus();
                        SyncError syncError = syncRecord.getError();
                        // A null state clears the text but keeps whatever colour the view already
                        // has.
                        if (syncState == null) {
                            statusView.setText("");
                        } else if (syncState != SyncState.SYNC || syncError != SyncError.SUCCEEDED) {
                            if (syncState == SyncState.SYNC) {
                                statusView.setText(R.string.Uploading);
                            } else if (syncState == SyncState.WAIT) {
                                statusView.setText(R.string.UploadWait);
                            } else {
                                statusView.setText(R.string.WaitUpload);
                            }
                            statusView.setTextColor(Color.RED);
                        } else {
                            statusView.setText(R.string.Uploaded);
                            statusView.setTextColor(Color.BLUE);
                        }
                    } else {
                        statusView.setText(R.string.Uploaded);
                        statusView.setTextColor(Color.BLUE);
                    }
                }
            } else {
                statusView.setText(R.string.Uploaded);
                statusView.setTextColor(Color.BLUE);
            }
            // Null and empty titles both show the not_record string.
            remarkView.setText(feature.getTitle() == null || feature.getTitle().isEmpty() ? getString(R.string.not_record) : feature.getTitle());
        }
        photoAdapter = new PhotoAdapter(context, mediaItems);
        photoList.setAdapter(photoAdapter);
        photoList.setHasFixedSize(true);
        photoList.setNestedScrollingEnabled(false);
        // Two columns; nested scrolling is off, so the grid scrolls with its parent rather than on
        // its own.
        photoList.setLayoutManager(new GridLayoutManager(context, 2));
        photoAdapter.setListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                ShapeMedia media = mediaItems.get(position);
                // The file is opened from the path part of the media URL, and the MIME type comes
                // from the media name, not from the path.
                MediaUtils.openFile(getContext(), new File(media.getUrl().getPath()), MediaUtils.getMimeType(media.getName()));
            }
        });
        // The whole photo card is hidden when there are no items, rather than showing an empty
        // grid.
        if (mediaItems == null || mediaItems.size() == 0) {
            view.findViewById(R.id.photo_card_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the feature has no media id list. Otherwise it does one lookup per id, in
     * id order, so the result is as long as the id list.
     */
    private List<ShapeMedia> loadMediaItems() {
        final List<UUID> ids = feature.getUuids();
        if (ids == null) return null;
        // hasNext and next share index, so each next call looks up one id and moves on. next
        // returns null once the ids run out, but the loop below checks hasNext first.
        Iterator<ShapeMedia> iterator = new Iterator<ShapeMedia>() {
            int index = 0;

            @Override
            public boolean hasNext() {
                return ids.size() > index;
            }

            @Override
            public ShapeMedia next() {
                ShapeMedia media = null;
                if (ids.size() > index) {
                    media = repository.findBy("syncId", ids.get(index));
                    index++;
                }
                return media;
            }
        };
        ArrayList<ShapeMedia> result = new ArrayList<>();
        while (iterator.hasNext()) {
            result.add(iterator.next());
        }
        return result;
    }
}
