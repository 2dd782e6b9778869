/*
 * Shows one daily report read-only: its text fields, author, time, co-workers, upload state and a
 * three-column grid of attachments. setRecord must supply the report before the view is created.
 * onCreateView then runs initDependencies, which gets the stores and resolves the attachments, and
 * only after that bindViews, which reads both the report and those attachments. The upload state
 * uses the same state-to-label mapping as the record list, and also colours it.
 */
package com.dranotix.android.worker;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldatec.aars.worker.MediaAdapter;
import com.eldatec.aars.worker.MediaFile;
import com.eldatec.aars.worker.WorkDailyReport;
import com.eldatec.aars.worker.WorkMediaPicker;
import com.apps.lifecycle.BaseFragment;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.LabeledSyncItem;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.UrlResolver;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.ValueFormatter;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class WorkDailyReportShowFragment extends BaseFragment {
    public Context context;
    public TextView todayReportView;
    public TextView nextDayPlanView;
    public TextView otherMsgView;
    public TextView authNameView;
    public TextView uploadTimeView;
    public TextView otherUserView;
    public TextView uploadStatusView;
    public WorkMediaPicker mediaResolver;
    public RecyclerView attachmentList;
    public List<MediaFile> attachments;
    public WorkDailyReport record;
    public SyncRecordStore entitySync;
    public EntityStore<MediaFile> attachmentRepository;

    /**
     * Looks up each media id of the report in the attachment store by its "syncId" field. An id
     * with no match adds a null entry, which bindViews skips. A null id set returns null, which
     * initDependencies turns into an empty list.
     */
    private List<MediaFile> loadAttachments() {
        Set<UUID> mediaIds = record.getMediaIds();
        if (mediaIds == null) {
            return null;
        }
        ArrayList<MediaFile> media = new ArrayList<>();
        for (UUID id : mediaIds) {
            media.add(attachmentRepository.findBy("syncId", id));
        }
        return media;
    }

    /**
     * Must run before bindViews, because bindViews loops over attachments and resolves each one
     * through mediaResolver.
     */
    private void initDependencies() {
        context = getContext();
        ApiImplContext apiImpl = apiImplContext();
        ValueFormatter valueFormatter = apiImpl.getApi(ValueFormatter.class);
        entitySync = BaseFragment.entitySync(apiImpl);
        attachmentRepository = BaseFragment.repository(apiImpl, MediaFile.class);
        mediaResolver = apiImpl.getApi(WorkMediaPicker.class);
        attachments = loadAttachments();
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
    }

    private void bindViews(View view) {
        todayReportView = view.findViewById(R.id.today_report);
        nextDayPlanView = view.findViewById(R.id.nextday_plan);
        otherMsgView = view.findViewById(R.id.otherMsg);
        authNameView = view.findViewById(R.id.authName);
        uploadTimeView = view.findViewById(R.id.upload_time);
        otherUserView = view.findViewById(R.id.otherUser);
        attachmentList = view.findViewById(R.id.record_rv);
        uploadStatusView = view.findViewById(R.id.upload_status);
        // Each missing text field is shown as a single space rather than left empty.
        if (record.getTitle() != null) {
            todayReportView.setText(record.getTitle());
        } else {
            todayReportView.setText(" ");
        }
        if (record.getDescription() != null) {
            nextDayPlanView.setText(record.getDescription());
        } else {
            nextDayPlanView.setText(" ");
        }
        if (record.address != null) {
            otherMsgView.setText(record.address);
        } else {
            otherMsgView.setText(" ");
        }
        if (record.signatory != null) {
            authNameView.setText(record.signatory);
        } else {
            authNameView.setText(" ");
        }
        Timestamp timestamp = record.timestamp;
        if (timestamp != null) {
            uploadTimeView.setText(timestamp.toString());
        } else {
            uploadTimeView.setText(" ");
        }

        // Co-worker names are looked up one id at a time. Unknown ids are skipped, and if no
        // lookup API is available the label stays empty. Each found label is followed by a space,
        // so two names give "A B ".
        SyncHelper userLookup = apiImplContext().getApi(UrlResolver.class);
        if (null != record.getUserIds() && record.getUserIds().size() > 0) {
            StringBuilder labels = new StringBuilder();
            for (UUID userId : record.getUserIds()) {
                if (null != userLookup) {
                    LabeledSyncItem user = userLookup.findByUuid(userId);
                    if (null != user) {
                        labels.append(user.getLabel()).append(" ");
                    }
                }
            }
            otherUserView.setText(labels.toString());
        } else {
            otherUserView.setText(" ");
        }

        Long syncRecordId = record.syncTaskId;
        SyncRecord entity = null;
        if (syncRecordId != null) {
            entity = entitySync.get(syncRecordId);
        }
        SyncState status = null;
        SyncError error = null;
        if (entity != null) {
            status = entity.getStatus();
        }
        if (entity != null) {
            error = entity.getError();
        }
        // Only a missing state gives an empty label here; a null error with state WAIT still shows
        // UploadWait. Uploaded is shown in blue and every other state in red.
        if (status == null) {
            uploadStatusView.setText("");
        } else if ((status == SyncState.SYNC) && (error == SyncError.SUCCEEDED)) {
            uploadStatusView.setText(R.string.Uploaded);
            uploadStatusView.setTextColor(Color.BLUE);
        } else if (status == SyncState.SYNC) {
            uploadStatusView.setText(R.string.Uploading);
            uploadStatusView.setTextColor(Color.RED);
        } else if (status == SyncState.WAIT) {
            uploadStatusView.setText(R.string.UploadWait);
            uploadStatusView.setTextColor(Color.RED);
        } else {
            uploadStatusView.setText(R.string.WaitUpload);
            uploadStatusView.setTextColor(Color.RED);
        }

        ArrayList<MediaEntity> mediaEntities = new ArrayList<>();
        for (MediaFile attachment : attachments) {
            MediaEntity mediaEntity = new MediaEntity();
            // An attachment is added to the grid only if it exists and its URL resolves. Only the
            // URL's path is used as the local path.
            if (null != attachment) {
                URL url = mediaResolver.resolveUrl(attachment);
                if (null != url) {
                    mediaEntity.setLocalPath(url.getPath());
                    String format = attachment.getFormat();
                    // The MIME type is built as mediaType, a slash, then the format. For example,
                    // mediaType "image" and format "jpg" give "image/jpg".
                    mediaEntity.setMimeType(attachment.mediaType + "/" + format);
                    mediaEntity.setMediaName(attachment.getName());
                    mediaEntity.setCreateTime(attachment.timestamp.getTime());
                    mediaEntities.add(mediaEntity);
                }
            }
        }
        MediaAdapter mediaAdapter = new MediaAdapter();
        mediaAdapter.setMediaList(mediaEntities);
        attachmentList.setAdapter(mediaAdapter);
        attachmentList.setHasFixedSize(true);
        attachmentList.setNestedScrollingEnabled(false);
        // Three columns, scrolling vertically. Nested scrolling is turned off so the grid does not
        // scroll separately from its parent layout.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        attachmentList.setLayoutManager(layoutManager);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_work_daily_report_show, container, false);
        initDependencies();
        bindViews(view);
        return view;
    }

    /**
     * Only the report is stored; the user argument is not kept.
     */
    public void setRecord(AuthRequestInfo user, WorkDailyReport record) {
        this.record = record;
    }
}
