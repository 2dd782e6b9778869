/*
 * Entity with a sync UUID, a label string and a sync task id that serves as its version.
 * initialize delegates to initializeWithUuid, which resets es to 1 and draws a random syncId only
 * when none is set.
 */
package com.apps.lifecycle;

import java.util.UUID;

public abstract class LabeledEntity extends BaseEntity implements SyncEntity
{
	public UUID syncId;
	public String sync;
	public Long syncTaskId;

	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		this.es = 1;

		if (this.syncId == null)
		{
			this.syncId = UUID.randomUUID();
		}

		return this;
	}

	@Override
	public EntityBase initialize(ApiImplContext context)
	{
		return this.initializeWithUuid(context);
	}

	@Override
	public Long getVersion()
	{
		return this.syncTaskId;
	}

	@Override
	public UUID getSyncId()
	{
		return this.syncId;
	}

	/**
	 * Stores the string in sync, the same field getLabel returns; syncId is left untouched.
	 */
	@Override
	public void setSyncId(String value)
	{
		this.sync = value;
	}

	public String getLabel()
	{
		return this.sync;
	}
}
