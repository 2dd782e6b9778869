/*
 * Base entity holding a row id and an es value behind the Identifiable accessors.
 */
package com.apps.lifecycle;

public abstract class EntityBase implements Identifiable
{
	public Long id;
	public Integer es;

	/**
	 * Sets es to 1 and returns this, so subclasses can chain or return it as their own type.
	 */
	public EntityBase initialize(ApiImplContext context)
	{
		this.es = 1;

		return this;
	}

	/**
	 * Returns oldVersion unchanged; no migration step runs here.
	 */
	@Override
	public int migrate(EntityStore<? extends Identifiable> writer, int oldVersion, int newVersion)
	{
		return oldVersion;
	}

	/**
	 * An entity without an id is left alone; otherwise it is removed from the store by id.
	 */
	public void deleteFrom(EntityStore<?> writer)
	{
		if (this.id != null)
		{
			writer.removeById(this.id);
		}
	}

	@Override
	public Long getId()
	{
		return this.id;
	}

	@Override
	public void setId(Long value)
	{
		this.id = value;
	}

	@Override
	public Integer getEs()
	{
		return this.es;
	}

	@Override
	public void setEs(Integer value)
	{
		this.es = value;
	}
}
