/*
 * Shows today's patrol distance and the server's travel record for the day in a dialog. A click
 * sums today's locally stored, enabled and valid location offsets whose sync field is null, posts
 * a dialog with that sum, and then fetches the day's travel sum from the server in the background.
 * When the server answers with an id, a patrolTravels sync row is queued. If a local record with
 * that syncId exists, it replaces the dialog along with a fresh sum. viewVisible, kept by the show
 * and hide callbacks, stops dialogs appearing while the view is hidden, and only one dialog is
 * kept open at a time.
 */
package com.apps.lifecycle;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rallatra.patrol.PatrolLocation;
import com.rallatra.patrol.PatrolTravelRecord;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.dranotix.android.patrol.R;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@ButtonInfo(name = "MapViewButton", api = InfoWindow.class)
public class PatrolTravelButton extends AbstractClickableItem {
    public ObjectMapper jsonMapper;
    /**
     * The dialog currently shown; it is dismissed before a new one is built, so a later result
     * replaces it.
     */
    public DialogBuilder updateDialog;
    public AuthManager userSession;
    /**
     * The session's redirect uri, filled on the first getRegionUri call and reused afterwards.
     */
    public Uri regionUri;
    // 本地记录
    public SyncRecordStore db;
    // 显示存在标识
    public boolean viewVisible = false;

    @Override
    public String getName() {
        return "MapViewButton";
    }

    @Override
    public Bitmap getBitmap() {
        return decodeResource(R.drawable.map_my_patrol);
    }

    @Override
    public String getLabel() {
        return getString(R.string.map_my_patrol);
    }

    @Override
    public String getToolTip() {
        return getString(R.string.map_my_patrol_tips);
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    /**
     * Sums the offsets of points that are both enabled and valid. Null entries and null offsets
     * are skipped. An empty iterator gives 0.
     */
    private float sumDistance(Iterator<PatrolLocation> array) {
        float result = 0;
        while (array.hasNext()) {
            PatrolLocation location = array.next();
            if (location == null || location.getOffset() == null) continue;
            // For example, offsets 5.5 (enabled and valid), 3.0 (enabled but not valid) and 2.0
            // (enabled null) give 5.5.
            if (Boolean.TRUE.equals(location.enabled) && Boolean.TRUE.equals(location.isValid())) result += location.getOffset();
        }

        return result;
    }

    @Override
    public void onViewHide(final MapContainer holder, final View view) {
        onViewHide(holder.getFragment(), view);
        // Cleared after delegating, so dialogs from background fetches that finish later are not
        // shown.
        viewVisible = false;
    }

    @Override
    public void onViewShow(MapContainer holder, View view) {
        onViewShow(holder.getFragment(), view);
        viewVisible = true;
    }

    private void showUpdateDialog(final Activity activity, final PatrolTravelRecord travel, final float sum) {
        // While the view is hidden the dialog is skipped entirely and is not shown later.
        if (!viewVisible) return;

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);

        builder.title = getString(R.string.PatrolRecords);
        // A null travel shows the click_update prompt. The sum is cast to long, so 1234.9 shows as
        // 1234 meters.
        builder.message = (travel == null ? getString(R.string.click_update) : travel.toString()) + "\n" + activity.getString(R.string.travels_phone) + ((long) sum) + getString(R.string.Meters) + "\n" + activity.getString(R.string.patrol_travels_notifice);
        builder.positiveText = getString(R.string.Sure);
        builder.positiveListener = (dialog, which) -> dialog.dismiss();
        builder.negativeText = getString(R.string.patrol_travel_update);
        // The negative button runs another server fetch in the background.
        builder.negativeListener = (dialog, which) -> onUpdateClick(activity, dialog, which);
        updateDialog = builder.create();
        updateDialog.show();
    }

    // 今日统计
    private float sumTodayDistance(long nowTime) {
        Timestamp now = new Timestamp(nowTime);
        // Local midnight of the same day, built with the deprecated field constructor; the query
        // covers midnight through now, both ends included.
        Timestamp today = new Timestamp(now.getYear(), now.getMonth(), now.getDate(), 0, 0, 0, 0);
        EntityStore<PatrolLocation> store = mApiImplContext.getApi(StoreProvider.class).getStore(getRegionUri(), PatrolLocation.class);
        Query query = mApiImplContext.getService(Query.class);
        // Only this user's points whose sync field is null are counted.
        query.and("signature", Query.Condition.Operator.EQ, getUserSession().getRequest().getUserId()).and("timestamp", Query.Condition.Operator.GTE, today).and("timestamp", Query.Condition.Operator.LTE, now).and("sync", Query.Condition.Operator.ISNULL, null);
        Iterator<PatrolLocation> iterator = store.get(query);
        return sumDistance(iterator);
    }

