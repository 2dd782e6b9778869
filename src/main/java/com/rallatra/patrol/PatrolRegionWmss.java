/*
 * Holds one patrol region stored in the patrolRegionWmss table. It has a name, a region code, a
 * JTS geometry, a description and an array of point strings. readFields fills the inherited remote
 * fields from the request and returns this region.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Geometry;
import com.apps.lifecycle.RemoteEntity;

@EntityTable(name = "patrolRegionWmss")
public class PatrolRegionWmss extends RemoteEntity {

    /**区域名称*/
    public String name;

    /**区域编号*/
    public String regionCode;

    /**图形*/
    public Geometry geometry;

    //备注
    public String description;


    /**
     * Kept as raw strings. The setter and getter store and return the array as-is, with no parsing
     * or link to geometry.
     */
    public String[] points;

    /**
     * Uses the base initializeFrom rather than a key-filling variant, then returns the concrete
     * type for chaining.
     */
    public PatrolRegionWmss readFields(ApiImplContext context, AuthRequestInfo request) {
        super.initializeFrom(context, request);

        return this;

    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setPoints(String[] points) {
        this.points = points;
    }

    public String[] getPoints() {
        return points;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
