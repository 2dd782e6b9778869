/*
 * Fills a details screen for either a patrol point or an alarm: coordinates for both, then, for a
 * point only, its time, signer, linked media, remark and upload status. setPoi or setAlarm chooses
 * the mode and must run before onActivityCreated. That method fetches the formatter, the sync
 * record store and the media repository from the API context, then calls updateView. The media
 * grid is built by looking up each linked id in the repository, and the upload label comes from
 * the point's sync fields and its sync record. Each field is found by id and written only when the
 * view found is a TextView or a GridView.
 */
package com.dranotix.android.patrol;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.rallatra.patrol.PatrolAlarm;
import com.rallatra.patrol.PhotoAdapter;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolPoi;
import com.rallatra.patrol.MediaUtils;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.LabeledEntity;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ValueFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class PoiDetailsFragment extends BaseFragment {
    public PatrolPoi poi = null;
    public PatrolAlarm alarm = null;
    /**
     * Set by setPoi or setAlarm; it picks which object supplies the coordinates.
     */
    public boolean isPoi;
    public ValueFormatter valueFormatter;
    public AuthRequestInfo authInfo;
    public SyncRecordStore syncRecordStore;
    /**
     * Media store, queried by syncId for each id linked to the point.
     */
    public EntityStore<PatrolMedia> repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poi_details, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helpers are fetched before the view check, so they are ready for any later
        // updateView call.
        ApiImplContext context = apiImplContext();
        valueFormatter = context.getApi(ValueFormatter.class);
        syncRecordStore = BaseFragment.entitySync(context);
        repository = BaseFragment.repository(context, PatrolMedia.class);
        if (getView() == null) {
            return;
        }
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public boolean stash() {
        return true;
    }

    @Override
    public boolean apply() {
        return true;
    }

    /**
     * Changes the mode but leaves alarm in its field if one was set earlier.
     */
    public void setPoi(PatrolPoi poi, AuthRequestInfo authInfo) {
        this.poi = poi;
        this.authInfo = authInfo;
        this.isPoi = true;
    }

    /**
     * Leaves poi as it was, so if a point was set earlier the fields after the coordinates still
     * show it.
     */
    public void setAlarm(PatrolAlarm alarm, AuthRequestInfo authInfo) {
        this.alarm = alarm;
        this.authInfo = authInfo;
        this.isPoi = false;
    }

    /**
     * Suppresses Android lint's CutPasteId check for this method's findViewById calls.
     */
    @SuppressLint("CutPasteId")
    public void updateView() {
        final View view = getView();
        if (view == null) {
            return;
        }

        Point p;
        if (isPoi) {
            // Only the geometry comes from the alarm. Time, user, media, remark and upload status
            // below read poi and are skipped without one.
            p = this.poi.location;
        } else {
            p = this.alarm.location;
        }
        View TextViewLongitude = view.findViewById(R.id.poidetails_Longitude);
        if (TextViewLongitude instanceof TextView) {
            TextView textView = (TextView) TextViewLongitude;
            // Longitude is the point's X and latitude is its Y; a missing location leaves both
            // fields empty.
            textView.setText(p != null ? valueFormatter.formatLongitude(p.getX()) : "");
        }

        View TextViewLatitude = view.findViewById(R.id.poidetails_Latitude);
        if (TextViewLatitude instanceof TextView) {
            TextView textView = (TextView) TextViewLatitude;
            textView.setText(p != null ? valueFormatter.formatLatitude(p.getY()) : "");
        }

        // Ends the update when no poi is set, so in alarm mode only the coordinates are filled.
        if (this.poi == null) {
            return;
        }

        View TextViewDateTime = view.findViewById(R.id.poidetails_DateTime);
        if (TextViewDateTime instanceof TextView) {
            TextView textView = (TextView) TextViewDateTime;
            textView.setText(this.poi.timestamp != null ? valueFormatter.formatDateTime(poi.timestamp) : "");
        }

        View TextViewForester = view.findViewById(R.id.poidetails_Forester);
        if (TextViewForester instanceof TextView) {
            TextView textView = (TextView) TextViewForester;
            String username = this.poi.signatory;
            if (username == null) {
                // With no signatory, the field falls back to the signed-in user's name, and then
                // to empty text.
                username = authInfo.getUsername();
                if (username == null) {
                    textView.setText("");
                } else {
                    textView.setText(username);
                }
            } else {
                textView.setText(username);
            }
        }

        View GridView = view.findViewById(R.id.poidetails_gridView);
        if (GridView instanceof GridView) {
            // The linked ids are copied so that the iterator below works on a fixed list.
            final List<UUID> ids = new ArrayList<>();
            if (poi.getLinkedIds() != null) {
                ids.addAll(poi.getLinkedIds());
            }
            // Each next call looks up one media record by id, and toList drains the iterator. The
            // grid list therefore has one entry per id, with null wherever the lookup gives null.
            List<PatrolMedia> items = toList(new Iterator<PatrolMedia>() {
                int i = 0;

                @Override
                public boolean hasNext() {
                    return ids.size() > i;
                }

                @Override
                public PatrolMedia next() {
                    if (ids.size() > i) {
                        Object find = repository.findBy("syncId", ids.get(i));
                        ++i;
                        return (PatrolMedia) find;
                    } else {
                        return null;
                    }
                }

            });
            GridView gridView = (GridView) GridView;
            PhotoAdapter adapter = new PhotoAdapter(items, getContext());
            gridView.setAdapter(adapter);
            adapter.setDeleteMode(true);
            adapter.setListener(new PhotoAdapter.OnPhotoActionListener() {
                @Override
                public void onPhotoClicked(int position) {
                    // Grid entries can be null when an id had no media record, hence this check.
                    PatrolMedia item = items.get(position);
                    if (item == null) {
                        return;
                    }
                    File file = new File(item.getUrl().getPath());
                    // The MIME type is taken from the remote path, the same field this code treats
                    // as the media type.
                    String type = MediaUtils.getMimeType(item.getRemotePath());
                    MediaUtils.openFile(getContext(), file, type);
                }

                @Override
                public void onDeleteClicked(int position) {
                }
            });

        }

        View TextViewComments = view.findViewById(R.id.poidetails_Comments);
        if (TextViewComments instanceof TextView) {
            TextView textView = (TextView) TextViewComments;
            String remark = this.poi.remark;
            if (remark != null) {
                textView.setText(remark);
            } else {
                textView.setText("");
            }
        }

        View TextViewUploadResult = view.findViewById(R.id.poidetails_uploadResult);
        if (TextViewUploadResult instanceof TextView) {
            TextView textView = (TextView) TextViewUploadResult;
            LabeledEntity entity = this.poi;
            // A non-null sync field counts as uploaded and skips the record lookup.
            if (entity.sync == null) {
                Long version = entity.syncTaskId;
                // With neither sync nor syncTaskId the method returns, and the label keeps
                // whatever text the layout gave it.
                if (version == null) {
                    return;
                }
                SyncRecord record = syncRecordStore.get(version);
                // A missing record falls through to Uploaded.
                if (record != null) {
                    SyncState state = record.getStatus();
                    SyncError resultNote = record.getError();
                    if (state == null) {
                        textView.setText("");
                        return;
                    }
                    // Only SYNC together with SUCCEEDED reaches Uploaded. SYNC with any other
                    // error shows Uploading, WAIT shows UploadWait, and any other state shows
                    // WaitUpload, all in red.
                    if (state != SyncState.SYNC || resultNote != SyncError.SUCCEEDED) {
                        textView.setText(state == SyncState.SYNC ? R.string.Uploading
                                : state == SyncState.WAIT ? R.string.UploadWait
                                : R.string.WaitUpload);
                        textView.setTextColor(Color.RED);
                        return;
                    }
                }
            }
            textView.setText(R.string.Uploaded);
            textView.setTextColor(Color.BLUE);
        }

    }

    /**
     * Collects every element the iterator yields, in order and nulls included.
     */
    private List<PatrolMedia> toList(Iterator<PatrolMedia> it) {
        List<PatrolMedia> items = new ArrayList<>();
        while (it.hasNext()) {
            items.add(it.next());
        }
        return items;
    }

}
