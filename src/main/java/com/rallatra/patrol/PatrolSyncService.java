/*
 * Offline data sync for patrol regions and map layers, driven by onLogin. Login first schedules
 * applyAjaxResult on the app executor. That method waits for the auth manager's HTTP client,
 * caches the remote workspace's layer list in the request config, and asks a MapLayerProvider
 * overlay, if one is present, to load WMS sublayers. In the calling thread, login then resolves
 * the local PatrolRanger for the logged-in user id, takes its member ids, looks each one up as a
 * PatrolRegion and starts one WmsFetchTask per region found. Each task queries a WMS
 * GetFeatureInfo endpoint over the region's bounding box and stores the parsed feature as a
 * PatrolRegionWmss. Whenever a ranger, its member ids or a region is missing locally, a sync
 * request is queued in the SyncRecordStore instead.
 */
package com.rallatra.patrol;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.AuthServiceImpl;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.SettingsStore;
import com.apps.lifecycle.ServiceHook;
import com.apps.lifecycle.ObjectMapperModule;
import org.locationtech.jts.geom.Coordinate;
import com.apps.lifecycle.StringUtils4;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.dranotix.android.patrol.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.SQLException;

/**
 * 离线数据同步支持
 *
 */
@MenuButtonInfo(api = ServiceHook.class)
public class PatrolSyncService extends AuthServiceImpl
 {

    /**
     * AsyncTask that runs the per-region WMS lookup off the main thread. Only params[0] is used,
     * and the result is always null because parseFeature persists the region rather than returning
     * it here.
     */
    @SuppressLint("StaticFieldLeak")
    public class WmsFetchTask extends AsyncTask<PatrolRegion, String, String> {
        @Override
        public String doInBackground(PatrolRegion... params) {
            String watermarkWmsLayer = getAppContext(PatrolSyncService.this)
                    .getApi(SettingsStore.class)
                    .get("gis.wms.water.mark");
            // Computes the region's bounding box from its boundary coordinates, seeded with the
            // first coordinate, so the boundary needs at least one point. x is longitude and y is
            // latitude.
            double minLat,minLon,maxLat,maxLon;
            Coordinate[] boundary = params[0].geometry.getBoundary().getCoordinates();
            minLon = boundary[0].x;
            minLat = boundary[0].y;
            maxLon = boundary[0].x;
            maxLat = boundary[0].y;
            for(Coordinate c : boundary){
                if(c.x > maxLon) maxLon = c.x;
                if(c.x < minLon) minLon = c.x;
                if(c.y > maxLat) maxLat = c.y;
                if(c.y < minLat) minLat = c.y;
            }

            // The request is made only when the gis.wms.water.mark setting names a layer. Every
            // exception in the request or parsing is swallowed, so a failed region leaves nothing
            // stored and reports nothing.
            if(watermarkWmsLayer != null){
                try{
                    HttpClient get = getBaseContext(PatrolSyncService.this).getApi(HttpClient.class);
                    String wmsGetFeatureInfoUrl = buildFeatureInfoUrl(getSyncContext(PatrolSyncService.this),watermarkWmsLayer,minLat,minLon,maxLat,maxLon);
                    if(wmsGetFeatureInfoUrl != null){
                        String featureInfo = get.get(wmsGetFeatureInfoUrl).getBody();
                        parseFeature(getTaskContext(PatrolSyncService.this), featureInfo);
                    }
                } catch (Exception ignored){}
            }

            return null;
        }
    }

    /**
     * Parses a GetFeatureInfo JSON response and inserts it as a PatrolRegionWmss, returning the
     * stored object or null. It needs an AuthManager with a redirect URI and request config, a
     * top-level bbox array and a non-empty features array, and it reads only the last feature. An
     * empty features array makes getJSONObject(-1) throw; like other JSON and I/O errors, this is
     * printed and yields null.
     */
    public static PatrolRegionWmss parseFeature(ApiImplContext apiImplContext, String featureInfo){
        if(featureInfo == null) return null;
        try {
            AuthManager authManager = apiImplContext.getApi(AuthManager.class);
            if (authManager == null) return null;
            Uri uri = authManager.getRedirectUri();
            if (uri == null) return null;
            AuthRequestInfo config = authManager.getRequest();
            if (config == null) return null;

            PatrolRegionWmss patrolRegion = new PatrolRegionWmss();
            patrolRegion.readFields(apiImplContext,config);
            //基础数据
            patrolRegion.setRegionCode(featureInfo);
            // The region code was already set to the entire raw response; the bbox values are
            // copied as strings in their JSON order.
            JSONObject jsonObject = new JSONObject(featureInfo);
            JSONArray bbox = jsonObject.getJSONArray("bbox");
            String[] pointArr = new String[bbox.length()];
            for(int i = 0; i < bbox.length(); i++){
                pointArr[i] = bbox.getString(i);
            }
            patrolRegion.setPoints(pointArr);

            JSONArray featuresJsonArr = jsonObject.getJSONArray("features");

            JSONObject featureJsonObj = featuresJsonArr.getJSONObject(featuresJsonArr.length() - 1);
            /**
             * 获取description
             */
            JSONObject features_properties = featureJsonObj.getJSONObject("properties");
            patrolRegion.setDescription(features_properties.toString());

            /**
             * 获取区域名称
             */
            patrolRegion.setName(featureJsonObj.getString("id"));
            /**
             * 获取多边形几何信息
             */
            JSONObject geometryJsonObj = featureJsonObj.getJSONObject("geometry");
            // Converts the GeoJSON geometry by round-tripping it. The listener consumes the
            // geometry text and is serialized with the shared mapper settings, then the JSON is
            // read back as a StoreHolder whose store becomes the region geometry.
            PatrolMessageListener geometry_handler = new PatrolMessageListener();
            geometry_handler.onMessage(geometryJsonObj.toString());
            ObjectMapper mapper = createObjectMapper();
            String geometry_str = mapper.writeValueAsString(geometry_handler);
            StoreHolder geometry_holder = mapper.readValue(geometry_str, StoreHolder.class);
            patrolRegion.geometry = geometry_holder.getStore();

            // insert returns the new id, which is written back onto the object before it is
            // returned.
            patrolRegion.id = apiImplContext.getApi(StoreProvider.class).getStore(uri, PatrolRegionWmss.class).insert(patrolRegion);
            return patrolRegion;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a WMS 1.3.0 GetFeatureInfo URL that asks for JSON over the given box. Returns null
     * when MapLayerProvider cannot derive a base WMS URL from the request config.
     */
    public static String buildFeatureInfoUrl(ApiImplContext apiContext, String wmsLayer, double minLat, double minLon, double maxLat, double maxLon){
        // US symbols force a dot as decimal separator, and the pattern gives exactly ten fraction
        // digits with no leading zero. For example, 30.5 formats as 30.5000000000 and 0.25 as
        // .2500000000.
        DecimalFormat decimalFormat = new DecimalFormat("#.0000000000", DecimalFormatSymbols.getInstance(Locale.US));
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        AuthRequestInfo config = authManager.getRequest();
        String webUrl = MapLayerProvider.buildWmsUrl(config);
        if (webUrl == null) {
            return null;
        }

        Uri.Builder builder = Uri.parse(webUrl).buildUpon();
        // BBOX is written latitude first because WMS 1.3.0 with EPSG:4326 uses latitude/longitude
        // axis order. LAYERS and QUERY_LAYERS both name the single given layer.
        Uri.Builder uri = builder.appendPath("wms")
                .appendQueryParameter("SERVICE", "WMS")
                .appendQueryParameter("VERSION", "1.3.0")
                .appendQueryParameter("REQUEST", "GetFeatureInfo")
                .appendQueryParameter("FORMAT", "image/png")
                .appendQueryParameter("TRANSPARENT", "true")
                .appendQueryParameter("INFO_FORMAT", "application/json")// 指定返回的JSON
                .appendQueryParameter("I", "186")
                .appendQueryParameter("J", "5")
                .appendQueryParameter("WIDTH", "256")
                .appendQueryParameter("HEIGHT", "256")
                .appendQueryParameter("CRS", "EPSG:4326")
                .appendQueryParameter("STYLES", "")
                .appendQueryParameter("QUERY_LAYERS", wmsLayer)// 查询地图层
                .appendQueryParameter("LAYERS", wmsLayer)// 查询地图层
                .appendQueryParameter("BBOX", decimalFormat.format(minLat) +
                        "," + decimalFormat.format(minLon) +
                        "," + decimalFormat.format(maxLat) +
                        "," + decimalFormat.format(maxLon));
        Uri build = uri.build();
        String result = build.toString();
        // Logs the final URL at error level under the WMS_URL_DEMO tag.
        Log.e("WMS_URL_DEMO","WMS_URL_DEMO > " + result);
        return result;
    }

    /**
     * Synchronous counterpart of applyAjaxResult. It does nothing when there is no AuthManager or
     * its HTTP client is not ready yet, and it lets an IOException from the layer fetch reach the
     * caller.
     */
    public static void refreshBaseMapLayers(ApiImplContext apiImplContext) throws IOException {
        AuthManager authManager = apiImplContext.getApi(AuthManager.class);
        if (authManager == null) {
            return;
        }
        HttpClient client = authManager.getConfig();
        if (client == null) {
            return;
        }
        AuthRequestInfo config = authManager.getRequest();
        loadBaseMapLayers(client, config, createObjectMapper());
        OverlayGroup2 overlayGroup = apiImplContext.getApi(OverlayGroup2.class);
        if (overlayGroup instanceof MapLayerProvider) {
            ((MapLayerProvider) overlayGroup).loadWmsSublayers(config);
        }
    }

    /**
     * Runs on the caller's thread and is synchronized on this service. Only the base-layer refresh
     * goes to the executor, so region lookups and task launches can happen before the layers are
     * loaded.
     */
    @Override
    public synchronized void onLogin(String username, String authToken) {
        getAppContext(this).execute(() -> {
            PatrolSyncService.this.applyAjaxResult();
        });
        // A null result has already queued a sync request; an empty set simply skips the loop.
        Collection<UUID> memberIds = loadRangerIds();

        if(memberIds != null && !memberIds.isEmpty()){
            /**
             * 同步地图数据
             */
            Iterator<UUID> iterator = memberIds.iterator();
            while(iterator.hasNext()){
                UUID next = iterator.next();
                // Regions not yet in the local store return null and are skipped here after
                // queuing their own sync request.
                PatrolRegion patrolRegion = findSyncRecord(next);
                if(patrolRegion != null){
                    new WmsFetchTask().execute(patrolRegion);
                }
            }
        }
    }

    /**
     * Does not block. Returns null at once when there is no AuthManager or redirect URI, otherwise
     * the record store for that URI; the notify methods do nothing when it is null.
     */
    public SyncRecordStore waitUntilAuthenticated() {
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        if (authManager == null) {
            return null;
        }
        Uri uri = authManager.getRedirectUri();
        if (uri == null) {
            return null;
        }

        return apiContext.getApi(RecordStoreFactory.class).getRecordStore(uri);
    }

    /**
     * When the ranger has no member ids loaded, queues a sync of its regions relation and returns
     * null. A non-null set is returned as is, even if empty.
     */
    public Collection<UUID> getRangerIds(PatrolRanger syncEntity) {
        if (syncEntity != null) {
            Set<UUID> memberIds = syncEntity.getMemberIds();
            if (memberIds == null) {
                notifyRegionRangers(syncEntity);
            }
            return memberIds;
        }
        return null;
    }

    /**
     * Queues a sync request for the patrolRangers table keyed by the given id; getRegion calls it
     * when no local ranger matches. SQL errors are dropped and logged only in debug mode.
     */
    public void notifyRangerRemoved(UUID syncRecord) {
        SyncRecordStore store = waitUntilAuthenticated();
        if (store == null) {
            return;
        }
        try {
            String syncTag = apiContext.getString(R.string.sync_tag_patrol_ranger);
            store.insert(syncTag,
                    null, null, "patrolRangers", syncRecord);
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(ex);
            }
        }
    }

    /**
     * Looks up the local ranger whose syncId equals the request config's user id. Returns null if
     * any auth piece is missing or no row matches.
     */
    public PatrolRanger getRegion() {
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        if (authManager == null) {
            return null;
        }
        Uri uri = authManager.getRedirectUri();
        if (uri == null) {
            return null;
        }
        AuthRequestInfo config = authManager.getRequest();
        if (config == null) {
            return null;
        }
        StoreProvider dataProvider = apiContext.getApi(StoreProvider.class);
        PatrolRanger ranger = (PatrolRanger) dataProvider.getStore(uri, PatrolRanger.class).findBy("syncId", config.getUserId());
        if (ranger == null) {
            notifyRangerRemoved(config.getUserId());
        }
        return ranger;
    }

    /**
     * Like notifyRangerRemoved, but for one ranger's regions relation: it passes the regions field
     * and the patrolRegions table along with the ranger id.
     */
    private void notifyRegionRangers(PatrolRanger syncRecord) {
        SyncRecordStore store = waitUntilAuthenticated();
        if (store == null) {
            return;
        }
        try {
            String syncTag = apiContext.getString(R.string.sync_tag_patrol_ranger);
            store.insert(syncTag,
                    null, null, "patrolRangers", syncRecord.id, "regions", "patrolRegions");
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(ex);
            }
        }
    }

    /**
     * Static accessor that lets the inner task and static helpers reach apiContext;
     * getSyncContext, getTaskContext and getBaseContext return the same field.
     */
    private static ApiImplContext getAppContext(PatrolSyncService service) {
        return service.apiContext;
    }

    /**
     * Returns the local PatrolRegion with the given syncId. A missing row queues a region sync
     * request, while a missing AuthManager or redirect URI returns null without queuing.
     */
    private PatrolRegion findSyncRecord(UUID syncId) {
        StoreProvider dataProvider = apiContext.getApi(StoreProvider.class);
        AuthManager authManager = apiContext.getApi(AuthManager.class);
        if(authManager != null){
            Uri uri = authManager.getRedirectUri();
            if (uri == null) {
                return null;
            }

            PatrolRegion region = (PatrolRegion) dataProvider.getStore(uri, PatrolRegion.class).findBy("syncId", syncId);
            if (region == null) {
                notifyRegionRemoved(syncId);
            }
            return region;
        }else return null;

    }

    /**
     * Queues a sync request for the patrolRegions table with the given id, under the region sync
     * tag.
     */
    private void notifyRegionRemoved(UUID syncRecord) {
        SyncRecordStore store = waitUntilAuthenticated();
        if (store == null) {
            return;
        }
        try {
            String syncTag = apiContext.getString(R.string.sync_tag_patrol_region);
            store.insert(syncTag,
                    null, null, "patrolRegions", syncRecord);
        } catch (SQLException ex) {
            if (apiContext.isDebugEnabled()) {
                apiContext.debug(ex);
            }
        }
    }

    private static ApiImplContext getSyncContext(PatrolSyncService patrolSyncService) {
        return patrolSyncService.apiContext;
    }

    /**
     * Chains getRegion and getRangerIds, either of which may queue a sync request and return null.
     */
    private Collection<UUID> loadRangerIds() {
        PatrolRanger region = getRegion();
        if (region == null) {
            return null;
        }
        return getRangerIds(region);
    }

    private static ApiImplContext getTaskContext(PatrolSyncService service) {
        return service.apiContext;
    }

    /**
     * Runs on the app executor and polls every 500 ms until the AuthManager has an HTTP client, so
     * it can wait indefinitely. An interrupt ends it without loading anything.
     */
    private void applyAjaxResult() {
        HttpClient client = authManager.getConfig();
        while (client == null) {
            try {
                if (apiContext.isDebugEnabled()) {
                    apiContext.debug("Jms Ajax Task wait for ajax!");
                }
                Thread.sleep(500L);
                client = authManager.getConfig();
            } catch (InterruptedException e) {
                return;
            }
        }
        // Any failure while loading is caught and logged only when debug is enabled, so the
        // executor thread never sees it.
        try {
            AuthRequestInfo config = authManager.getRequest();
            loadBaseMapLayers(client, config, createObjectMapper());
            OverlayGroup2 overlayGroup = apiContext.getApi(OverlayGroup2.class);
            if (overlayGroup instanceof MapLayerProvider) {
                ((MapLayerProvider) overlayGroup).loadWmsSublayers(config);
            }
        } catch (Exception ex) {
            if (apiContext.isDebugEnabled()) {
                apiContext.logError(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Caches the workspace's layer list in config under baseMapLayers, as maps with label and
     * name. An existing List there ends the call early. An empty list is stored when the workspace
     * or base URL is missing, so those cases are not retried. An IOException while fetching leaves
     * the key unset.
     */
    public static void loadBaseMapLayers(HttpClient client, AuthRequestInfo config, ObjectMapper objectMapper) throws IOException {
        if (config.property("baseMapLayers") instanceof List) {
            return;
        }
        List<Object> layers = new ArrayList<>();

        String workspace = fetchWorkspaceName(client, config, objectMapper);
        if (workspace == null || workspace.isEmpty()) {
            config.put("baseMapLayers", layers);
            return;
        }

        String webUrl = MapLayerProvider.buildWmsUrl(config);
        if (webUrl == null) {
            config.put("baseMapLayers", layers);
            return;
        }
        Uri.Builder builder = Uri.parse(webUrl).buildUpon();
        // appendEncodedPath keeps the slash in rest/workspaces, while appendPath encodes the
        // workspace as a single segment.
        builder.appendEncodedPath("rest/workspaces");
        builder.appendPath(workspace);
        builder.appendPath("layers");
        Uri uri = builder.build();
        String url = uri.toString();

        // Expects a body shaped like {layers: {layer: [{name: ...}]}}. Any other shape, non-map
        // entries and null or empty names are skipped, which leaves fewer or no layers.
        Object object = objectMapper.readValue(client.get(url).getBody(), Object.class);
        if (object instanceof Map) {
            Object layersObject = ((Map<?, ?>) object).get("layers");
            if (layersObject instanceof Map) {
                Object layerList = ((Map<?, ?>) layersObject).get("layer");
                if (layerList instanceof Collection) {
                    for (Object item : (Collection<?>) layerList) {
                        if (item instanceof Map) {
                            item = ((Map<?, ?>) item).get("name");
                        } else {
                            continue;
                        }
                        if (item == null) {
                            continue;
                        }
                        String name = item.toString();
                        if (name.isEmpty()) {
                            continue;
                        }

                        // The qualified name prefixes the workspace: workspace ws and layer roads
                        // give label roads and name ws:roads.
                        String qualifiedName = StringUtils4.concat(workspace, ":", name);
                        Map<String, Object> labeledLayer = new HashMap<>();
                        labeledLayer.put("label", name);
                        labeledLayer.put("name", qualifiedName);
                        layers.add(labeledLayer);
                    }
                }
            }
        }
        config.put("baseMapLayers", layers);
    }

    private static ApiImplContext getBaseContext(PatrolSyncService service) {
        return service.apiContext;
    }

    /**
     * Builds a new mapper per call. Dates are written as UTC ISO-8601 with milliseconds and a
     * literal Z, null and empty values are omitted on write, and empty beans are allowed. Unknown
     * or ignored properties are tolerated on read, and ObjectMapperModule's registrations are
     * added.
     */
    public static ObjectMapper createObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(tz);
        objectMapper.setDateFormat(dateFormat);

        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        objectMapper.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);

        objectMapper.registerModule(new ObjectMapperModule());

        return objectMapper;
    }

    /**
     * Fetches the JSON at the request URL with its query removed and returns the name of the first
     * website entry. Returns null when the body is not a map, has no websites collection, or that
     * collection has no map entry.
     */
    public static String fetchWorkspaceName(HttpClient client, AuthRequestInfo config, ObjectMapper objectMapper) throws IOException {
        Uri.Builder builder = Uri.parse(config.url()).buildUpon();
        builder.clearQuery();
        builder.appendEncodedPath("");
        Uri uri = builder.build();

        Object result = objectMapper.readValue(client.get(uri.toString()).getBody(), Object.class);

        Object name = null;
        if (result instanceof Map) {
            List<Object> websites = new ArrayList<>();
            result = ((Map<?, ?>) result).get("websites");
            if (result instanceof Collection) {
                Collection<?> resultCollection = (Collection<?>) result;
                // only the first website entry is considered
                for (Object item : resultCollection) {
                    // Non-map items are skipped, so the first map element wins even if other items
                    // come before it.
                    if (item instanceof Map) {
                        name = ((Map<?, ?>) item).get("name");
                        break;
                    }
                }
            }
        }
        // A name that is not a string is converted with toString.
        return name == null ? null : name.toString();
    }

}
