package com.apps.lifecycle;

import java.util.UUID;

public abstract class DefaultedEntity extends TrackedEntity
{
	public Boolean enabled;
	public Boolean deleted;

	/**
	 * Fills only fields that are null: a random syncId, enabled true and deleted false. es is always
	 * reset to 1.
	 */
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		this.es = 1;

		if (this.syncId == null)
		{
			this.syncId = UUID.randomUUID();
		}

		if (this.enabled == null)
		{
			this.enabled = true;
		}

		if (this.deleted == null)
		{
			this.deleted = false;
		}

		return this;
	}

	@Override
	public EntityBase initialize(ApiImplContext context)
	{
		return this.initializeWithDefaults(context);
	}

	@Override
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		return this.initializeWithDefaults(context);
	}
}
