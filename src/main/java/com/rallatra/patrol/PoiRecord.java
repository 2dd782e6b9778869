package com.rallatra.patrol;

import com.apps.lifecycle.PointGeometry;
import com.apps.lifecycle.ApiImplContext;

import java.util.List;
import java.util.UUID;

/**
 * Read contract for a point of interest. buildRecord converts it into a PatrolRecordInfo using the
 * given context.
 */
public interface PoiRecord {
    Long getId();
    String getName();
    String getDescription();
    double getLatitude();
    double getLongitude();
    Long getParentId();
    String getType();
    String getDate();
    String getLevel();
    String getSyncTag();
    Long getRegionId();

    PointGeometry getGeometry();

    List<UUID> getRangerIds();

    PatrolRecordInfo buildRecord(ApiImplContext apiImplContext);
}
