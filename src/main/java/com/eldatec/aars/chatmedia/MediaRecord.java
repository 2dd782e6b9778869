/*
 * Entity stored in the chatMediaRecords table that pairs a media sync id with a local file name
 * and a timestamp.
 */
package com.eldatec.aars.chatmedia;

import com.apps.lifecycle.EntityTable;
import com.apps.lifecycle.LabeledEntity;

import java.sql.Timestamp;

@EntityTable(name = "chatMediaRecords")
public class MediaRecord extends LabeledEntity {
    public String fieldName;
    public Timestamp timestamp;

    public String getFieldName() { return fieldName; }
    public void setFieldName(String v) { fieldName = v; }
    public void setTimestamp(Timestamp v) { timestamp = v; }
}
