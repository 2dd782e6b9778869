/*
 * Keeps the overlay list the map draws and the persisted switches behind it. setApiImplContext
 * must run first: it reads two master switches from the default SharedPreferences, creates the
 * online and offline WMS groups, and adds an offline Google layer. Each getVisibleOverlays call
 * merges layers from a TrackRecordStore by label and applies a base-map mode, while clear rebuilds
 * both WMS groups from the current auth request. Visibility, positioning mode and sublayer flags
 * are stored under keys built from "wms.layer", and each visibility or tag change on a layer is
 * broadcast to listeners through addOverlay.
 */
package com.rallatra.patrol;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.ApiImplContextSetter;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.ObserverRegistry;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.OverlayGroup;
import com.apps.lifecycle.OverlayGroup2;
import com.apps.lifecycle.OverlayLeaf;
import com.apps.lifecycle.RecordSaveListener;
import com.apps.lifecycle.StringUtils4;
import com.apps.lifecycle.TrackRecordStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * 【图层提供器】
 * 区分在线/缓存图层，基于TrackRecordStore构造图层，管理图层可见性与在线/离线开关，负责WMS子图层加载同步
 */
@MenuButtonInfo(api = OverlayGroup2.class)
public class MapLayerProvider implements OverlayGroup2, ApiImplContextSetter, ObserverRegistry<OverlayGroup2.OverlayListener> {

    /** 离线缓存图层根 */
    public OfflineCacheLayer offlineCache;
    /** 在线图层根 */
    public OnlineCacheLayer onlineCache;
    /** api上下文 */
    public ApiImplContext apiContext;
    /** 图层来源 */
    public TrackRecordStore layerSource;
    /** 图层列表 */
    public final List<Overlay> layers = new Vector();
    /** 缓存图层总开关 */
    public boolean cachedLayersEnabled = true;
    /** 在线图层总开关 */
    public boolean onlineLayersEnabled = true;
    /** 状态保存接口 */
    public RecordSaveListener stateStore = null;
    /**
     * 图层唯一标识表（label→Overlay，用于合并去重，避免重复叠加）
     */
    public Map<String, Overlay> layerMap = new HashMap();
    /** 影像底图 */
    public Overlay imageBaseLayer = new ImageBaseMapLayer("YOUR_TIANDITU_KEY", "天地图影像底图", "img");
    /** 影像注记 */
    public Overlay imageAnnotationLayer = new ImageAnnotationLayer("YOUR_TIANDITU_KEY", "天地图影像注记", "cia");
    /** 矢量底图 */
    public Overlay vectorBaseLayer = new VectorBaseMapLayer("YOUR_TIANDITU_KEY", "天地图矢量底图", "vec");
    /** 矢量注记 */
    public Overlay vectorAnnotationLayer = new VectorAnnotationLayer("YOUR_TIANDITU_KEY", "天地图矢量注记", "cva");
    /** 卫星底图 */
    public Overlay satelliteLayer = new SatelliteLayer("谷歌影像底图", "s");
    /** 影像混合注记 */
    public Overlay hybridAnnotationLayer = new HybridImageAnnotationLayer("YOUR_TIANDITU_KEY", "天地图影像注记", "cia");
    /** 观察者列表（顺序推送给观察回调） */
    public final List<OverlayGroup2.OverlayListener> observers = new ArrayList();

    /**
     * Both switches are read with a default of false, replacing their true initial values, so both
     * stay off until a true value has been saved.
     */
    @Override
    public void setApiImplContext(ApiImplContext apiContext) {
        this.apiContext = apiContext;
        this.onlineLayersEnabled = getLayerVisible("manager.online.layers");
        this.cachedLayersEnabled = getLayerVisible("manager.cached.layers");
        // apiContext is assigned first because the group constructors read their saved visibility
        // and mode from preferences through it.
        this.offlineCache = new OfflineCacheLayer("离线地图", "user.wms.cache", Overlay.PositioningMode.ECONOMY);
        this.onlineCache = new OnlineCacheLayer("内部地图", "user.wms.online", Overlay.PositioningMode.ONLINE);

        BaseLayer offlineGoogleMap = new GoogleOfflineLayer();
        // setVisible also saves the flag and notifies listeners, so observers registered before
        // this call hear about the layer.
        offlineGoogleMap.setVisible(true);
        this.layers.add(offlineGoogleMap);
    }

