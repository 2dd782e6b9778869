/*
 * Shows the detail screen of one patrol record (POI, danger or alarm) and lets the user upload or
 * delete it. setRecord must be called before the view is created, because onCreateView reads the
 * record, its event type and the delete store. initServices loads the record's media by sync id,
 * and then bindViews fills the fields and picks the title and visible sections by event type.
 * bindViews also works out the upload state from the upload time and the sync record, and wires
 * the navigation, deal, upload-or-delete and photo actions. A confirmed delete removes the sync
 * record and the entity, then pops the back stack.
 */
package com.dranotix.android.patrol;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallatra.patrol.MediaUtils;
import com.rallatra.patrol.PatrolEvent;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.PatrolRecordInfo;
import com.rallatra.patrol.PhotoAdapter2;
import com.rallatra.patrol.PoiRecord;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DialogBuilder;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.Identifiable;
import com.apps.lifecycle.OptionProvider;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncError;
import com.apps.lifecycle.SyncRecord;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.SyncState;
import com.apps.lifecycle.TrackingController;
import com.apps.lifecycle.ValueFormatter;
import com.dranotix.view.AppTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.sqlite.database.SQLException;

/**
 * T is the entity type held by the store passed to setRecord; that store is used only to remove
 * the record's entity by id.
 */
public class RecordDeFragment<T extends Identifiable> extends BaseFragment {

    private TextView forestryText;
    private TextView positionXText;
    private TextView positionYText;
    private TextView timeText;
    private TextView statusText;
    private TextView remarkText;
    private TextView alarmText ;
    private TextView alarmTypeText;
    private TextView alarmLevelText;


