/*
 * Shared entity that adds a creation timestamp and a signer, held as a signatory name and a
 * signature UUID. Each initialize variant overridden here routes through initializeWithTimestamp,
 * which runs the parent's common setup and then sets the timestamp only if it is null.
 */
package com.apps.lifecycle;

import java.sql.Timestamp;
import java.util.UUID;

public abstract class UserEntity extends SharedEntity
{
	public Timestamp timestamp;
	public String signatory;
	public UUID signature;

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

	public UserEntity initializeWithTimestamp(ApiImplContext context)
	{
		// Calls super.initializeCommon explicitly, because this class's own initializeCommon
		// override would come straight back here and recurse.
		super.initializeCommon(context);

		if (this.timestamp == null)
		{
			// An existing timestamp is kept, so initializing again does not move the creation
			// time.
			this.timestamp = new Timestamp(System.currentTimeMillis());
		}

		return this;
	}

	public UserEntity initializeFromWithKeys(ApiImplContext context, AuthRequestInfo request)
	{
		super.initializeFrom(context, request);

		// If either signature or signatory is missing, both are replaced from the request, including
		// the one already set.
		if (((this.signature == null) || (this.signatory == null)) && (request != null))
		{
			this.signature = request.getUserId();
			this.signatory = request.getUsername();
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

	/**
	 * The user name is the signatory field.
	 */
	public String getUsername()
	{
		return this.signatory;
	}
}
