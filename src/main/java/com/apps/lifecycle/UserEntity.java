package com.apps.lifecycle;

import java.sql.Timestamp;
import java.util.UUID;

public abstract class UserEntity extends RemoteEntity
{
	public Timestamp timestamp;
	public String username;
	public UUID userId;

	@Override
	public EntityBase initialize(ApiImplContext context)
	{
		return this.initializeWithTimestamp(context);
	}

	@Override
	public RemoteEntity initializeCommon(ApiImplContext context)
	{
		return this.initializeWithTimestamp(context);
	}

	/**
	 * Every initialize entry point ends here. The timestamp is set only once, on first
	 * initialization.
	 */
	public UserEntity initializeWithTimestamp(ApiImplContext context)
	{
		// It must be super: this.initializeCommon leads back here and would recurse.
		super.initializeCommon(context);

		if (this.timestamp == null)
		{
			this.timestamp = new Timestamp(System.currentTimeMillis());
		}

		return this;
	}

	public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request)
	{
		super.initializeFrom(context, request);

		// If either userId or username is missing, both are replaced from the request, including
		// the one already set.
		if (((this.userId == null) || (this.username == null)) && (request != null))
		{
			this.userId = request.getUserId();
			this.username = request.getUsername();
		}

		return this;
	}

	@Override
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		return this.initializeWithTimestamp(context);
	}

	@Override
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		return this.initializeWithTimestamp(context);
	}

	public Timestamp getTimestamp()
	{
		return this.timestamp;
	}

	public String getUsername()
	{
		return this.username;
	}
}
