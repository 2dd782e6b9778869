/*
 * Supplies the map's base-layer choices. getTracks looks up the current user's saved WMS layers
 * and wraps each one as a BaseLayerItem that carries its url as tag, plus its z-index and
 * visibility. getTrackNames gives three fixed labels. The selected base layer is an int index kept
 * in the default shared preferences under getBaseLayerKey: setTrackLabel writes it and
 * getTrackLabel reads it.
 */
package com.eldatec.aars.gis;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Overlay;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.TrackRecordStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

@MenuButtonInfo(api = TrackRecordStore.class)
public final class BaseLayerProvider implements TrackRecordStore {
    @Override
    public List<Overlay> getTracks(ApiImplContext context) {
        List<Overlay> trackList = new ArrayList<>();
        EntityStore<WmsOverLayer> store = ((StoreProvider) context.getApi(StoreProvider.class)).getStore(((DatabaseResolver) context.getApi(DatabaseResolver.class)).getBaseUri(), WmsOverLayer.class);
        // Without auth info or a user id, the query uses "visitor". WmsOverLayer.applyDefaults
        // gives the same owner to layers saved anonymously, so anonymous sessions find those rows.
        String mainUser = "visitor";
        AuthRequestInfo authRequestInfo = SessionFactory.getAuthRequestInfo(context);
        if (authRequestInfo != null) {
            UUID userId = authRequestInfo.getUserId();
            if (userId != null) mainUser = userId.toString();
        }

        Query query = context.getService(Query.class);
        query.and("user", Query.Condition.Operator.EQ, mainUser);
        Iterator<WmsOverLayer> iterator = store.get(query);
        while (iterator.hasNext()) {
            WmsOverLayer next = iterator.next();
            BaseLayerItem item = new BaseLayerItem(next.label11, next.getName());
            item.setTag(next.getUrl());
            item.findOverlay(next.label11, next.getName());
            item.setZIndex(next.getZindex());
            item.setVisible(next.getVisible());
            trackList.add(item);
        }
        return trackList;
    }

    private SharedPreferences getPreferences(ApiImplContext context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getContext());
    }

    @Override
    public Vector<String> getTrackNames() {
        Vector<String> stringVector = new Vector<>();
        stringVector.add(0, "天地图矢量图");
        stringVector.add(1, "天地图影像图");
        stringVector.add(2, "谷歌影像图");
        // Because the sort runs after the indexed adds, the returned order follows String natural
        // ordering, not the order of the add calls.
        Collections.sort(stringVector);
        return stringVector;
    }

    @Override
    public void setTrackLabel(ApiImplContext context, int index) {
        getPreferences(context).edit().putInt(getBaseLayerKey(), index).apply();
    }

    @Override
    public int getTrackLabel(ApiImplContext context) {
        // With nothing stored yet, the selection defaults to index 2.
        return getPreferences(context).getInt(getBaseLayerKey(), 2);
    }

    /**
     * setTrackLabel and getTrackLabel share this one key, so changing it loses any saved choice.
     */
    public String getBaseLayerKey() {
        return "baseLayer";
    }
}
