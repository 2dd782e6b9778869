package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.ApiImplContext;

import java.util.List;
import java.util.UUID;

/**
 * Read contract for a point of interest. toPatrolInfo converts it into a PatrolRecordInfo using the
 * given context.
 */
public interface PoiRecord {
    Long getId();
    String getName();
    String getRemark();
    double getLatitude();
    double getLongitude();
    Long getRecordId();
    String getDangerType();
    String getDate();
    String getLevel();
    default String getUploadTime() { return null; }
    Long getSyncRecordId();

    Point getGeometry();

    List<UUID> getSyncIds();

    PatrolRecordInfo toPatrolInfo(ApiImplContext apiImplContext);
}
