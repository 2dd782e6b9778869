package com.apps.lifecycle;

import java.util.UUID;

public abstract class LabeledEntity extends EntityBase implements SyncEntity
{
	public UUID uuid;
	public String label;
	public Long version;

	/**
	 * Keeps any existing uuid so the sync id stays stable. es is always reset to 1.
	 */
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		this.es = 1;

		if (this.uuid == null)
		{
			this.uuid = UUID.randomUUID();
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
		return this.version;
	}

	@Override
	public UUID getSyncId()
	{
		return this.uuid;
	}

	@Override
	public void setLabel(String value)
	{
		this.label = value;
	}

	public String getLabel()
	{
		return this.label;
	}
}
