/*
 * Resolves a point to the description of the region containing it. It tries the local
 * PatrolRegionWmss store with a CONTAINS query first, otherwise a WMS feature-info request built
 * and parsed by PatrolSyncService. It returns null when authentication details are missing or the
 * point is unusable, an empty string when the server path yields nothing, and the description
 * otherwise.
 */
package com.rallatra.patrol;

import android.net.Uri;
import android.util.Log;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.HttpClient;
import com.apps.lifecycle.MenuButtonInfo;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StoreProvider;
import com.apps.lifecycle.TextFormatter;

import java.util.Iterator;

@MenuButtonInfo(api = {TextFormatter.class})
public class RegionWmsLookup implements TextFormatter {

    @Override
    public String format(ApiImplContext context, Point position, String wmsLayer) {
        AuthManager authManager = context.getApi(AuthManager.class);
        if (null == authManager) {
            return null;
        }
        Uri redirectUri = authManager.getRedirectUri();
        if (null == redirectUri) {
            return null;
        }
        if (null == authManager.getRequest()) {
            return null;
        }
        StoreProvider stores = context.getApi(StoreProvider.class);

        EntityStore<PatrolRegionWmss> data =
                stores.getStore(redirectUri, PatrolRegionWmss.class);
        Query qry = context.getService(Query.class)
                .and("theGeom", Query.Condition.Operator.CONTAINS, position);
        Iterator<PatrolRegionWmss> it = data.get(qry);

        String result = null;
        // Only the first matching region is used when regions overlap.
        if (it.hasNext()) {
            PatrolRegionWmss a = it.next();
            Log.e("RegionWms", "location  >");
            result = a.getDescription();
        } else {
            // 本地没有，向服务端查询
            Log.e("RegionWms", "net  >");
            double x, y;
            if (null != position) {
                x = position.getX();
                y = position.getY();
            } else {
                // -1.0 marks a missing point; a real coordinate of exactly -1.0 is treated the
                // same way and also gives null.
                x = y = -1.0;
            }
            if (-1.0 == y || -1.0 == x) {
                result = null;
            } else {
                HttpClient httpClient = context.getApi(HttpClient.class);
                // The bounding box runs from (y, x) to y and x plus 1e-10, a near-zero box around
                // the point, with y passed before x.
                String url = PatrolSyncService.buildFeatureInfoUrl(context, wmsLayer,y,x,y + 0.0000000001,x + 0.0000000001);
                if (null != url) {
                    PatrolRegionWmss wms = PatrolSyncService.parseFeature(
                            context,
                            httpClient.get(url).getBody());
                    if (null != wms) {
                        result = wms.getDescription();
                    } else {
                        result = "";
                    }
                } else {
                    result = "";
                }
            }
        }
        return result;
    }

}
