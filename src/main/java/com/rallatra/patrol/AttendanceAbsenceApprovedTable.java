/*
 * Converts AttendanceAbsenceApprove objects to and from keyed values for the
 * "attendanceAbsenceApproveds" entity, and creates the table that stores them. The constructor
 * fills three maps: aliasMap links each key to a column of attendance_absence_approved,
 * descriptionMap links keys to external field names, and labelMap names the tables that the two
 * reference keys point to. writeValue puts each field under a key constant, and readValue reads
 * the same keys back and sets only the values that are present. Every aliasMap value matches a
 * column in the CREATE TABLE statement, so a key, a column and the DDL must change together.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.MenuButtonInfo;

/**
 * The annotation name is the same string as NAME.
 */
@MenuButtonInfo(api=EntitySchema.class, name="attendanceAbsenceApproveds")
public class AttendanceAbsenceApprovedTable extends PatrolEntityBase2 {
	/**
	 * Returned by both name() and path(), so the entity name and its path are identical.
	 */
	public static final String NAME="attendanceAbsenceApproveds";
	public static final int VERSION=1;
	public static final String ID="id";
	/**
	 * The "syncId" key is stored in the uuid column, which is UNIQUE NOT NULL, and getAuthority
	 * returns this key.
	 */
	public static final String SYNC="syncId";
	public static final String REQUEST="assignTo";
	public static final String REQUEST_PATH="assignToPath";
	public static final String REQUEST_LABEL="assignToLabel";
	public static final String SIGNATORY="signatory";
	public static final String SIGNATURE="signature";
	public static final String TIMESTAMP="timestamp";
	public static final String DATE="date";
	public static final String APPLICANT="applicant";
	public static final String TIME_LABEL="timeLabel";
	public static final String TYPE="type";
	public static final String LEADER_LABEL="leaderLabel";
	public static final String APPROVED="approved";
	/**
	 * The key is "discount", but writeValue fills it from getScore and readValue passes it to
	 * setScore, as a double.
	 */
	public static final String SCORE="discount";
	/**
	 * Both reference keys use one string as key, column and description, and labelMap gives each
	 * its target table.
	 */
	public static final String ABSENCE_ID="absence";
	public static final String TIME_ID="time";
	public static final String COMMENTS="comments";
	public AttendanceAbsenceApprovedTable() {
		// Key to column: camelCase keys become snake_case columns, except "syncId", which becomes
		// "uuid", and "leaderLabel", which keeps its case.
		aliasMap.put(ID,"id");
		aliasMap.put("es","es");
		aliasMap.put("sync","sync");
		aliasMap.put(SYNC,"uuid");
		aliasMap.put("syncTaskId","sync_task_id");
		aliasMap.put("enabled","enabled");
		aliasMap.put("deleted","deleted");
		aliasMap.put("shared","shared");
		aliasMap.put(REQUEST, "assign_to");
		aliasMap.put(REQUEST_PATH,"assign_to_path");
		aliasMap.put(REQUEST_LABEL,"assign_to_label");
		aliasMap.put(SIGNATORY, "signatory");
		aliasMap.put(SIGNATURE, "signature");
		aliasMap.put(TIMESTAMP, "timestamp");
		aliasMap.put(DATE, "date");
		aliasMap.put(APPLICANT, "applicant");
		aliasMap.put(TIME_LABEL, "time_label");
		aliasMap.put(TYPE, "type");
		aliasMap.put(LEADER_LABEL, "leaderLabel");
		aliasMap.put(APPROVED, "approved");
		aliasMap.put(SCORE, "discount");
		aliasMap.put(COMMENTS, "comments");
		aliasMap.put(ABSENCE_ID,ABSENCE_ID);
		aliasMap.put(TIME_ID,TIME_ID);
		// ID and "syncTaskId" have no description entry. "sync" is described as "lastModifiedDate"
		// and SYNC as "id".
		descriptionMap.put("es","es");
		descriptionMap.put("sync","lastModifiedDate");
		descriptionMap.put(SYNC,"id");
		descriptionMap.put("enabled","enabled");
		descriptionMap.put("deleted","deleted");
		descriptionMap.put("shared","shared");
		descriptionMap.put(REQUEST, "assignTo");
		descriptionMap.put(REQUEST_PATH,"assignToPath");
		descriptionMap.put(REQUEST_LABEL,"assignToLabel");
		descriptionMap.put(SIGNATORY, "signatory");
		descriptionMap.put(SIGNATURE, "signature");
		descriptionMap.put(TIMESTAMP, "timestamp");
		descriptionMap.put(DATE, "date");
		descriptionMap.put(APPLICANT, "applicant");
		descriptionMap.put(TIME_LABEL, "timeLabel");
		descriptionMap.put(TYPE, "type");
		descriptionMap.put(LEADER_LABEL, "leaderLabel");
		descriptionMap.put(APPROVED, "approved");
		descriptionMap.put(SCORE, "discount");
		descriptionMap.put(COMMENTS, "comments");
		descriptionMap.put(ABSENCE_ID,ABSENCE_ID);
		descriptionMap.put(TIME_ID,TIME_ID);
		// These names are the target tables of the two reference columns. They must match the
		// table names given in writeValue.
		labelMap.put(ABSENCE_ID,"attendanceAbsences");
		labelMap.put(TIME_ID,"attendanceTimes");
	}
	@Override
	public <O> ContentValuesSink writeValue(O object, ContentValuesSink values) {
		castTo(object);
		AttendanceAbsenceApprove data=(AttendanceAbsenceApprove)object;
		// Field names differ from keys: for example, label goes under "sync" and userId under
		// SIGNATURE. readValue must mirror each pairing, or a round trip moves values between
		// fields.
		values.put(ID, data.getId());
		values.put("es", data.es);
		values.put("sync", data.sync);
		values.put(SYNC, data.syncId);
		values.put("syncTaskId", data.syncTaskId);
		values.put("enabled", data.enabled);
		values.put("deleted", data.deleted);
		values.put("shared", data.shared);
		values.put(REQUEST, data.assignTo);
		values.put(REQUEST_PATH, data.assignToPath);
		values.put(REQUEST_LABEL, data.assignToLabel);
		values.put(SIGNATORY, data.signatory);
		values.put(SIGNATURE, data.signature);
		values.put(TIMESTAMP, data.timestamp);
		values.put(DATE, data.getDate());
		// Four fields go through accessors under unrelated keys: reason under APPLICANT, note
		// under TIME_LABEL, level under TYPE and comment under LEADER_LABEL. Each of them fills a
		// NOT NULL column.
		values.put(APPLICANT, data.getReason());
		values.put(TIME_LABEL, data.getNote());
		values.put(TYPE, data.getLevel());
		values.put(LEADER_LABEL, data.getComment());
		values.put(APPROVED, data.getApproved());
		values.put(SCORE, data.getScore());
		values.put(COMMENTS, data.tag);
		// Resolve a reference
		values.put(ABSENCE_ID,"attendanceAbsences",data.getUuid());
		values.put(TIME_ID,"attendanceTimes",data.getParentId());
		return values;
	}
	@Override
	public <O> O readValue(O object, DataAccess values) {
		castTo(object);
		AttendanceAbsenceApprove data=(AttendanceAbsenceApprove)object;
		// Each getter returns an optional, so a key missing from values leaves that field as it
		// was. For example, values holding only "approved" change nothing but setApproved.
		values.getLong(ID).ifPresent((value)->data.setId(value));
		values.getInt("es").ifPresent((value)->data.es=value);
		values.getString("sync").ifPresent((value)->data.sync=value);
		// SYNC, REQUEST and SIGNATURE are read as UUIDs, matching their VARCHAR(36) columns.
		values.getUuid(SYNC).ifPresent((value)->data.syncId=value);
		values.getLong("syncTaskId").ifPresent((value)->data.syncTaskId=value);
		values.getBoolean("enabled").ifPresent((value)->data.enabled=value);
		values.getBoolean("deleted").ifPresent((value)->data.deleted=value);
		values.getBoolean("shared").ifPresent((value)->data.shared=value);
		values.getUuid(REQUEST).ifPresent((value)->data.assignTo=value);
		values.getString(REQUEST_PATH).ifPresent((value)->data.assignToPath=value);
		values.getString(REQUEST_LABEL).ifPresent((value)->data.assignToLabel=value);
		values.getString(SIGNATORY).ifPresent((value)->data.signatory=value);
		values.getUuid(SIGNATURE).ifPresent((value)->data.signature=value);
		values.getTimestamp(TIMESTAMP).ifPresent((value)->data.timestamp=value);
		values.getDate(DATE).ifPresent((value)->data.setDate(value));
		values.getString(APPLICANT).ifPresent((value)->data.setReason(value));
		values.getString(TIME_LABEL).ifPresent((value)->data.setNote(value));
		values.getInt(TYPE).ifPresent((value)->data.setLevel(value));
		values.getString(LEADER_LABEL).ifPresent((value)->data.setComment(value));
		values.getBoolean(APPROVED).ifPresent((value)->data.setApproved(value));
		values.getDouble(SCORE).ifPresent((value)->data.setScore(value));
		values.getString(COMMENTS).ifPresent((value)->data.tag=value);
		// Resolve references
		values.getOptionalUuid(ABSENCE_ID).ifPresent((value)->data.setId(value));
		values.getOptionalUuid(TIME_ID).ifPresent((value)->data.setParentId(value));
		return object;
	}
	@Override
	public String getAuthority() {
		// Authority is the SYNC key, whose uuid column is unique, not the integer id.
		return SYNC;
	}
	@Override
	public int version() {
		return VERSION;
	}
	@Override
	public String id() {
		// The "id" key maps to the INTEGER PRIMARY KEY column.
		return ID;
	}
	@Override
	public String name() {
		return NAME;
	}
	@Override
	public String path() {
		return NAME;
	}
	@Override
	public <T> Class<T> type() {
		// Unchecked cast: the caller picks T, and the class must be the one that writeValue and
		// readValue cast to.
		return (Class<T>)AttendanceAbsenceApprove.class;
	}
	@Override
	public void createTables(EntityStore<?> store) {
		// Columns marked NOT NULL need a value from writeValue, or the insert fails. These are
		// uuid, enabled, deleted, timestamp, date, applicant, time_label, type, leaderLabel and
		// discount. The extra index supports lookups by date.
		store.executeSql(new String[] { "CREATE TABLE attendance_absence_approved(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,date DATE NOT NULL,applicant VARCHAR(64) NOT NULL,time_label VARCHAR(64) NOT NULL,type INTEGER NOT NULL,leaderLabel VARCHAR(64) NOT NULL,approved BOOLEAN,discount DOUBLE NOT NULL,comments TEXT,absence VARCHAR(36),time VARCHAR(36));","CREATE INDEX IF NOT EXISTS idx_attendance_absence_approved_date ON attendance_absence_approved(date);"});
	}
	@Override
	public String getSchemaName() {
		// The SQL table name used by createTables differs from NAME, which is the entity name.
		return "attendance_absence_approved";
	}
}