    /**
     * The store is looked up once and cached, and later calls reuse it.
     */
    private RecordSaveListener getStateStore() {
        if (this.stateStore == null) {
            this.stateStore = this.apiContext.getApi(RecordSaveListener.class);
        }
        return this.stateStore;
    }

    /**
     * Skipped until setApiImplContext has run, so loading sublayers before then records nothing.
     */
    private void putState(String key, String value) {
        if (this.apiContext == null) {
            return;
        }
        getStateStore().onRecordSaved(this.apiContext, key, value);
    }

    /**
     * Keeps one overlay per label. The first overlay seen is stored, and a later one with the same
     * label only copies its visibility onto the stored one, so the object in layers stays the same
     * across calls. For the input [A("x", shown), B("x", hidden)], A is stored and then set
     * hidden.
     */
    private void mergeLayers(List<Overlay> incoming) {
        for (Overlay o : incoming) {
            Overlay eee = layerMap.get(o.getLabel());
            if (eee == null) {
                layerMap.put(o.getLabel(), o);
            } else {
                eee.setVisible(o.isVisible());
            }
        }
        // Stored overlays that are missing from layers are appended, in HashMap iteration order.
        // Merged overlays are never removed here.
        for (Map.Entry<String, Overlay> e : layerMap.entrySet()) {
            if (!layers.contains(e.getValue())) {
                layers.add(e.getValue());
            }
        }
    }

    /**
     * The inner layer classes call these static accessors with the outer instance.
     */
    public static boolean isOnlineEnabled(MapLayerProvider provider) {
        return provider.onlineLayersEnabled;
    }

    public static boolean isCachedEnabled(MapLayerProvider provider) {
        return provider.cachedLayersEnabled;
    }

    /**
     * Adds nothing to layers; it only tells each listener that this overlay changed. The list is
     * copied under its lock, so callbacks run without holding the lock and may register or
     * unregister listeners without disturbing the loop.
     */
    @Override
    public void addOverlay(Overlay overlay) {
        List<OverlayGroup2.OverlayListener> observersSnapshot;
        synchronized (this.observers) {
            observersSnapshot = new ArrayList(this.observers);
        }
        for (OverlayGroup2.OverlayListener l : (ArrayList<OverlayGroup2.OverlayListener>) observersSnapshot) {
            l.onOverlaySelected(overlay);
        }
    }

    /**
     * Only the cached-layer switch changes and is saved. The online switch is left as it was, and
     * no listener is notified.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.cachedLayersEnabled = enabled;
        putLayerVisible("manager.cached.layers", enabled);
    }

    /**
     * 重置，加载当前站点的WMS图层列表
     */
    @Override
    public void clear() {
        // Does not empty layers. It rebuilds both WMS groups from the current AuthManager request,
        // so apiContext must already be set.
        AuthManager authManager = this.apiContext.getApi(AuthManager.class);
        AuthRequestInfo authRequestInfo = authManager.getRequest();
        loadWmsSublayers(authRequestInfo);
    }

    /**
     * Returns a fresh list holding a new offline Google layer on each call, separate from the
     * instance kept in layers. That layer's constructor reads preferences.
     */
    @Override
    public Collection<? extends Overlay> getOverlays() {
        List<Overlay> items = new ArrayList();
        items.add(new GoogleOfflineLayer());
        return items;
    }

    @Override
    public Collection<? extends Overlay> getVisibleOverlays() {
        // The store is requested again on every call until the api context supplies one; without a
        // store, the list is returned as it stands.
        if (this.layerSource == null) {
            this.layerSource = this.apiContext.getApi(TrackRecordStore.class);
        }
        if (this.layerSource != null) {
            // Merging runs before the mode is applied, so a base-map pair added for the first time
            // lands after the layers merged in the same call.
            mergeLayers(this.layerSource.getTracks(this.apiContext));
            applyLayerMode(this.layerSource.getTrackLabel(this.apiContext));
        }
        // Returns the live Vector rather than a copy, so later merges and mode changes show up in
        // it.
        return this.layers;
    }

