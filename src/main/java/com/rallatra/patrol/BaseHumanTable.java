/*
 * Maps BaseHumans objects to and from rows of the base_human table. writeValue puts each field
 * under a logical key, and readValue copies back the keys a row provides. The constructor's
 * aliasMap, descriptionMap and relationMap tie those same keys to SQL columns, remote field names
 * and related entity sets. createTables builds the table whose column names these must match. The
 * remaining overrides return fixed names: schema base_human, entity and path baseHumans, id key
 * id, authority key syncId. A key added in one place must be added in all of them and in the
 * CREATE TABLE statement.
 */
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
		castTo(obj);
		// obj must be a BaseHumans; any other type makes this cast throw ClassCastException.
		BaseHumans v = (BaseHumans) obj;

		// Keys are logical column names; they must match the keys of aliasMap and descriptionMap
		// in the constructor and the keys readValue reads back. For example, "syncId" is stored in
		// the SQL column uuid and sent remotely as id.
		cv.put("id", v.id);
		cv.put("es", v.es);
		cv.put("sync", v.sync);
		// syncId goes to the uuid column, which is UNIQUE NOT NULL; enabled, deleted, face and
		// label are the other NOT NULL columns in createTables, so none of them may be null when a
		// row is inserted.
		cv.put("syncId", v.syncId);
		cv.put("syncTaskId", v.syncTaskId);
		cv.put("enabled", v.enabled);
		cv.put("deleted", v.deleted);
		cv.put("shared", v.shared);
		cv.put("assignTo", v.assignTo);
		cv.put("assignToPath", v.assignToPath);
		cv.put("assignToLabel", v.assignToLabel);
		// From here several keys carry the values of differently named accessors, e.g. face holds
		// getCode() and address holds getUnit(); readValue uses the matching setters under the
		// same keys, so both sides must change together.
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
		// The extra argument names the related entity set, the same value relationMap holds for
		// photo and orgs; photo carries one UUID, orgs the list from getMembers().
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

		// ifPresent assigns only when the row supplies that key, so reading a row with fewer
		// columns leaves the other fields of obj unchanged.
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
		rs.getOptionalUuid("photo").ifPresent(x -> v.setUuid(x));
		rs.getUuidList("orgs").ifPresent(x -> v.setMembers(x));

		return obj;
		
	}
	
	// ...........................................................................

	/** Constructor */
	public BaseHumanTable() {
		super();
		// aliasMap maps logical keys to SQL columns; syncId becomes uuid and camel-case keys
		// become snake case, e.g. assignToPath to assign_to_path.
		this.aliasMap.put("id", "id");
		this.aliasMap.put("es", "es");
		this.aliasMap.put("sync", "sync");
		this.aliasMap.put("syncId", "uuid");
		this.aliasMap.put("syncTaskId", "sync_task_id");
		this.aliasMap.put("enabled", "enabled");
		this.aliasMap.put("deleted", "deleted");
		this.aliasMap.put("shared", "shared");
		this.aliasMap.put("assignTo", "assign_to");
		this.aliasMap.put("assignToPath", "assign_to_path");
		this.aliasMap.put("assignToLabel", "assign_to_label");
		this.aliasMap.put("face", "face");
		this.aliasMap.put("phone", "phone");
		this.aliasMap.put("email", "email");
		this.aliasMap.put("cnid", "cnid");
		this.aliasMap.put("label", "label");
		this.aliasMap.put("title", "title");
		this.aliasMap.put("gender", "gender");
		this.aliasMap.put("ethnic", "ethnic");
		this.aliasMap.put("birthday", "birthday");
		this.aliasMap.put("education", "education");
		this.aliasMap.put("address", "address");
		this.aliasMap.put("comments", "comments");
		this.aliasMap.put("photo", "photo");
		this.aliasMap.put("orgs", "orgs");

		// descriptionMap gives remote field names; it has no entry for id or syncTaskId, and maps
		// sync to lastModifiedDate and syncId to id, so the remote id is the UUID, not the local
		// numeric id.
		this.descriptionMap.put("es", "es");
		this.descriptionMap.put("sync", "lastModifiedDate");
		this.descriptionMap.put("syncId", "id");
		this.descriptionMap.put("enabled", "enabled");
		this.descriptionMap.put("deleted", "deleted");
		this.descriptionMap.put("shared", "shared");
		this.descriptionMap.put("assignTo", "assignTo");
		this.descriptionMap.put("assignToPath", "assignToPath");
		this.descriptionMap.put("assignToLabel", "assignToLabel");
		this.descriptionMap.put("face", "face");
		this.descriptionMap.put("phone", "phone");
		this.descriptionMap.put("email", "email");
		this.descriptionMap.put("cnid", "cnid");
		this.descriptionMap.put("label", "label");
		this.descriptionMap.put("title", "title");
		this.descriptionMap.put("gender", "gender");
		this.descriptionMap.put("ethnic", "ethnic");
		this.descriptionMap.put("birthday", "birthday");
		this.descriptionMap.put("education", "education");
		this.descriptionMap.put("address", "address");
		this.descriptionMap.put("comments", "comments");
		this.descriptionMap.put("photo", "photo");
		this.descriptionMap.put("orgs", "orgs");

		// Only photo and orgs refer to other entity sets, matching the three-argument puts in
		// writeValue.
		this.relationMap.put("photo", "baseHumanPhotos");
		this.relationMap.put("orgs", "baseOrgMembers");

	}
	
	// ...........................................................................
	
	/** {@inheritDoc} */
	@Override
	public <T> Class<T> type() {
		// The unchecked cast lets the caller choose T; the class returned is BaseHumans.class
		// whatever T is.
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) BaseHumans.class;
		return c;
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String getSchemaName() {
		// Must equal the table name in createTables.
		return "base_human";
	}

	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String name() {
		// Also the @ApiImpl name, and the set that PatrolAlarmDealTable links its humans key to.
		return "baseHumans";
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
		// Column names are aliasMap's values, not the logical keys; uuid, assign_to and photo are
		// VARCHAR(36), the length of a UUID's text form, and orgs is TEXT because it holds a list.
		sql[0] = "CREATE TABLE base_human(id INTEGER PRIMARY KEY,es INTEGER,sync TEXT,uuid VARCHAR(36) UNIQUE NOT NULL,sync_task_id INTEGER,enabled BOOLEAN NOT NULL,deleted BOOLEAN NOT NULL,shared BOOLEAN,assign_to VARCHAR(36),assign_to_path VARCHAR(64),assign_to_label TEXT,face VARCHAR(128) NOT NULL,phone VARCHAR(32),email TEXT,cnid VARCHAR(32),label VARCHAR(64) NOT NULL,title VARCHAR(64),gender VARCHAR(8),ethnic VARCHAR(32),birthday DATE,education VARCHAR(32),address TEXT,comments TEXT,photo VARCHAR(36),orgs TEXT);";
		// Placed after the CREATE TABLE in the array because it indexes that table's label column.
		sql[1] = "CREATE INDEX IF NOT EXISTS idx_base_human_label ON base_human(label);";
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
		return "baseHumans";
	}
	
	// ...........................................................................

	/** {@inheritDoc} */
	@Override
	public String getAuthority() {
		// Returns the logical key "syncId", not a column name; aliasMap maps it to uuid.
		return "syncId";
	}
	
}
