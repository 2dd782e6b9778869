/*
 * Entity for the "patrolRegions" table that holds one region's polygon along with its distance,
 * id, name and remark. init prepares the inherited fields from the context and request and makes
 * sure the name is not null.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Polygon;
import com.apps.lifecycle.RemoteEntity;

@EntityTable(name = "patrolRegions")
public class PatrolRegion extends RemoteEntity {

    public Polygon geometry;
    public Double distance;
    public String regionId;

    public String regionName;
    public String remark;

    /**
     * An empty name stands in for a missing one, so messages built from regionName never contain
     * "null". Returns this, so it can be chained after construction.
     */
    public PatrolRegion init(ApiImplContext apiContext, AuthRequestInfo request) {

        super.initializeFrom(apiContext, request);

        if (regionName == null) {
            regionName = "";
        }

        return this;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setGeometry(Polygon geometry) {
        this.geometry = geometry;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
