/*
 * Converts AttendanceAbsence objects to and from rows of the attendance_absence table. writeValue
 * puts each value into a ContentValuesSink under a property key. readValue fetches values by the
 * same keys from a DataAccess and assigns them to the item through lambdas, so both methods must
 * list the same keys with matching value types. The constructor fills aliasMap (key to column,
 * such as syncId to uuid), descriptionMap (key to a second name) and labelMap (reference key to
 * the collection it points at). createTables builds the table, then its geometry column and
 * indexes, using SpatiaLite SQL functions.
 */
package com.rallatra.patrol;

import org.locationtech.jts.geom.Point;
import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntityStore;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.EntitySchema;

/**
 * The name given here is the same string that name() and path() return.
 */
@MenuButtonInfo(api = EntitySchema.class, name = "attendanceAbsences")
public class AttendanceAbsenceTable extends PatrolEntityBase2
{
	@Override
	public <T> ContentValuesSink writeValue(T v, ContentValuesSink sink)
	{
		castTo(v);
		// castTo(v) runs first; this plain cast then throws ClassCastException if v is not an
		// AttendanceAbsence.
		AttendanceAbsence item = (AttendanceAbsence)v;
		
		// Keys here are property names, not column names; aliasMap in the constructor turns them
		// into columns, for example syncTaskId into sync_task_id.
		sink.put("id", item.id);
		sink.put("es", item.es);
		sink.put("sync", item.sync);
		sink.put("syncId", item.syncId);
		sink.put("syncTaskId", item.syncTaskId);
		sink.put("enabled", item.enabled);
		sink.put("deleted", item.deleted);
		sink.put("shared", item.shared);
		sink.put("assignTo", item.assignTo);
		sink.put("assignToPath", item.assignToPath);
		sink.put("assignToLabel", item.assignToLabel);
		sink.put("signatory", item.signatory);
		sink.put("signature", item.signature);
		
		sink.put("timestamp", item.timestamp);
		// From here on several values go through getters rather than fields, and readValue sets
		// each back through the matching setter, so a new property needs both.
		sink.put("date", item.getDate());
		sink.put("timeLabel", item.getTimeLabel());
		sink.put("theGeom", item.theGeom);
		sink.put("type", item.getType());
		sink.put("comments", item.comments);
		sink.put("approved", item.getApproved());
		// The three-argument put also names the collection the UUID refers to, the same names
		// labelMap holds: time points at attendanceTimes and schedule at attendanceSchedules.
		sink.put("time", "attendanceTimes", item.getTime());
		sink.put("schedule", "attendanceSchedules", item.getSchedule());
		// approveds holds a list of UUIDs; its column is TEXT and readValue reads it back with
		// getUuidList.
		sink.put("approveds", "attendanceAbsenceApproveds", item.getApproveds());
		sink.put("datetime", item.getDatetime());
		
		return sink;
	}
	
	public AttendanceAbsenceTable()
	{
		// Property key to column name; only syncId, syncTaskId, the assign* keys, timeLabel and
		// theGeom get a column name different from their key.
		aliasMap.put("id", "id");
		aliasMap.put("es", "es");
		aliasMap.put("sync", "sync");
		aliasMap.put("syncId", "uuid");
		aliasMap.put("syncTaskId", "sync_task_id");
		aliasMap.put("enabled", "enabled");
		aliasMap.put("deleted", "deleted");
		aliasMap.put("shared", "shared");
		aliasMap.put("assignTo", "assign_to");
		aliasMap.put("assignToPath", "assign_to_path");
		aliasMap.put("assignToLabel", "assign_to_label");
		aliasMap.put("signatory", "signatory");
		aliasMap.put("signature", "signature");
		aliasMap.put("timestamp", "timestamp");
		aliasMap.put("date", "date");
		aliasMap.put("timeLabel", "time_label");
		aliasMap.put("theGeom", "the_geom");
		aliasMap.put("type", "type");
		aliasMap.put("comments", "comments");
		aliasMap.put("approved", "approved");
		aliasMap.put("time", "time");
		aliasMap.put("schedule", "schedule");
		aliasMap.put("approveds", "approveds");
		aliasMap.put("datetime", "datetime");
		
		// descriptionMap has no entry for id; syncId is given the name id and sync the name
		// lastModifiedDate, so here id names the uuid-backed key, not the integer id column.
		descriptionMap.put("es", "es");
		descriptionMap.put("sync", "lastModifiedDate");
		descriptionMap.put("syncId", "id");
		descriptionMap.put("enabled", "enabled");
		descriptionMap.put("deleted", "deleted");
		descriptionMap.put("shared", "shared");
		descriptionMap.put("assignTo", "assignTo");
		descriptionMap.put("assignToPath", "assignToPath");
		descriptionMap.put("assignToLabel", "assignToLabel");
		descriptionMap.put("signatory", "signatory");
		descriptionMap.put("signature", "signature");
		descriptionMap.put("timestamp", "timestamp");
		descriptionMap.put("date", "date");
		descriptionMap.put("timeLabel", "timeLabel");
		descriptionMap.put("theGeom", "theGeom");
		descriptionMap.put("type", "type");
		descriptionMap.put("comments", "comments");
		descriptionMap.put("approved", "approved");
		descriptionMap.put("time", "time");
		descriptionMap.put("schedule", "schedule");
		descriptionMap.put("approveds", "approveds");
		descriptionMap.put("datetime", "datetime");
		
		// Only the three reference keys appear here, each with the collection name that writeValue
		// also passes for it.
		labelMap.put("time", "attendanceTimes");
		labelMap.put("schedule", "attendanceSchedules");
		labelMap.put("approveds", "attendanceAbsenceApproveds");
	}
	
