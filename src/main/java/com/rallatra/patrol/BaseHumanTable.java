package com.rallatra.patrol;

import com.apps.lifecycle.ApiImpl;
import com.apps.lifecycle.ContentValuesSink;
import com.apps.lifecycle.DataAccess;
import com.apps.lifecycle.EntitySchema;
import com.apps.lifecycle.EntityStore;

/** Table mapping for BaseHuman */
@ApiImpl(api = EntitySchema.class, name = "baseHumans")
public class BaseHumanTable extends PatrolEntityBase {

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public <T> ContentValuesSink writeValue(T obj, ContentValuesSink cv) {
		// The cast on the next line throws ClassCastException if obj is not a BaseHumans.
		castTo(obj);
		BaseHumans v = (BaseHumans) obj;

		// Keys are logical column names; they must match the keys of columnMap and remoteColumnMap
		// in the constructor and the keys readValue reads back. For example, "syncId" is stored in
		// the SQL column uuid and sent remotely as id.
		cv.put("id", v.id);
		cv.put("es", v.es);
		cv.put("sync", v.sync);
		cv.put("syncId", v.syncId);
		cv.put("syncTaskId", v.syncTaskId);
		cv.put("enabled", v.enabled);
		cv.put("deleted", v.deleted);
		cv.put("shared", v.shared);
		cv.put("assignTo", v.assignTo);
		cv.put("assignToPath", v.assignToPath);
		cv.put("assignToLabel", v.assignToLabel);
		cv.put("face", v.getCode());
		cv.put("phone", v.getIdNumber());
		cv.put("email", v.getAddress());
		cv.put("cnid", v.getDepartment());
		cv.put("label", v.label);
		cv.put("title", v.getRemark());
		cv.put("gender", v.getPosition());
		cv.put("ethnic", v.getContact());
		cv.put("birthday", v.getBirthday());
		cv.put("education", v.getPhone());
		cv.put("address", v.getUnit());
		cv.put("comments", v.note);
		// The three-argument put pairs a key with a related entity name; these names match
		// relationMap, so "photo" goes with "baseHumanPhotos" and "orgs" with "baseOrgMembers".
		cv.put("photo", "baseHumanPhotos", v.getUuid());
		cv.put("orgs", "baseOrgMembers", v.getMembers());

		return cv;
		
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public <T> T readValue(T obj, DataAccess rs) {
		castTo(obj);
		BaseHumans v = (BaseHumans) obj;

		// A field is assigned only when the reader yields a value for its key, so an absent column
		// leaves the object's current value in place.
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
		rs.getString("face").ifPresent(x -> v.setCode(x));
		rs.getString("phone").ifPresent(x -> v.setIdNumber(x));
		rs.getString("email").ifPresent(x -> v.setAddress(x));
		rs.getString("cnid").ifPresent(x -> v.setDepartment(x));
		rs.getString("label").ifPresent(x -> v.setLabel(x));
		rs.getString("title").ifPresent(x -> v.setRemark(x));
		rs.getString("gender").ifPresent(x -> v.setPosition(x));
		rs.getString("ethnic").ifPresent(x -> v.setContact(x));
		rs.getDate("birthday").ifPresent(x -> v.setBirthday(x));
		rs.getString("education").ifPresent(x -> v.setPhone(x));
		rs.getString("address").ifPresent(x -> v.setUnit(x));
		rs.getString("comments").ifPresent(x -> v.note = x);
		// These two keys are the relation columns: photo is read as an optional single UUID and
		// orgs as a list of UUIDs.
		rs.getOptionalUuid("photo").ifPresent(x -> v.setUuid(x));
		rs.getUuidList("orgs").ifPresent(x -> v.setMembers(x));

		return obj;
		
	}
	
	// ...........................................................................

	/** Constructor */
	public BaseHumanTable() {
		super();
		// Maps each logical key to a column of base_human. The right-hand names must agree with
		// the CREATE TABLE in createTables, e.g. "syncTaskId" to sync_task_id and "assignTo" to
		// assign_to.
		this.columnMap.put("id", "id");
		this.columnMap.put("es", "es");
		this.columnMap.put("sync", "sync");
		this.columnMap.put("syncId", "uuid");
		this.columnMap.put("syncTaskId", "sync_task_id");
		this.columnMap.put("enabled", "enabled");
		this.columnMap.put("deleted", "deleted");
		this.columnMap.put("shared", "shared");
		this.columnMap.put("assignTo", "assign_to");
		this.columnMap.put("assignToPath", "assign_to_path");
		this.columnMap.put("assignToLabel", "assign_to_label");
		this.columnMap.put("face", "face");
		this.columnMap.put("phone", "phone");
		this.columnMap.put("email", "email");
		this.columnMap.put("cnid", "cnid");
		this.columnMap.put("label", "label");
		this.columnMap.put("title", "title");
		this.columnMap.put("gender", "gender");
		this.columnMap.put("ethnic", "ethnic");
		this.columnMap.put("birthday", "birthday");
		this.columnMap.put("education", "education");
		this.columnMap.put("address", "address");
		this.columnMap.put("comments", "comments");
		this.columnMap.put("photo", "photo");
		this.columnMap.put("orgs", "orgs");

		// Maps logical keys to remote field names. "id" has no entry here, "sync" is paired with
		// lastModifiedDate, and "syncId" is paired with the remote id.
		this.remoteColumnMap.put("es", "es");
		this.remoteColumnMap.put("sync", "lastModifiedDate");
		this.remoteColumnMap.put("syncId", "id");
		this.remoteColumnMap.put("enabled", "enabled");
		this.remoteColumnMap.put("deleted", "deleted");
		this.remoteColumnMap.put("shared", "shared");
		this.remoteColumnMap.put("assignTo", "assignTo");
		this.remoteColumnMap.put("assignToPath", "assignToPath");
		this.remoteColumnMap.put("assignToLabel", "assignToLabel");
		this.remoteColumnMap.put("face", "face");
		this.remoteColumnMap.put("phone", "phone");
		this.remoteColumnMap.put("email", "email");
		this.remoteColumnMap.put("cnid", "cnid");
		this.remoteColumnMap.put("label", "label");
		this.remoteColumnMap.put("title", "title");
		this.remoteColumnMap.put("gender", "gender");
		this.remoteColumnMap.put("ethnic", "ethnic");
		this.remoteColumnMap.put("birthday", "birthday");
		this.remoteColumnMap.put("education", "education");
		this.remoteColumnMap.put("address", "address");
		this.remoteColumnMap.put("comments", "comments");
		this.remoteColumnMap.put("photo", "photo");
		this.remoteColumnMap.put("orgs", "orgs");

		// Lists the keys that writeValue stores with a related entity name, together with that
		// name.
		this.relationMap.put("photo", "baseHumanPhotos");
		this.relationMap.put("orgs", "baseOrgMembers");

	}
	
	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public <T> Class<T> type() {
		// The cast is unchecked because BaseHumans.class is a Class<BaseHumans>, so a caller's T
		// has to be BaseHumans.
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) BaseHumans.class;
		return c;
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String getSchemaName() {
		// Must equal the table name used in the statements of createTables.
		return "base_human";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String name() {
		// Same value as the @ApiImpl name and path().
		return "baseHumans";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String id() {
		// Logical key of the INTEGER PRIMARY KEY column.
		return "id";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public void createTables(EntityStore<?> db) {
		// The table statement comes first because the index statement refers to base_human.
		String [] sql = new String[2];
		// uuid is UNIQUE NOT NULL, so every row needs a distinct sync id; enabled, deleted, face
		// and label are NOT NULL too. This statement has no IF NOT EXISTS, unlike the index.
		sql[0] = "CREATE TABLE base_human(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,face VARCHAR(128) NOT NULL,phone VARCHAR(32),email TEXT,cnid VARCHAR(32),label VARCHAR(64) NOT NULL,title VARCHAR(64),gender VARCHAR(8),ethnic VARCHAR(32),birthday DATE,education VARCHAR(32),address TEXT,comments TEXT,photo VARCHAR(36),orgs TEXT);";
		sql[1] = "CREATE INDEX IF NOT EXISTS idx_base_human_label ON base_human(label);";
		db.deleteWhere(sql);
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
		return "baseHumans";
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String getAuthority() {
		// Returns the logical key "syncId", not a column name; columnMap maps it to uuid.
		return "syncId";
	}
	
}
