package com.apps.lifecycle;

import java.util.UUID;

public abstract class RemoteEntity extends AssignedEntity
{
	public String assignToLabel;
	public UUID assignTo;
	public String assignToPath;
	public Boolean shared;

	/**
	 * Request fields are copied only while assignToPath is null and a request is given, so a later
	 * call does not overwrite them. All three fields are copied together.
	 */
	public RemoteEntity initializeFrom(ApiImplContext context, AuthRequestInfo request)
	{
		this.initialize(context);

		if ((this.assignToPath == null) && (request != null))
		{
			this.assignTo = request.getRequestId();
			this.assignToPath = request.getClientId();
			this.assignToLabel = request.getRedirectUrl();
		}

		return this;
	}

	@Override
	public EntityBase initialize(ApiImplContext context)
	{
		return this.initializeCommon(context);
	}

	public RemoteEntity initializeCommon(ApiImplContext context)
	{
		// It must be super: this.initializeWithDefaults is overridden to call initializeCommon,
		// which would recurse.
		super.initializeWithDefaults(context);

		return this;
	}

	@Override
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		return this.initializeCommon(context);
	}

	@Override
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		return this.initializeCommon(context);
	}

	public String getRedirectUrl()
	{
		return this.assignToLabel;
	}
}
