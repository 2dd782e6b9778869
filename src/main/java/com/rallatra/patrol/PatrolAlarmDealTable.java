/*
 * Maps PatrolAlarmDeal objects to and from rows of patrol_alarm_deal. writeValue and readValue
 * share a set of logical keys. The constructor links those keys to SQL columns through aliasMap
 * and to remote field names through descriptionMap; for alarm, humans and medium it also links
 * them to related entity sets through relationMap. createTables creates the table with those
 * columns. The other overrides return fixed names: schema patrol_alarm_deal, entity and path
 * patrolAlarmDeals, id key id, authority key syncId. Adding a field means changing all of these in
 * step.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;

/** Table mapping from PatrolAlarmDeal */
@ApiImpl(api = EntitySchema.class, name = "patrolAlarmDeals")
public class PatrolAlarmDealTable extends PatrolModelBase {

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public <T> ContentValuesSink writeValue(T obj, ContentValuesSink cv) {
		castTo(obj);
		// obj must be a PatrolAlarmDeal, or this cast throws ClassCastException.
		PatrolAlarmDeal v = (PatrolAlarmDeal) obj;

		// Keys are logical column names shared with aliasMap, descriptionMap and readValue;
		// "syncId" is stored in the uuid column and sent remotely as id.
		cv.put("id", v.id);
		cv.put("es", v.es);
		cv.put("sync", v.sync);
		// syncId goes to the UNIQUE NOT NULL uuid column; enabled, deleted, timestamp, patrol and
		// alarm are the other NOT NULL columns, so none may be null on insert.
		cv.put("syncId", v.syncId);
		cv.put("syncTaskId", v.syncTaskId);
		cv.put("enabled", v.enabled);
		cv.put("deleted", v.deleted);
		cv.put("shared", v.shared);
		cv.put("assignTo", v.assignTo);
		cv.put("assignToPath", v.assignToPath);
		cv.put("assignToLabel", v.assignToLabel);
		cv.put("signatory", v.signatory);
		cv.put("signature", v.signature);
		cv.put("timestamp", v.timestamp);
		cv.put("patrol", v.patrol);
		cv.put("type", v.type);
		cv.put("result", v.result);
		cv.put("status", v.status);
		cv.put("comments", v.comments);
		// alarm names a single patrolAlarms record; humans points to baseHumans, the set
		// BaseHumanTable registers, and medium to patrolMedias. Each relation name matches
		// relationMap in the constructor.
		cv.put("alarm", "patrolAlarms", v.getAlarm());
		// humans is written from getHumanIds() but read back with setHumans, and medium is written
		// from getPhotoIds() but read with setMedium, so a change to either field must keep both
		// accessors in step.
		cv.put("humans", "baseHumans", v.getHumanIds());
		cv.put("medium", "patrolMedias", v.getPhotoIds());

		return cv;
		
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public <T> T readValue(T obj, DataAccess rs) {
		castTo(obj);
		PatrolAlarmDeal v = (PatrolAlarmDeal) obj;

		// Each value is assigned only if the row supplies its key; absent keys leave obj's fields
		// as they were.
		rs.getLong("id").ifPresent(x -> v.id = x);
		rs.getInt("es").ifPresent(x -> v.es = x);
		rs.getString("sync").ifPresent(x -> v.sync = x);
		rs.getUuid("syncId").ifPresent(x -> v.syncId = x);
		rs.getLong("syncTaskId").ifPresent(x -> v.syncTaskId = x);
		rs.getBoolean("enabled").ifPresent(x -> v.enabled = x);
		rs.getBoolean("deleted").ifPresent(x -> v.deleted = x);
		rs.getBoolean("shared").ifPresent(x -> v.shared = x);
		rs.getUuid("assignTo").ifPresent(x -> v.assignTo = x);
		rs.getString("assignToPath").ifPresent(x -> v.assignToPath = x);
		rs.getString("assignToLabel").ifPresent(x -> v.assignToLabel = x);
		rs.getString("signatory").ifPresent(x -> v.signatory = x);
		rs.getUuid("signature").ifPresent(x -> v.signature = x);
		// timestamp is read with getTimestamp to match its DATETIME column; signature above is
		// read as a UUID, signatory as plain text.
		rs.getTimestamp("timestamp").ifPresent(x -> v.timestamp = x);
		rs.getString("patrol").ifPresent(x -> v.setPatrol(x));
		rs.getString("type").ifPresent(x -> v.setType(x));
		rs.getString("result").ifPresent(x -> v.setResult(x));
		rs.getString("status").ifPresent(x -> v.setStatus(x));
		rs.getString("comments").ifPresent(x -> v.comments = x);
		// alarm is read as one optional UUID, and humans and medium as UUID lists, mirroring what
		// writeValue put.
		rs.getOptionalUuid("alarm").ifPresent(x -> v.setAlarm(x));
		rs.getUuidList("humans").ifPresent(x -> v.setHumans(x));
		rs.getUuidList("medium").ifPresent(x -> v.setMedium(x));

		return obj;
		
	}
	
	// ...........................................................................

	/** Constructor */
	public PatrolAlarmDealTable() {
		super();
		this.aliasMap.put("id", "id");
		this.aliasMap.put("es", "es");
		this.aliasMap.put("sync", "sync");
		// syncId maps to uuid, and syncTaskId and the assignTo keys map to snake-case columns;
		// every other key keeps its own name.
		this.aliasMap.put("syncId", "uuid");
		this.aliasMap.put("syncTaskId", "sync_task_id");
		this.aliasMap.put("enabled", "enabled");
		this.aliasMap.put("deleted", "deleted");
		this.aliasMap.put("shared", "shared");
		this.aliasMap.put("assignTo", "assign_to");
		this.aliasMap.put("assignToPath", "assign_to_path");
		this.aliasMap.put("assignToLabel", "assign_to_label");
		this.aliasMap.put("signatory", "signatory");
		this.aliasMap.put("signature", "signature");
		this.aliasMap.put("timestamp", "timestamp");
		this.aliasMap.put("patrol", "patrol");
		this.aliasMap.put("type", "type");
		this.aliasMap.put("result", "result");
		this.aliasMap.put("status", "status");
		this.aliasMap.put("comments", "comments");
		this.aliasMap.put("alarm", "alarm");
		this.aliasMap.put("humans", "humans");
		this.aliasMap.put("medium", "medium");

		// There is no remote name for id or syncTaskId; sync is sent as lastModifiedDate and
		// syncId as id.
		this.descriptionMap.put("es", "es");
		this.descriptionMap.put("sync", "lastModifiedDate");
		this.descriptionMap.put("syncId", "id");
		this.descriptionMap.put("enabled", "enabled");
		this.descriptionMap.put("deleted", "deleted");
		this.descriptionMap.put("shared", "shared");
		this.descriptionMap.put("assignTo", "assignTo");
		this.descriptionMap.put("assignToPath", "assignToPath");
		this.descriptionMap.put("assignToLabel", "assignToLabel");
		this.descriptionMap.put("signatory", "signatory");
		this.descriptionMap.put("signature", "signature");
		this.descriptionMap.put("timestamp", "timestamp");
		this.descriptionMap.put("patrol", "patrol");
		this.descriptionMap.put("type", "type");
		this.descriptionMap.put("result", "result");
		this.descriptionMap.put("status", "status");
		this.descriptionMap.put("comments", "comments");
		this.descriptionMap.put("alarm", "alarm");
		this.descriptionMap.put("humans", "humans");
		this.descriptionMap.put("medium", "medium");

		this.relationMap.put("alarm", "patrolAlarms");
		this.relationMap.put("humans", "baseHumans");
		this.relationMap.put("medium", "patrolMedias");

	}
	
	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public <T> Class<T> type() {
		// T is chosen by the caller; the class returned is PatrolAlarmDeal.class regardless.
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) PatrolAlarmDeal.class;
		return c;
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String getSchemaName() {
		// Must equal the table name in createTables.
		return "patrol_alarm_deal";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String name() {
		return "patrolAlarmDeals";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String id() {
		return "id";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public void createTables(EntityStore<?> db) {
		String [] sql = new String[2];
		// alarm is VARCHAR(36) NOT NULL for one UUID, while humans and medium are TEXT because
		// they hold lists.
		sql[0] = "CREATE TABLE patrol_alarm_deal(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,signatory VARCHAR(64),signature VARCHAR(36),timestamp DATETIME NOT NULL,patrol VARCHAR(64) NOT NULL,type VARCHAR(32),result TEXT,status VARCHAR(16),comments TEXT,alarm VARCHAR(36) NOT NULL,humans TEXT,medium TEXT);";
		// Indexes alarm so that queries filtering deals by their alarm do not scan the whole
		// table.
		sql[1] = "CREATE INDEX IF NOT EXISTS idx_patrol_alarm_deal_alarm ON patrol_alarm_deal(alarm);";
		db.executeSql(sql);
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public int version() {
		return 1;
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String path() {
		// Same value as name() and the @ApiImpl name.
		return "patrolAlarmDeals";
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String getAuthority() {
		// Returns the logical key "syncId", which aliasMap maps to the uuid column.
		return "syncId";
	}
	
}
