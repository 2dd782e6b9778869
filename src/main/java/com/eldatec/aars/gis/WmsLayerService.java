/*
 * Turns each saved record into a WMS overlay row unless the current user already has one with that
 * name. onRecordSaved hands the work to context.post. saveWmsLayer then resolves the user, checks
 * for a duplicate, derives the WMS url from the auth request url and inserts. The overlay store is
 * opened lazily and kept in layerTable.
 */
package com.eldatec.aars.gis;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.DatabaseResolver;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.RecordSaveListener;
import com.apps.lifecycle.SessionFactory;
import com.apps.lifecycle.StoreProvider;

import java.util.List;
import java.util.UUID;

import org.sqlite.database.SQLException;

@MenuButtonInfo(api = RecordSaveListener.class)
public class WmsLayerService implements RecordSaveListener {
    public EntityStore<WmsOverLayer> layerTable;

    private String buildWmsUrl(ApiImplContext context) {
        // Appends a "wms" segment to the webgis url, so a webgis path /app/api/webgis becomes
        // /app/api/webgis/wms.
        Uri.Builder b = Uri.parse(buildWebgisUrl(context.getApi(AuthManager.class).getRequest())).buildUpon();
        b.appendPath("wms");
        return b.build().toString();
    }

    /**
     * Returns null without auth info or with a null or empty url. Otherwise it keeps the scheme
     * and host, drops the query and the last path segment, and appends "webgis". For example the
     * path /app/api/login?x=1 becomes /app/api/webgis.
     */
    public static String buildWebgisUrl(AuthRequestInfo authRequestInfo) {
        if (authRequestInfo == null) {
            return null;
        }
        String url = authRequestInfo.url();
        if (url == null || url.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder b = uri.buildUpon();
        b.clearQuery();
        String base = "";
        List<String> list = uri.getPathSegments();
        // keep every path segment except the last one, then point at the webgis root
        for (int i = 0, l = list.size() - 1; i < l; ++i) {
            base += "/" + list.get(i);
        }
        b.encodedPath(base);
        b.appendEncodedPath("webgis");
        return b.build().toString();
    }

    private void saveWmsLayer(ApiImplContext context, String name, String uuid) {
        // Without auth info nothing is saved. Without a user id, the owner is "visitor", matching
        // LayerManager's default.
        AuthRequestInfo requestInfo = SessionFactory.getAuthRequestInfo(context);
        if (requestInfo == null) {
            return;
        }
        UUID uid = requestInfo.getUserId();
        String username = uid != null ? uid.toString() : "visitor";
        Query q = context.getService(Query.class);
        q.and("name", Query.Condition.Operator.EQ, name);
        q.and("user", Query.Condition.Operator.EQ, username);
        EntityStore<WmsOverLayer> os = getTable(context);
        if (os != null) {
            // An existing row with the same name and user stops the save, so saving a record with
            // that title again adds nothing.
            if (os.get(q).hasNext()) {
                return;
            }
            WmsOverLayer layer = new WmsOverLayer(uuid, name, buildWmsUrl(context));
            layer.applyDefaults(context, requestInfo);
            try {
                os.insert(layer);
            } catch (SQLException e) {
                if (context.isDebugEnabled()) {
                    context.debug(e);
                }
            }
        }
    }

    private EntityStore<WmsOverLayer> getTable(ApiImplContext context) {
        if (layerTable == null) {
            layerTable = context.getApi(StoreProvider.class).getStore(context.getApi(DatabaseResolver.class).getBaseUri(), WmsOverLayer.class);
        }
        return layerTable;
    }

    @Override
    public void onRecordSaved(ApiImplContext context, String uuid, String title) {
        context.post(() -> saveWmsLayer(context, title, uuid));
    }
}
