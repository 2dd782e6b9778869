/*
 * Loads the signed-in user's recorded PatrolLocation points for a time range and serves them by
 * index as points with timestamps. setRange queries the location store for that range and fills
 * the points list in ascending time order. It splits the points at gaps of an hour or more and
 * then hands the list to the TrackPlayback listener. The store is found lazily through the
 * AuthManager's redirect URI and then cached. lastPoint carries the gap check from one point to
 * the next.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthManager;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityStore;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.Query;
import com.apps.lifecycle.StoreProvider;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class TrackLoader implements TimestampRecords {
    public List<PatrolLocation> points = new ArrayList<>();
    public EntityStore<PatrolLocation> table;
    public PatrolLocation lastPoint;
    public TrackPlayback listener;
    public ApiImplContext context;

    public TrackLoader(ApiImplContext context, TrackPlayback listener) {
        this.context = context;
        this.getTable();
        this.listener = listener;
    }

    @Override
    public Point getRecord(int i) {
        return points.get(i).point;
    }

    @Override
    public Timestamp getTime(int i) {
        return points.get(i).timestamp;
    }

    private boolean isNewSegment(PatrolLocation l) {
        // The first point after a reset only primes lastPoint and never starts a segment. Each
        // later point is compared with the previous one. For 10:00 then 11:00 the difference is
        // 3,600,000 ms, which counts as a gap, while 10:00 then 10:59 does not.
        if (this.lastPoint == null) {
            this.lastPoint = l;
            return false;
        } else {
            boolean gap = l.timestamp.getTime() - lastPoint.timestamp.getTime() >= 3600 * 1000;//1h
            this.lastPoint = l;
            return gap;
        }
    }

    /**
     * Returns null without caching when there is no AuthManager or no redirect URI, so a later
     * call tries again; once a store is found it is reused.
     */
    private EntityStore<PatrolLocation> getTable() {
        if (this.table == null) {
            AuthManager api = context.getApi(AuthManager.class);
            if (api == null) {
                return null;
            }
            Uri uri = api.getRedirectUri();
            if (uri == null) {
                return null;
            }
            this.table = this.context.getApi(StoreProvider.class).getStore(uri, PatrolLocation.class);
        }
        return this.table;
    }

    public UUID getSignatureId() {
        // Returns null when there is no AuthManager or no current request; setRange then loads
        // nothing.
        AuthManager api = this.context.getApi(AuthManager.class);
        if (api == null) {
            return null;
        }
        AuthRequestInfo request = api.getRequest();
        if (request == null) {
            return null;
        }
        return request.getUserId();
    }

    @Override
    public void setRange(Timestamp s, Timestamp e) {
        // lastPoint must be reset here; otherwise the first point of this range would be compared
        // against the last point of the previous range.
        this.points.clear();
        this.lastPoint = null;
        UUID sig = getSignatureId();
        if (null != sig && getTable() != null) {
            // Both bounds are inclusive, and the ascending order keeps the time difference in
            // isNewSegment non-negative between neighbours.
            Query query = this.context.getService(Query.class)
                    .and("timestamp", Query.Condition.Operator.GTE, s)
                    .and("timestamp", Query.Condition.Operator.LTE, e)
                    .and("signature", Query.Condition.Operator.EQ, sig)
                    .orderBy("timestamp", Query.Order.Direction.ASC);
            Iterator<PatrolLocation> it = getTable().get(query);
            List<List<PatrolLocation>> sections = new ArrayList<>();
            List<PatrolLocation> segment = new ArrayList<>();
            while (it.hasNext()) {
                PatrolLocation pos = it.next();
                if (isNewSegment(pos)) {
                    // The segment is copied before it is cleared because the same list is reused
                    // for the next segment.
                    List<PatrolLocation> secSave = new ArrayList<>();
                    secSave.addAll(segment);
                    sections.add(secSave);
                    segment.clear();
                }
                segment.add(pos);
                this.points.add(pos);
            }
        }
        // The listener is called even when nothing was loaded, so after a failed lookup it
        // receives an empty list.
        if (this.listener != null) {
            this.listener.notifyRange(points);
        }
    }

    @Override
    public void clear() {
        // Only empties points; setRange resets lastPoint on its own.
        this.points.clear();
    }

    @Override
    public int size() {
        return points.size();
    }
}
