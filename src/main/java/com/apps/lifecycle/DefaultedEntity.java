package com.apps.lifecycle;

import java.util.UUID;

public abstract class DefaultedEntity extends LabeledEntity
{
	public Boolean active;
	public Boolean readOnly;

	/**
	 * Fills only fields that are null: a random uuid, active true and readOnly false. es is always
	 * reset to 1.
	 */
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		this.es = 1;

		if (this.uuid == null)
		{
			this.uuid = UUID.randomUUID();
		}

		if (this.active == null)
		{
			this.active = true;
		}

		if (this.readOnly == null)
		{
			this.readOnly = false;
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