    // 今日轨迹总里程统计
    private String buildSumUrl(final String date, final UUID signature) {
        AuthRequestInfo request = getUserSession().getRequest();
        // Starts from the session request url with its query removed, then appends api,
        // patrolTravels, sum, the date and the user id as path segments.
        Uri.Builder builder = Uri.parse(request.url()).buildUpon();
        builder.clearQuery();
        builder.appendPath("api");
        builder.appendPath("patrolTravels");
        builder.appendPath("sum");
        builder.appendPath(date);
        builder.appendPath(signature.toString());

        return builder.build().toString();
    }

    private void showTodayDialog(final Activity activity, final float sum) {
        showUpdateDialog(activity, null, sum);
    }

    private void onUpdateClick(final Activity activity, final DialogInterface dialog, final int which) {
        // The old dialog is dismissed before the fetch can post a new one.
        dialog.dismiss();
        mApiImplContext.execute(() -> requestTravelRecord(activity));
    }

    private SyncRecordStore getDb() {
        // Created on first use from the session's redirect uri and reused afterwards.
        if (db == null) {
            RecordStoreFactory factory = mApiImplContext.getApi(RecordStoreFactory.class);
            db = factory.getRecordStore(getUserSession().getRedirectUri());
        }

        return db;
    }

    private void requestTravelRecord(final Activity activity) {
        fetchTravelRecord(activity);
    }

    private void showTravelDialog(final Activity activity, final PatrolTravelRecord travel, final float sum) {
        showUpdateDialog(activity, travel, sum);
    }

    private AuthManager getUserSession() {
        if (userSession == null) {
            userSession = mApiImplContext.getApi(AuthManager.class);
        }
        return userSession;
    }

    private void requestTravelUpdate(final Activity activity) {
        fetchTravelRecord(activity);
    }

    private Uri getRegionUri() {
        if (regionUri == null) {
            regionUri = getUserSession().getRedirectUri();
        }

        return regionUri;
    }

    private ObjectMapper getJsonMapper() {
        if (jsonMapper == null) {
            jsonMapper = new ObjectMapper();
            // Dates are written as UTC ISO-8601 with milliseconds. Empty values are left out, and
            // unknown or ignored properties are tolerated when reading.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            jsonMapper.setDateFormat(formatter);
            jsonMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
            jsonMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            jsonMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
            jsonMapper.registerModule(new ObjectMapperModule());
        }

        return jsonMapper;
    }

    private void fetchTravelRecord(final Activity activity) {
        Date today = new Date(System.currentTimeMillis());
        // java.sql.Date prints as yyyy-mm-dd in the local time zone, which becomes the date path
        // segment.
        String todayPath = today.toString();
        AuthRequestInfo request = getUserSession().getRequest();
        UUID signature = request.getUserId();
        String url = buildSumUrl(todayPath, signature);
        HttpClient httpClient = getUserSession().getConfig();

        String syncId = null;
        // Without an http client the request is skipped and syncId stays null, but the local
        // lookup below still runs.
        if (httpClient != null) {
            try {
                HttpClient.HttpResponse response = httpClient.get(url);
                // Only a 200 reply with a non-null id queues a sync row. Exceptions from the
                // request, the JSON parsing or UUID.fromString are caught below and logged only
                // when debugging.
                if (response.getStatusCode() == 200) {
                    JsonNode node = getJsonMapper().readTree(response.getBody());
                    if (node.hasNonNull("id")) {
                        syncId = node.get("id").asText();
                        if (syncId != null) {
                            SyncRecordStore store = getDb();
                            if (store != null) {
                                // 标记同步数据
                                store.insert(getString(R.string.patrol_travel_record), null, null, "patrolTravels", UUID.fromString(syncId));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (mApiImplContext.isDebugEnabled())
                    mApiImplContext.debug(e);
            }
        }

        PatrolTravelRecord travel;
        StoreProvider provider = mApiImplContext.getApi(StoreProvider.class);
        // Looks up the local record by the id the server returned and takes the first match.
        travel = provider.getStore(getRegionUri(), PatrolTravelRecord.class).get(mApiImplContext.getService(Query.class).and("syncId", Query.Condition.Operator.EQ, syncId)).next();

        // With no local record the method stops, so the dialog posted by onViewClick stays as it
        // was.
        if (travel == null) return;

        final long nowTime = System.currentTimeMillis();
        float sum = sumTodayDistance(nowTime);
        mApiImplContext.post(() -> showTravelDialog(activity, travel, sum));
    }

    @Override
    public void onViewClick(final Fragment fragment, final View view) {
        final Activity activity = fragment.getActivity();
        final long nowTime = System.currentTimeMillis();
        // Sums on the calling thread and shows the local figure at once; the server record is
        // fetched afterwards in the background.
        final float sum = sumTodayDistance(nowTime);
        mApiImplContext.post(() -> showTodayDialog(activity, sum));
        mApiImplContext.execute(() -> requestTravelUpdate(activity));
    }
}
