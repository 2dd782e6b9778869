/*
 * Entity for table patrolMeasurements holding a measured track geometry with latitude, longitude,
 * altitude, a record number and a remark. initRecord fills the sync and audit fields either from
 * the request through the base class or, when there is no request, with the current time and fresh
 * random UUIDs. In both cases a missing recordNo defaults to the current local time, and
 * initializeFromWithKeys is routed through the same path.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.LineString;
import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

@EntityTable(name = "patrolMeasurements")
public class PatrolMeasurement extends UserEntity {

    /** 编码 */
    public String recordNo;

    public String remark;

    /** 轨迹 */
    public LineString geometry;

    /** 纬度 */
    public Double latitude;

    /** 经度 */
    public Double longitude;

    /** 海拔 */
    public Double altitude;

    public PatrolMeasurement initRecord(ApiImplContext context, AuthRequestInfo request) {
        if (request == null) {
            // With no request there is no signer, so signatory is empty and signature and syncId
            // are new random UUIDs.
            this.timestamp = new Timestamp(System.currentTimeMillis());
            this.signatory = "";
            this.signature = UUID.randomUUID();
            this.syncId = UUID.randomUUID();
            this.enabled = true;
            this.deleted = false;
        } else {
            super.initializeFromWithKeys(context, request);
        }
        // An already set recordNo is kept, so calling initRecord again does not renumber the
        // record.
        if (recordNo == null)
            recordNo = new SimpleDateFormat("yyyyMMddHHmmss", Locale.SIMPLIFIED_CHINESE).format(new Date());
        return this;
    }

    /**
     * Goes through initRecord so that the null-request path and the recordNo default also apply here.
     */
    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request) {
        return initRecord(context, request);
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setRecordNo(String recordNo) {
        this.recordNo = recordNo;
    }

    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
}
