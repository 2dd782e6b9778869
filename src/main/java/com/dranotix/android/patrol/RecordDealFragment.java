/*
 * Shows the handling details attached to a patrol record; setData must be called before the view
 * is created. onCreateView takes the media cache and the person sync service from the API context.
 * bindViews then fills each field and hides its row when the value is null, resolves the names of
 * related people through the person service, and fills a photo grid as the media cache delivers
 * attachments. Asynchronous results are posted to the root view so widget updates run on the UI
 * thread, and onDestroy unregisters both listeners.
 */
package com.dranotix.android.patrol;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallatra.patrol.BaseHumanSync;
import com.rallatra.patrol.BaseHumans;
import com.rallatra.patrol.MediaCache;
import com.rallatra.patrol.PhotoAdapter2;
import com.rallatra.patrol.PatrolRecordInfo;
import com.rallatra.patrol.PatrolMedia;
import com.rallatra.patrol.MediaUtils;
import com.apps.lifecycle.ApiImplContext;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class RecordDealFragment extends BaseFragment {

    private PatrolRecordInfo record;
    private MediaCache attachmentManager;
    /**
     * Kept so it can be removed before a new registration and in onDestroy.
     */
    private MediaCache.MediaCallback attachmentListener;
    private BaseHumanSync relateService;
    /**
     * Kept for the same reason as attachmentListener, and reused for every related person id.
     */
    private BaseHumanSync.ResultCallback relateListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_record_deal, container, false);
        ApiImplContext ctx = apiImplContext();
        this.attachmentManager = ctx.getApi(MediaCache.class);
        this.relateService = ctx.getApi(BaseHumanSync.class);

        bindViews(view);
        return view;
    }

    private void bindViews(final View root){

        // Each do-while(false) block fills one field; the instanceof check also skips a missing
        // view, because null is never an instance.
        do{
            View stampView = root.findViewById(R.id.deal_create_timestamp);
            if(stampView instanceof TextView){
                // Shown with Timestamp.toString, in the JDBC form yyyy-mm-dd hh:mm:ss.fffffffff.
                Timestamp stamp = record.getTimestamp();
                if(stamp!=null) {
                    stampView.setVisibility(View.VISIBLE);
                    ((TextView) stampView).setText(stamp.toString());
                }else{
                    stampView.setVisibility(View.GONE);
                }
            }
        }while(false);

        do{
            /* 填写人 */
            View nameView = root.findViewById(R.id.deal_create_human_name);
            if (nameView instanceof TextView) {
                String name = record.getUsername();
                if (name != null) {
                    nameView.setVisibility(View.VISIBLE);
                    ((TextView) nameView).setText(name);
                } else {
                    nameView.setVisibility(View.GONE);
                }
            }
        }while(false);


        do{
            /* 巡护对象 */
            View humanView = root.findViewById(R.id.deal_record_patrol_human);
            if(humanView instanceof TextView){
                String human = record.getPatrol();
                // From here on, the surrounding *_linear row is shown or hidden rather than the
                // text view itself.
                if(human!=null){
                    root.findViewById(R.id.deal_record_patrol_human_linear).setVisibility(View.VISIBLE);
                    ((TextView)humanView).setText(human);
                }else{
                    root.findViewById(R.id.deal_record_patrol_human_linear).setVisibility(View.GONE);
                }
            }
        }while(false);

        do{
            /* 巡护类型 */
            View typeView = root.findViewById(R.id.deal_record_patrol_type);
            if(typeView instanceof TextView){
                String type = record.getType();
                if(type!=null){
                    root.findViewById(R.id.deal_record_patrol_type_linear).setVisibility(View.VISIBLE);
                    ((TextView)typeView).setText(type);
                }else{
                    root.findViewById(R.id.deal_record_patrol_type_linear).setVisibility(View.GONE);
                }
            }
        }while(false);

        do{
            /* 巡护结果 */
            View resultView = root.findViewById(R.id.deal_record_patrol_result);
            if(resultView instanceof TextView){
                String result = record.getResult();
                if(result!=null){
                    root.findViewById(R.id.deal_record_patrol_result_linear).setVisibility(View.VISIBLE);
                    ((TextView)resultView).setText(result);
                }else{
                    root.findViewById(R.id.deal_record_patrol_result_linear).setVisibility(View.GONE);
                }
            }
        }while(false);

        do{
            /* 巡护状况 */
            View statusView = root.findViewById(R.id.deal_record_patrol_status);
            if(statusView instanceof TextView){
                String status = record.getStatus();
                if(status!=null){
                    root.findViewById(R.id.deal_record_patrol_status_linear).setVisibility(View.VISIBLE);
                    ((TextView)statusView).setText(status);
                }else{
                    root.findViewById(R.id.deal_record_patrol_status_linear).setVisibility(View.GONE);
                }
            }
        }while(false);
        do{
            /* 巡护备注 */
            View commentsView = root.findViewById(R.id.deal_record_patrol_comments);
            if(commentsView instanceof TextView){
                // The remarks row is filled from the record's location text.
                String comments = record.getLocationText();
                if(comments!=null){
                    root.findViewById(R.id.deal_record_patrol_comments_linear).setVisibility(View.VISIBLE);
                    ((TextView)commentsView).setText(comments);
                }else{
                    root.findViewById(R.id.deal_record_patrol_comments_linear).setVisibility(View.GONE);
                }
            }
        }while(false);

        do{
            View relateView = root.findViewById(R.id.deal_record_patrol_relate);
            if(relateView instanceof TextView){
                ///巡护事件关联对象
                TextView relateTextView = ((TextView) relateView);
                Set<UUID> human = this.record.getHumanIds();
                // A null set hides the row; an empty set shows the row with blank text.
                if(human!=null ){
                    root.findViewById(R.id.deal_record_patrol_relate_linear).setVisibility(View.VISIBLE);
                    if(relateService!=null){
                        Set<String> names =new HashSet<>();
                        // Any earlier listener is unregistered, so only one stays registered with
                        // the service.
                        if(relateListener!=null){
                            relateService.removeCallback(relateListener);
                            relateListener = null;
                        }
                        for(UUID id:human){
                            // One listener is built on the first id and shared by all ids. It adds
                            // each delivered label to the shared names set and reposts the whole
                            // joined text.
                            if(relateListener==null){
                                /* 人员尚未加载 */
                                relateListener = (loaded)->{
                                    names.add(loaded.label);
                                    root.post(()->{
                                        Iterator<String> inner = names.iterator();
                                        StringBuilder buffer = new StringBuilder();
                                        while(inner.hasNext()){
                                            String p = inner.next();
                                            buffer.append(p).append(' ');
                                        }
                                        relateTextView.setText(buffer.toString());
                                    });
                                };
                            }
                            // A non-null result is added at once; labels delivered later arrive
                            // through the listener.
                            BaseHumans hum = relateService.getOrRequestHuman(id,relateListener);

                            if(hum!=null){
                                names.add(hum.label);
                            }
                        }
                        // names is a HashSet, so duplicate labels appear once and in no fixed
                        // order, each followed by a space: {"A","B"} may give "A B ".
                        Iterator<String> inner = names.iterator();
                        StringBuilder buffer = new StringBuilder();
                        while(inner.hasNext()){
                            String p = inner.next();
                            buffer.append(p).append(' ');
                        }
                        relateTextView.setText(buffer.toString());
                    }

                }else{
                    root.findViewById(R.id.deal_record_patrol_relate_linear).setVisibility(View.GONE);
                }
            }
        }while(false);

        do{
            // Starts empty and is filled only by the attachment callback, so the grid grows as
            // media arrive.
            List<PatrolMedia> local = new ArrayList<>();
            View photosView = root.findViewById(R.id.deal_record_rv);
            if(photosView instanceof RecyclerView ){
                PhotoAdapter2 adapter = new PhotoAdapter2(getContext(),local);
                RecyclerView rv = (RecyclerView)photosView;
                rv.setAdapter(adapter);
                rv.setHasFixedSize(true);
                rv.setNestedScrollingEnabled(false);
                rv.setLayoutManager(new GridLayoutManager(getContext(),2));
                ////// 增加照片附件
                adapter.setListener((int position)->{ openMedia(local,position);});

                // The previous callback is removed before a new one is registered, so earlier
                // fetches stop feeding this list.
                if(attachmentListener!=null){
                    attachmentManager.removeCallback(attachmentListener);
                }
                attachmentListener = (media,remoteUrl)->{
                   // The add and the refresh run together on the UI thread, so the adapter never
                   // sees the list change without a notify.
                   root.post(()->{ local.add(media); adapter.notifyDataSetChanged();});
                };
                attachmentManager.fetch(this.record,attachmentListener);
            }
        }while(false);
    }

    private void openMedia(List<PatrolMedia> media ,int position ){
        // The position indexes the same list the adapter displays; the file path and MIME type are
        // derived as in the detail screen.
        PatrolMedia md = media.get(position);
        MediaUtils.openFile(getContext(),new File(md.getUrl().getPath()),MediaUtils.getMimeType(md.getRemotePath()));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null checks cover the case where bindViews never set a listener, for example when a view
        // was missing or had no related ids.
        if(attachmentManager!=null && attachmentListener !=null){
            attachmentManager.removeCallback(attachmentListener);
        }
        if(relateService!=null && relateListener !=null){
            relateService.removeCallback(relateListener);
        }
    }

    public void setData(PatrolRecordInfo record) {
        this.record=record;
    }
}
