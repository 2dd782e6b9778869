/*
 * Holds one person-level style record, stored as the shpPersonStyle entity: user, name, an int
 * type, three long values point, line and gon, a timestamp and a label. The three initialize
 * overrides only apply the base-class defaults. fillDefaults also sets datetime to the current
 * time and label to "" when they are null.
 */
package com.apps.lifecycle;

import java.sql.Timestamp;

@EntityTable(name = "shpPersonStyle")
public class ShpPersonStyle extends DefaultedEntity {
	public String user;
	public String name;
	/**
	 * type, point, line and gon are primitives, so they are never null and read as 0 until set.
	 */
	public int type;
	public long point;
	public long line;
	public long gon;

	public Timestamp datetime;
	public String label;

	public ShpPersonStyle() {
	}

	/**
	 * Initializes with default values.
	 *
	 * @return The initialized entity.
	 */
	@Override
	public EntityBase initialize(ApiImplContext context)
	{
		// Leaves datetime and label untouched; only fillDefaults fills them.
		super.initializeWithDefaults(context);
		return this;
	}

	/**
	 * Initializes with default values.
	 *
	 * @return The initialized entity.
	 */
	@Override
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		super.initializeWithDefaults(context);
		return this;
	}

	/**
	 * Initializes with default values.
	 *
	 * @return The initialized entity.
	 */
	@Override
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		super.initializeWithDefaults(context);
		return this;
	}

	public ShpPersonStyle fillDefaults(ApiImplContext context, AuthRequestInfo info) {
		// Apply the defaults inherited from the base class
		this.initialize(context);

		// The datetime column of shp_personstyle is NOT NULL, so a null becomes the current time
		// in milliseconds since the epoch; an existing timestamp is kept.
		if (this.datetime == null) {
			this.datetime = new Timestamp(System.currentTimeMillis());
		}

		if (this.label == null) {
			// label is also NOT NULL in shp_personstyle, so a null becomes the empty string.
			this.label = "";
		}

		return this;
	}

	public Timestamp getDatetime() {
		return datetime;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDatetime(Timestamp datetime) {
		this.datetime = datetime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setGon(long gon) {
		this.gon = gon;
	}

	public long getGon() {
		return gon;
	}

	public void setLine(long line) {
		this.line = line;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLine() {
		return line;
	}

	public void setPoint(long point) {
		this.point = point;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public long getPoint() {
		return point;
	}

	public int getType() {
		return type;
	}

	public String getUser() {
		return user;
	}
}
