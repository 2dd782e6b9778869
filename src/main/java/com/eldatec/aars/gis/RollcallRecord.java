/*
 * Entity for the rollcallRecords table: a user record holding a point, a record time and a checked
 * flag. initializeFromWithKeys runs the base initialization, then fills in defaults only for
 * fields still null. checked becomes false and recordTime the current system time, so values that
 * are already set survive.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.AuthRequestInfo;
import com.apps.lifecycle.EntityTable;
import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.UserEntity;

import java.sql.Timestamp;

@EntityTable(name = "rollcallRecords")
public class RollcallRecord extends UserEntity {
    public Point geometry;
    public Timestamp recordTime;
    public Boolean checked;


    @Override
    public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo requestInfo) {
        super.initializeFromWithKeys(context, requestInfo);
        if (checked == null) {
            checked = false;
        }
        if (recordTime == null) {
            recordTime = new Timestamp(System.currentTimeMillis());
        }
        return this;
    }

    public Timestamp getRecordTime() {
        return recordTime;
    }

    public void setChecked(Boolean b) {
        checked = b;
    }

    public void setRecordTime(Timestamp timestamp) {
        recordTime = timestamp;
    }

    public Boolean getChecked() {
        return checked;
    }
}
