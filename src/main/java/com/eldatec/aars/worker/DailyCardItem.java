/*
 * View model for one daily report card: it holds the report, a status string and a checked flag,
 * and formats the report's fields for display; every formatter reads record, which must be set
 * first.
 */
package com.eldatec.aars.worker;

import org.locationtech.jts.geom.Point;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class DailyCardItem {
    public boolean checked = false;
    public WorkDailyReport record;
    public String status;

    public String getComments() {
        // Returns the report's address, which the card shows as its comments text.
        return record.address;
    }

    public String getTime() {
        Timestamp t = this.record.timestamp;
        SimpleDateFormat msdfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
        return msdfm.format(t);
    }

    public String getLocation() {
        Point geom = record.owner;
        if (geom != null) {
            DecimalFormat df = new DecimalFormat("##0.00");
            // Two decimals using the default locale's symbols, e.g. x 116.397 and y 39.909 give
            // "116.40,39.91".
            return df.format(geom.getX()) + "," + df.format(geom.getY());
        } else {
            return null;
        }
    }

    public void setRecord(WorkDailyReport record) {
        this.record = record;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getStatus() {
        return status;
    }

    public WorkDailyReport getRecord() {
        return record;
    }

    public boolean isChecked() {
        return checked;
    }
}