	@Override
	public <T> T readValue(T v, DataAccess da)
	{
		castTo(v);
		AttendanceAbsence item = (AttendanceAbsence)v;
		
		// Each getX(key) reads the value stored under the property key and set hands it to the
		// lambda; the getter type has to match the kind of value writeValue put, for example
		// getLong for id.
		da.getLong("id").set((x)->item.id=x);
		da.getInt("es").set((x)->item.es=x);
		da.getString("sync").set((x)->item.sync=x);
		da.getUuid("syncId").set((x)->item.syncId=x);
		da.getLong("syncTaskId").set((x)->item.syncTaskId=x);
		da.getBoolean("enabled").set((x)->item.enabled=x);
		da.getBoolean("deleted").set((x)->item.deleted=x);
		da.getBoolean("shared").set((x)->item.shared=x);
		da.getUuid("assignTo").set((x)->item.assignTo=x);
		da.getString("assignToPath").set((x)->item.assignToPath=x);
		da.getString("assignToLabel").set((x)->item.assignToLabel=x);
		da.getString("signatory").set((x)->item.signatory=x);
		da.getUuid("signature").set((x)->item.signature=x);
		
		da.getTimestamp("timestamp").set((x)->item.timestamp=x);
		da.getDate("date").set((x)->item.setDate(x));
		da.getString("timeLabel").set((x)->item.setTimeLabel(x));
		// Geometry is read through getStatus and cast to a JTS Point. The column is created as a
		// POINT geometry to match this cast.
		da.getStatus("theGeom").set((x)->item.theGeom=(Point)x);
		da.getInt("type").set((x)->item.setType(x));
		da.getString("comments").set((x)->item.comments=x);
		da.getString("approved").set((x)->item.setApproved(x));
		// time and schedule use getOptionalUuid, and their VARCHAR(36) columns allow NULL, unlike
		// uuid, which is NOT NULL.
		da.getOptionalUuid("time").set((x)->item.setTime(x));
		da.getOptionalUuid("schedule").set((x)->item.setSchedule(x));
		da.getUuidList("approveds").set((x)->item.setApproveds(x));
		da.getTimestamp("datetime").set((x)->item.setDatetime(x));
		
		return v;
	}

	/**
	 * syncId is the key whose column, uuid, is the only one declared UNIQUE NOT NULL.
	 */
	@Override
	public String getAuthority()
	{
		return "syncId";
	}
	
	@Override
	public void createTables(EntityStore<?> es)
	{
		// The statements run in order: the table has to exist before AddGeometryColumn adds
		// the_geom (POINT, XYZ, SRID -1), and that column has to exist before CreateSpatialIndex;
		// the_geom is not part of CREATE TABLE itself. Rows need uuid, enabled, deleted,
		// timestamp, date, time_label and type, which are NOT NULL.
		es.executeSql(new String[]{"CREATE TABLE attendance_absence(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,date DATE NOT NULL,time_label VARCHAR(64) NOT NULL,type INTEGER NOT NULL,comments TEXT,approved TEXT,time VARCHAR(36),schedule VARCHAR(36),approveds TEXT,datetime DATETIME);"
				, "SELECT AddGeometryColumn('attendance_absence', 'the_geom',  -1, 'POINT', 'XYZ', 0);"
				, "SELECT CreateSpatialIndex('attendance_absence', 'the_geom');"
				, "CREATE INDEX IF NOT EXISTS idx_attendance_absence_date ON attendance_absence(date);"
		});
	}

	@Override
	public String getSchemaName()
	{
		return "attendance_absence";
	}
	
	/**
	 * Names the INTEGER PRIMARY KEY column, while getAuthority names the uuid-backed key.
	 */
	@Override
	public String id()
	{
		return "id";
	}
	
	@Override
	public int version()
	{
		return 1;
	}

	@Override
	public String name()
	{
		return "attendanceAbsences";
	}

	@Override
	public String path()
	{
		return "attendanceAbsences";
	}
	
	/**
	 * The class cast is unchecked; the caller's T decides the returned type.
	 */
	@Override
	public <T> Class<T> type()
	{
		return (Class<T>)AttendanceAbsence.class;
	}
}