    @Override
    public boolean isEmpty() {
        // Reports the cached-layer switch rather than counting overlays.
        return this.cachedLayersEnabled;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.apiContext.getContext());
    }

    /**
     * The ".visibility" key holds a positioning-mode name, separate from the boolean ".visible"
     * key under the same prefix.
     */
    public String getVisibilityKey(String key) {
        return getLayerKeyPrefix(key) + ".visibility";
    }

    /**
     * An unset or empty value, or a name that is not a PositioningMode constant, falls back to
     * defaultType, and to ECONOMY_ONLINE when defaultType is also null.
     */
    public Overlay.PositioningMode loadLayerType(String name, Overlay.PositioningMode defaultType) {
        String value = getPreferences().getString(getVisibilityKey(name), null);
        if (value != null && !value.isEmpty()) {
            try {
                return Overlay.PositioningMode.valueOf(value);
            } catch (Throwable th) {
            }
        }
        return defaultType == null ? Overlay.PositioningMode.ECONOMY_ONLINE : defaultType;
    }

    public String getLayerKeyPrefix(String path) {
        // concat receives "wms.layer" followed by either nothing (for a null or empty path) or "."
        // plus the path.
        return StringUtils4.concat("wms.layer", (path == null || "".equals(path)) ? "" : StringUtils4.concat(".", path));
    }

    public String getSublayerKey(String layerName, String subLayerName, String name) {
        // The pieces are the layer prefix, ".sublayer.", the name argument and ".visible".
        return StringUtils4.concat(new StringBuilder().append(getLayerKeyPrefix(layerName)).append(".sublayer").append("."), name, ".visible");
    }

    public List<Map<String, String>> getBaseMapLayers(AuthRequestInfo authRequest) {
        // A value that is not a List throws ClassCastException inside the try and yields null, and
        // a missing value also yields null. Element types are not checked here.
        Object value = authRequest.property("baseMapLayers");
        try {
            return (List) value;
        } catch (Exception e) {
            if (this.apiContext.isDebugEnabled()) {
                e.printStackTrace();
                return null;
            }
            return null;
        }
    }

    public static String buildWmsUrl(AuthRequestInfo authRequest) {
        if (authRequest == null) {
            return null;
        }
        String urlString = authRequest.url();
        if (urlString == null || urlString.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(urlString);
        Uri.Builder builder = uri.buildUpon();
        builder.clearQuery();
        String path = "";
        List<String> l = uri.getPathSegments();
        // 去掉最后一段路径
        for (int i = 0; i < l.size() - 1; i++) {
            path = path + "/" + l.get(i);
        }
        builder.encodedPath(path);
        builder.appendEncodedPath("webgis");
        return builder.build().toString();
    }

    public boolean getSublayerVisible(String layerName, String name, String key) {
        // Defaults to false, so an online sublayer with no saved flag is not accepted.
        return getPreferences().getBoolean(getSublayerKey(layerName, name, key), false);
    }

    public String getVisibleKey(String key) {
        return getLayerKeyPrefix(key) + ".visible";
    }

    public boolean getLayerVisible(String key) {
        // An unset key reads as false; the two master switches rely on this.
        return getPreferences().getBoolean(getVisibleKey(key), false);
    }

    public void putLayerType(String name, Overlay.PositioningMode type) {
        if (type == null) {
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = getVisibilityKey(name);
        // A null mode returns early above. apply() updates the in-memory preferences at once and
        // writes to disk in the background.
        editor.remove(key).putString(key, type.toString()).apply();
    }

    public void putLayerVisible(String name, boolean visible) {
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = getVisibleKey(name);
        editor.remove(key).putBoolean(key, visible).apply();
    }

    public void putSublayerVisible(String layerName, String subLayerName, String name, boolean visible) {
        SharedPreferences.Editor editor = getPreferences().edit();
        String key = getSublayerKey(layerName, subLayerName, name);
        editor.remove(key).putBoolean(key, visible).apply();
    }

    @Override
    public void unregisterAll() {
        synchronized (this.observers) {
            this.observers.clear();
        }
    }

    /**
     * All three observer methods lock the observers list, the same lock addOverlay uses for its
     * copy. Duplicates are allowed, so a listener added twice is notified twice and needs two
     * removals.
     */
    @Override
    public void registerObserver(OverlayGroup2.OverlayListener o) {
        synchronized (this.observers) {
            this.observers.add(o);
        }
    }

    @Override
    public void unregisterObserver(OverlayGroup2.OverlayListener o) {
        synchronized (this.observers) {
            this.observers.remove(o);
        }
    }

    /**
     * 按模式切换底图：0 天地图影像，1 天地图矢量，2 谷歌影像
     */
    public void applyLayerMode(int mode) {
        // Layers are added at the end of the list, and layers already present keep their position.
        // Any mode other than 0, 1 or 2 leaves the list unchanged.
        if (mode == 0) {
            if (!layers.contains(imageBaseLayer)) {
                layers.add(imageBaseLayer);
            }
            if (!layers.contains(imageAnnotationLayer)) {
                layers.add(imageAnnotationLayer);
            }
            layers.remove(vectorBaseLayer);
            layers.remove(vectorAnnotationLayer);
        } else if (mode == 1) {
            layers.remove(imageBaseLayer);
            layers.remove(imageAnnotationLayer);
            if (!layers.contains(vectorBaseLayer)) {
                layers.add(vectorBaseLayer);
            }
            if (!layers.contains(vectorAnnotationLayer)) {
                layers.add(vectorAnnotationLayer);
            }
        } else if (mode == 2) {
            // Mode 2 removes all four Tianditu layers and returns early, so it never reaches the
            // satellite-pair removal at the end.
            layers.remove(imageBaseLayer);
            layers.remove(imageAnnotationLayer);
            layers.remove(vectorBaseLayer);
            layers.remove(vectorAnnotationLayer);
            if (!layers.contains(satelliteLayer)) {
                layers.add(satelliteLayer);
            }
            if (!layers.contains(hybridAnnotationLayer)) {
                layers.add(hybridAnnotationLayer);
                return;
            }
            return;
        } else {
            return;
        }
        // Reached only from modes 0 and 1, which both drop the satellite pair.
        layers.remove(satelliteLayer);
        layers.remove(hybridAnnotationLayer);
    }

    /**
     * 依据baseMapLayers图层列表，刷新离线地图和内部地图
     */
    public void loadWmsSublayers(AuthRequestInfo authRequest) {
        // Returns before touching either group when no URL can be built or the request carries no
        // layer list, so the groups keep their previous children.
        String url = buildWmsUrl(authRequest);
        if (url == null) {
            return;
        }
        List<Map<String, String>> baseLayers = getBaseMapLayers(authRequest);
        if (baseLayers == null) {
            return;
        }
        // Both groups get the same tag, url + "/wms". setTag broadcasts each group to listeners
        // before its children are cleared.
        this.onlineCache.setTag(url + "/wms");
        this.onlineCache.clearChildren();
        this.offlineCache.setTag(url + "/wms");
        this.offlineCache.clearChildren();
        for (Map<String, String> e : baseLayers) {
            String label = e.get("label");
            String name = e.get("name");
            // An entry is skipped unless both label and name are present and non-blank after
            // trimming; the trimmed values are the ones used and saved.
            if (!(label == null || name == null)) {
                label = label.trim();
                name = name.trim();
                if (!(label.isEmpty() || name.isEmpty())) {
                    this.onlineCache.findOverlay(label, name);
                    this.offlineCache.findOverlay(label, name);
                    putState(label, name);
                }
            }
        }

    }

    /**
     * Base for the two WMS groups. Visibility and mode come from preferences under the
     * constructor's key, and each change to tag, cached name or visibility is broadcast through
     * addOverlay.
     */
    public abstract class CacheBackedLayer extends OverlayGroup {

        /** 设置标签，并调用addOverlay广播 */
        @Override
        public void setTag(String tag) {
            this.tag = tag;
            MapLayerProvider.this.addOverlay(this);
        }

        /**
         * 清空缓存的名称，并调用addOverlay广播
         */
        @Override
        public void invalidateName() {
            this.cachedName = null;
            MapLayerProvider.this.addOverlay(this);
        }

        public CacheBackedLayer(String label, String key, Overlay.PositioningMode type) {
            super(label, key);
            this.visible = MapLayerProvider.this.getLayerVisible(key);
            this.kind = MapLayerProvider.this.loadLayerType(key, type);
        }

        /**
         * 设置可见，并调用addOverlay广播
         * @param visible 可见性
         */
        @Override
        public void setVisible(boolean visible) {
            // The flag is saved under the overlay's name field before listeners are notified.
            this.visible = visible;
            MapLayerProvider.this.putLayerVisible(this.name, visible);
            MapLayerProvider.this.addOverlay(this);
        }
    }

    /**
     * Leaf counterpart of the group base, with the same preference loading and the same saving,
     * broadcasting setVisible.
     */
    public abstract class BaseLayer extends OverlayLeaf {

        public BaseLayer(String label, String key, Overlay.PositioningMode type) {
            super(label, key);
            this.visible = MapLayerProvider.this.getLayerVisible(key);
            this.kind = MapLayerProvider.this.loadLayerType(key, type);
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            MapLayerProvider.this.putLayerVisible(this.name, visible);
            MapLayerProvider.this.addOverlay(this);
        }

        @Override
        public boolean isVisible() {
            // A leaf counts as visible only if its own flag is set and at least one master switch
            // is on.
            return this.visible && (MapLayerProvider.this.isOnlineEnabled(MapLayerProvider.this) || MapLayerProvider.this.isCachedEnabled(MapLayerProvider.this));
        }
    }

    /**
     * Offline group: every child is accepted, and child visibility changes are not saved.
     */
    public class OfflineCacheLayer extends CacheBackedLayer {
        public OfflineCacheLayer(String label, String key, Overlay.PositioningMode type) {
            super(label, key, type);
        }

        @Override
        public boolean acceptsChild(String key, String name) {
            return true;
        }

        @Override
        public void onChildVisibilityChanged(String label, String key, boolean visible) {
        }

        @Override
        public boolean isVisible() {
            // Requires the cached switch on and the online switch off. The online group requires
            // the online switch on, so the two groups are never visible at the same time.
            return this.visible && MapLayerProvider.this.isCachedEnabled(MapLayerProvider.this) && !MapLayerProvider.this.isOnlineEnabled(MapLayerProvider.this);
        }
    }

    /**
     * Online group: a child is accepted only when its saved sublayer flag is true, and child
     * visibility changes are written back.
     */
    public class OnlineCacheLayer extends CacheBackedLayer {
        public OnlineCacheLayer(String label, String key, Overlay.PositioningMode type) {
            super(label, key, type);
        }

        @Override
        public boolean acceptsChild(String key, String name) {
            return MapLayerProvider.this.getSublayerVisible(this.name, key, name);
        }

        @Override
        public void onChildVisibilityChanged(String label, String key, boolean visible) {
            MapLayerProvider.this.putSublayerVisible(this.name, label, key, visible);
        }

        @Override
        public boolean isVisible() {
            return this.visible && MapLayerProvider.this.isOnlineEnabled(MapLayerProvider.this);
        }
    }

    /**
     * Leaf for Google tiles; it defaults to ECONOMY_ONLINE when no mode has been saved.
     */
    public class GoogleOfflineLayer extends BaseLayer {
        public GoogleOfflineLayer() {
            super("离线谷歌地图", "google.map", Overlay.PositioningMode.ECONOMY_ONLINE);
        }

        /**
         * 获取瓦片URL模板，服务器在mt0~mt3之间轮换
         */
        @Override
        public String getSubtitle() {
            // The current time in milliseconds modulo 4 picks a server index from 0 to 3 on each
            // call; at a time ending in 1002 ms, index 2 is used.
            int num = (int) (System.currentTimeMillis() % 4L);
            String address = String.format(Locale.getDefault(), "http://mt%d.google.cn/vt", new Object[]{Integer.valueOf(num)});
            // The result is a format template whose three %d slots are left for the tile x, y and
            // zoom.
            return address + "/lyrs=y@198&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&s=";
        }
    }
}
