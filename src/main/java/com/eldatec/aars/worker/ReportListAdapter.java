/*
 * Binds each WorkWorld report into a feed row. The row shows the signatory name, a formatted time,
 * an avatar with user code, the comment prefixed by highlighted mentions, a three-column grid of
 * attached media and an optional patrol-location label. Lookups go through three services that
 * injectServices fetches from the ApiImplContext. It must be called before any row binds, because
 * convert and its helpers use those fields directly. Tapping an image opens the Phoenix picker
 * over that row's whole media list.
 */
package com.eldatec.aars.worker;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.LabeledSyncItem;
import android.support.v4.content.ContextCompat;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.SyncHelper;
import com.apps.lifecycle.UrlResolver;
import com.apps.lifecycle.ValuedSyncItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranotix.android.worker.R;
import com.guoxiaoxing.phoenix.core.model.MediaEntity;
import com.guoxiaoxing.phoenix.picker.Phoenix;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class ReportListAdapter extends BaseRecyclerAdapter<WorkWorld> {
    @Override
    public void convert(BaseViewHolder baseViewHolder, WorkWorld worldReport, int position) {
        ImageView imageView = (ImageView) baseViewHolder.findView(R.id.item_msg_head_img);
        TextView nameView = (TextView) baseViewHolder.findView(R.id.item_msg_name);
        TextView userCodeView = (TextView) baseViewHolder.findView(R.id.item_msg_user_class);
        TextView timeView = (TextView) baseViewHolder.findView(R.id.item_msg_time);
        TextView commentsView = (TextView) baseViewHolder.findView(R.id.item_msg_comments);
        RecyclerView recyclerView = (RecyclerView) baseViewHolder.findView(R.id.item_msg_imgs_rec);
        TextView locationView = (TextView) baseViewHolder.findView(R.id.item_msg_location);
        RecyclerView recyclerView2 = (RecyclerView) baseViewHolder.findView(R.id.item_msg_list_reply);
        nameView.setText(worldReport.signatory);
        // The pattern gives month/day and 24-hour time with no year, in the device's default
        // locale.
        timeView.setText(new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault()).format(worldReport.timestamp));
        bindHeader(worldReport, imageView, userCodeView, commentsView, position);
        bindImages(worldReport.ensureMedium(), recyclerView);
        // The location row starts hidden. It is shown only when the
        // report uuid matches a patrol location. Recycled rows would otherwise keep an earlier
        // row's visibility.
        locationView.setVisibility(View.GONE);
        UUID uuid = worldReport.getUuid();
        if (uuid != null) {
            // The report's own uuid is looked up among patrol locations; a report with no matching
            // location keeps the row hidden.
            LabeledSyncItem patrolLocation = this.patrolLocationService.findByUuid(uuid);
            if (patrolLocation != null) {
                locationView.setVisibility(View.VISIBLE);
                String label = ((ValuedSyncItem) patrolLocation).getLabel();
                if (label != null && !label.isEmpty()) {
                    locationView.setText(label);
                }
            }
        }
    }

    /**
     * Fills the avatar, user code and comment views. A null or unknown userId clears the user code
     * and shows the default avatar.
     */
    private void bindHeader(WorkWorld worldReport, ImageView imageView, TextView userCodeView, TextView commentsView, int position) {
        // A null signature skips the lookup and takes the default-avatar branch.
        UUID uuid = worldReport.signature;
        LabeledSyncItem user = uuid == null ? null : this.mediaService.findByUuid(uuid);
        String comment = "";
        if (user != null) {
            String code = user.getCode();
            // A user without a code shows an empty user code, reusing the empty string held in
            // comment.
            if (code == null) {
                code = comment;
            }
            userCodeView.setText(code);
            URL avatarUrl = this.mediaService.resolveUrl(user);
            // The avatar is drawn circular with a white border of width 0 and cached on disk. The
            // profile placeholder image serves as placeholder, error and fallback image.
            GlideHelper.getManager(getContext()).load(avatarUrl).withTransform(new BorderedCircleTransformation(0, ContextCompat.getColor(getContext(), R.color.white))).withCacheStrategy(DiskCacheStrategy.ALL).withPlaceholderResource(R.mipmap.bg_porfile_img).withErrorResource(R.mipmap.bg_porfile_img).withFallbackResource(R.mipmap.bg_porfile_img).into(imageView);
        } else {
            userCodeView.setText("");
            // Passes a null URL with the default avatar as placeholder, error and fallback image,
            // so the recycled view gets the default picture instead of an earlier avatar.
            GlideHelper.getManager(getContext()).load((URL) null).withPlaceholderResource(R.mipmap.bg_porfile_img).withErrorResource(R.mipmap.bg_porfile_img).withFallbackResource(R.mipmap.bg_porfile_img).into(imageView);
        }
        Set<UUID> remindedIds = worldReport.ensureReminds();
        // Mentions collect here with no separator and are wrapped in one font tag in front of the
        // comment. For example, mentions x and y with comment "ok" produce <font
        // color='#33a8a7'>@x@y</font>ok.
        StringBuilder sb = new StringBuilder();
        if (remindedIds != null) {
            for (UUID remindedId : remindedIds) {
                LabeledSyncItem remindedUser = this.mediaService.findByUuid(remindedId);
                // Reminded ids that the service cannot resolve are skipped without leaving a
                // marker.
                if (remindedUser != null) {
                    sb.append("@");
                    sb.append(remindedUser.getLabel());
                }
            }
        }
        // A null comment falls back to the empty string already held in comment.
        if (worldReport.comments != null) {
            comment = worldReport.comments;
        }
        // Mentioned users are highlighted in front of the comment text
        commentsView.setText(Html.fromHtml(StringUtils4.newBuilder("<font color='#33a8a7'>").append(sb.toString()).append("</font>").append(comment).toString()));
    }

    /**
     * The three service fields stay null until injectServices is called.
     */
    public ReportListAdapter(Context context, int mLayoutResId) {
        super(context, mLayoutResId);
    }

    /**
     * Resolves each media uuid through reportStore into a MediaEntity. Ids whose file or URL does
     * not resolve are dropped silently, so the grid may show fewer images than the set holds.
     */
    private void bindImages(Set<UUID> set, RecyclerView recyclerView) {
        ArrayList arrayList = new ArrayList();
        for (UUID uuid : set) {
            MediaFile mediaFile = (MediaFile) this.reportStore.findByUuid(uuid);
            MediaEntity mediaEntity = new MediaEntity();
            if (mediaFile != null) {
                URL mediaUrl = this.reportStore.resolveUrl(mediaFile);
                if (mediaUrl != null) {
                    mediaEntity.setLocalPath(mediaUrl.getPath());
                    String subtype = mediaFile.getSubtype();
                    // The MIME type is assembled from the two parts, so mediaType "image" with
                    // subtype "jpeg" gives "image/jpeg".
                    mediaEntity.setMimeType(mediaFile.mediaType + "/" + subtype);
                    mediaEntity.setMediaName(mediaFile.getFileName());
                    // mediaFile.timestamp must be set, since getTime is called on it directly.
                    mediaEntity.setCreateTime(mediaFile.timestamp.getTime());
                    arrayList.add(mediaEntity);
                }
            }
        }
        // With no image that resolves, the grid is hidden instead of left empty.
        if (arrayList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        // Three columns laid out vertically, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3, GridLayoutManager.VERTICAL, false));
        // A new MediaAdapter and grid layout manager are created on each bind. The media list is
        // handed over after the adapter is attached.
        MediaAdapter mediaAdapter = new MediaAdapter();
        // The click ignores which image was tapped and hands the whole list to onImageClick.
        mediaAdapter.setListener((position, view) -> onImageClick(mediaAdapter, position, view));
        recyclerView.setAdapter(mediaAdapter);
        mediaAdapter.setMediaList(arrayList);
    }

    private void onImageClick(MediaAdapter mediaAdapter, int position, View view) {
        // context must be an Activity, otherwise this cast throws ClassCastException.
        Phoenix.with().pickedMediaList(mediaAdapter.getMediaList()).start((Activity) context, 3, 0);
    }

    public SyncHelper patrolLocationService;

    public UrlResolver mediaService;
    public WorkMediaPicker reportStore;

    /**
     * The patrol-location service is fetched by the name "patrolLocations"; the other two services
     * are fetched by type alone.
     */
    public void injectServices(ApiImplContext apiImplContext) {
        this.mediaService = apiImplContext.getApi(UrlResolver.class);
        this.patrolLocationService = apiImplContext.getApiByName("patrolLocations", SyncHelper.class);
        this.reportStore = apiImplContext.getApi(WorkMediaPicker.class);
    }
}