    private RecyclerView recordList;
    private PoiRecord record;
    private EntityStore<T> deleter;
    private List<PatrolMedia> records;
    /**
     * Obtained once in initServices and consumed by the single label scan in bindViews.
     */
    private Iterator<OptionProvider.Option> alarmTypeIterator;
    /**
     * 本地是否上传,用于判断是显示删除还是上传.
     */
    private boolean pendingUpload;
    private PatrolEvent.EventType recordType;
    private LinearLayout alarmLayout;
    private LinearLayout alarmLevelLayout;
    private PhotoAdapter2 adapter;
    private EntityStore<PatrolMedia> repository;
    private SyncRecordStore entitySync;
    private AppTitleBar titleBar;
    private ImageView dealStatusIcon;
    private ImageView uploadOrDeleteIcon;

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_record_detail, container, false);
        // Reset on every view creation; the status block in bindViews clears it once the record is
        // found to be uploaded.
        pendingUpload = true;
        initServices();
        bindViews(view);
        return view;
    }

    private void initServices(){
        context = getContext();
        ApiImplContext ctx = apiImplContext();
        ValueFormatter formatter = ctx.getApi(ValueFormatter.class);

        entitySync = BaseFragment.entitySync(ctx);
        repository = BaseFragment.repository(ctx,PatrolMedia.class);
        OptionProvider option = ctx.getApi(OptionProvider.class);
        /* 巡护事件类型列表 */
        alarmTypeIterator = option.get("patrol.alarms.type", null);
        // loadRecords reads the record, so setRecord must have run first; a null result (no sync
        // ids) becomes an empty list, so the adapter and the photo click handler always get a
        // list.
        records = loadRecords();
        if(records==null)records = new ArrayList<>();
    }

    private void bindViews(View root){

        dealStatusIcon = root.findViewById(R.id.entity_deal_status);
        uploadOrDeleteIcon = root.findViewById(R.id.upload_or_delete) ;

        /* 巡护直接跳转到当前事件 */
        TrackingController locator = apiImplContext().getApi(TrackingController.class);
        // The navigation entry stays hidden unless the context provides a TrackingController.
        if(locator!=null){
            View navigatorView = root.findViewById(R.id.entity_navigator);
            navigatorView.setVisibility(View.VISIBLE);

            // The lookup matches navigatorView's own id, so the listener is attached to
            // navigatorView itself.
            navigatorView.findViewById(R.id.entity_navigator).setOnClickListener(v->{
                startNavigation(locator,v);
            });
        }
        titleBar=root.findViewById(R.id.title_bar);
        forestryText = root.findViewById(R.id.record_forestry);
        positionXText = root.findViewById(R.id.record_positionX);
        positionYText = root.findViewById(R.id.record_positionY);
        timeText = root.findViewById(R.id.record_time);
        statusText =  root.findViewById(R.id.record_status);

        remarkText = root.findViewById(R.id.record_remark);

        alarmText  = root.findViewById(R.id.record_alarm);

        alarmTypeText = root.findViewById(R.id.record_alarm_t);
        alarmLayout = root.findViewById(R.id.record_layout_alarm);
        recordList = root.findViewById(R.id.record_rv);

        alarmLevelText = root.findViewById(R.id.record_alarm_level);
        alarmLevelLayout = root.findViewById(R.id.record_layout_alarm_level);


        // The title and alarm sections are chosen by recordType; any other type keeps the layout's
        // defaults.
        if(recordType== PatrolEvent.EventType.POI){
            titleBar.setTitle((String) context.getText(R.string.PoieDetails));
            alarmLayout.setVisibility(View.GONE);
        }

        if(recordType== PatrolEvent.EventType.DANGER){
            titleBar.setTitle((String) context.getText(R.string.danger_detail));
            alarmLayout.setVisibility(View.VISIBLE);
            alarmTypeText.setText(context.getText(R.string.patrol_hidden_danger_type));
            alarmLevelLayout.setVisibility(View.VISIBLE);
            // A level of "0" shows the level_0 text, and any other value shows level_1.
            alarmLevelText.setText(record.getLevel().equals("0") ? context.getText(R.string.record_danger_level_0):context.getText(R.string.record_danger_level_1));
        }

        if(recordType== PatrolEvent.EventType.ALARM){
            titleBar.setTitle((String) context.getText(R.string.AlarmDetails));
            alarmLayout.setVisibility(View.VISIBLE);
        }
        // Scans every option and keeps the label of the last one whose value equals the danger
        // type; with no match or no options, notRecord is shown.
        if(recordType== PatrolEvent.EventType.ALARM || recordType== PatrolEvent.EventType.DANGER){
            String name = null;
            if(alarmTypeIterator!=null){
                while(alarmTypeIterator.hasNext()){
                    OptionProvider.Option yy = alarmTypeIterator.next();
                    if(StringUtils4.isEqual(yy.getValue(),record.getDangerType())){
                        name = yy.getLabel() ;
                    }
                }
            }
            alarmText.setText(name ==null? getString(R.string.notRecord):name);
        }

        // The deal icon appears only when the record converts to a PatrolRecordInfo, and that
        // instance is handed to the deal fragment.
        PatrolRecordInfo dealRecord = record.toPatrolInfo(apiImplContext());
        if(dealRecord ==null){
            dealStatusIcon.setVisibility(View.GONE);
        }else{
            dealStatusIcon.setVisibility(View.VISIBLE);
            dealStatusIcon.setOnClickListener(v->{
                openDeal(dealRecord,v);
            });
        }
        // 0.0 is treated as unrecorded: a longitude of 0.0 shows notRecord, while 116.4 shows
        // "116.4" through string concatenation.
        positionXText.setText("" + (record.getLongitude()==0.0?getString(R.string.notRecord):record.getLongitude()));
        positionYText.setText("" + (record.getLatitude()==0.0?getString(R.string.notRecord):record.getLatitude()));
        timeText.setText(record.getDate());
        forestryText.setText(record.getName());

        //未上传状态,已上传状态
        if(record.getUploadTime()==null){
            final Long rid = record.getSyncRecordId();
            if(rid == null){ //未上传

            }else{ //已有同步记录
                final SyncRecord sync = entitySync.get(rid);
                // A sync id whose sync record is gone is treated as uploaded.
                if(sync == null){
                    statusText.setText(R.string.Uploaded);
                    statusText.setTextColor(Color.BLUE);
                    pendingUpload = false;
                }else{
                    SyncState sts = sync.getStatus();
                    SyncError syErr=sync.getError();
                    if(sts==null){
                        statusText.setText("");
                    }else if(sts!=SyncState.SYNC||syErr!= SyncError.SUCCEEDED){
                        statusText.setText(sts==SyncState.SYNC?R.string.Uploading:(sts==SyncState.WAIT?R.string.UploadWait:R.string.WaitUpload));
                        statusText.setTextColor(Color.RED);
                    }else {
                        statusText.setText(R.string.Uploaded);
                        statusText.setTextColor(Color.BLUE);
                        pendingUpload = false;
                    }
                }
            }

        }else{
              statusText.setText(R.string.Uploaded);
             statusText.setTextColor(Color.BLUE);
             pendingUpload = false;
        }

        // pendingUpload is settled at this point, and both the icon and the click action below
        // follow it.
        if(pendingUpload){ //上传文件
            uploadOrDeleteIcon.setBackgroundResource(R.drawable.upload);
        }else{ //删除文件
            uploadOrDeleteIcon.setBackgroundResource(R.drawable.delete);
        }
        uploadOrDeleteIcon.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(pendingUpload) {//上传
                    showLoadingDialog(getString(R.string.sync_arranged_upload));
                    try {
                        // Calls cancel on the sync store with the record id; an SQLException is
                        // only logged when debug is enabled.
                        entitySync.cancel(record.getRecordId().longValue());
                    } catch (SQLException se) {
                        if (apiImplContext().isDebugEnabled())
                            apiImplContext().debug(se);
                    }
                    closeLoadingDialog();
                }else{//删除
                    showDeleteDialog();
                }
            }
        });

        // A null or empty remark shows the no_record text.
        remarkText.setText((record.getRemark()==null||record.getRemark().isEmpty())?context.getText(R.string.no_record):record.getRemark());

        adapter = new PhotoAdapter2(context,records);
        recordList.setAdapter(adapter);
        recordList.setHasFixedSize(true);
        recordList.setNestedScrollingEnabled(false);
        // Photos are laid out in a two-column grid.
        recordList.setLayoutManager(new GridLayoutManager(context,2));
        adapter.setListener(new PhotoAdapter2.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(int position) {
                // The position indexes records, the same list the adapter shows. The file comes
                // from the media URL's path, and the MIME type from its remote path.
                PatrolMedia media = records.get(position);
                MediaUtils.openFile(getContext(),new File(media.getUrl().getPath()),MediaUtils.getMimeType(media.getRemotePath()));
            }
        });
    }

    private void openDeal(final PatrolRecordInfo dealRecord, View b){
        RecordDealFragment dealFragment = new RecordDealFragment();
        dealFragment.setData(dealRecord);
        loadFragment(dealFragment,true);
    }

    private void startNavigation(final TrackingController locator , View b ){
        // The do-while(false) lets break skip everything when there is no record or no geometry.
        do{
            if(record==null)break;
            Point dest = record.getGeometry();
            if(dest==null)break;
            try{
                int status = locator.getStatus();
                // A status other than 0 or 1 stops the locator before it is reconfigured with the
                // record's point as the destination.
                if(status!= 0 && status!=1){
                    locator.stop();
                }
                locator.configure(0,1,"",dest,5f);
                locator.start();
                // The toast is posted only after start returns; an IllegalStateException from the
                // locator is swallowed, so no toast appears.
                apiImplContext().post(()->{dismissLoadingAndUpdate();});
            }catch(IllegalStateException se){
            }
        }while(false);
    }

    private void dismissLoadingAndUpdate(){
        Toast.makeText(context,R.string.navigator_toast ,Toast.LENGTH_SHORT).show();
    }


    /**
     * Must be called before the fragment's view is created; it stores the record, its event type
     * and the store used for deletion.
     */
    public void setRecord(AuthRequestInfo info,PoiRecord record,PatrolEvent.EventType type , EntityStore<T> deleter){
        this.record = record;
        this.recordType = type;
        this.deleter = deleter;
    }

    /**
     * Looks up each sync id through the repository's "syncId" field, in order, and adds each
     * result as returned, so the list has one entry per id.
     */
    private List<PatrolMedia> loadRecords(){
        final List<UUID> syncIds =record.getSyncIds();
        if(syncIds==null)return null;
        final Iterator<PatrolMedia> inner = new Iterator<PatrolMedia>(){
            private int index = 0;
            @Override
            public boolean hasNext() {
                return syncIds.size()>index ;
            }

            @Override
            public PatrolMedia next() {
                PatrolMedia instance = null;
                // Guards against reading past the id list; in that case next returns null without
                // advancing.
                if(syncIds.size()>index){
                    instance = repository.findBy("syncId",syncIds.get(index));
                    index ++ ;
                }
                return instance;
            }
        };
        List<PatrolMedia> list = new ArrayList<>();
        while(inner.hasNext()){
            list.add(inner.next());
        }
        return list;
    }

    /**
     * OK runs onDeleteConfirmed, and Cancel only dismisses the dialog.
     */
    private void showDeleteDialog(){
        DialogInterface.OnClickListener okListener = (dialog, which) -> onDeleteConfirmed(dialog, which);
        DialogInterface.OnClickListener cancelListener = (dialog,which)->{ dialog.dismiss();};

        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
        builder.title = getString(R.string.DeleteTips);
        builder.message = getString(R.string.SureToDelete);
        builder.positiveText = getString(android.R.string.ok);
        builder.positiveListener = okListener;
        builder.negativeText = getString(android.R.string.cancel);
        builder.negativeListener = cancelListener;
        builder.create().show();

    }

    private void onDeleteConfirmed(DialogInterface dialog,int which){
        // The sync record is deleted first by record id, then the entity by id through deleter.
        // Each step is skipped when its store or id is null, and its failure is only logged, so
        // the second step runs even if the first throws.
        if(entitySync !=null && record.getRecordId()!=null) {
            try {
                entitySync.delete(record.getRecordId().longValue());
            } catch (Exception sqe) {
                sqe.printStackTrace();
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(sqe);
                }
            }
        }
        if(deleter!=null && record.getId()!=null){
            try{
                deleter.removeById(record.getId().longValue());
            }catch(Exception e){
                if (apiImplContext().isDebugEnabled()) {
                    apiImplContext().debug(e);
                }
            }
        }
        dialog.dismiss();
        showLoadingDialog(getString(R.string.deleting));

        closeLoadingDialog();

        // Returns to the previous screen once the record is gone.
        assert (getFragmentManager()!=null);
        getFragmentManager().popBackStack();

    }
}
