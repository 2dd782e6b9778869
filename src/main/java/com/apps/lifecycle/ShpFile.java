/*
 * Holds one row of the shpfiles table as public fields with getters and setters, and fills
 * defaults when the entity is initialized. All three initialize overrides delegate to
 * applyDefaults, which runs the parent's default logic and then sets label and comments when they
 * are null.
 */
package com.apps.lifecycle;

import java.util.UUID;

@EntityTable(name = "shpfiles")
public class ShpFile extends DefaultedEntity
{
	public String name;
	public String path;
	public Boolean show;
	public String user;
	public String label;
	public String comments;
	public UUID style;
	public Integer shpType;
	public Integer zIndex;
	/**
	 * Primitive, so it starts false and, unlike the boxed fields, is never null.
	 */
	public boolean hit;

	public void setShow(Boolean show)
	{
		this.show = show;
	}

	public void setShpType(Integer shpType)
	{
		this.shpType = shpType;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setStyle(UUID style)
	{
		this.style = style;
	}

	public void setHit(boolean hit)
	{
		this.hit = hit;
	}

	public boolean isHit()
	{
		return this.hit;
	}

	public String getName()
	{
		return this.name;
	}

	public void setZIndex(Integer zindex)
	{
		this.zIndex = zindex;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPath()
	{
		return this.path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public Boolean getShow()
	{
		return this.show;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public Integer getShpType()
	{
		return this.shpType;
	}

	public UUID getStyle()
	{
		return this.style;
	}

	public String getUser()
	{
		return this.user;
	}

	public Integer getZIndex()
	{
		return this.zIndex;
	}

	/**
	 * Prints all ten declared fields; null boxed fields appear as null.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("ShpFile{");
		sb.append("name=\'").append(this.name).append('\'');
		sb.append(", path=\'").append(this.path).append('\'');
		sb.append(", show=").append(this.show);
		sb.append(", zindex=").append(this.zIndex);
		sb.append(", user='").append(this.user).append('\'');
		sb.append(", label='").append(this.label).append('\'');
		sb.append(", comments='").append(this.comments).append('\'');
		sb.append(", style=").append(this.style);
		sb.append(", shpType=").append(this.shpType);
		sb.append(", isHit=").append(this.hit);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Each of the three entry points returns applyDefaults, so they all apply the same defaults
	 * and return this same object.
	 */
	@Override
	public BaseEntity initialize(ApiImplContext context)
	{
		return this.applyDefaults(context);
	}

	@Override
	public LabeledEntity initializeWithUuid(ApiImplContext context)
	{
		return this.applyDefaults(context);
	}

	@Override
	public DefaultedEntity initializeWithDefaults(ApiImplContext context)
	{
		return this.applyDefaults(context);
	}

	public ShpFile applyDefaults(ApiImplContext context)
	{
		// Calls the parent's initializeWithDefaults directly; calling this class's override
		// instead would loop back into applyDefaults without end.
		super.initializeWithDefaults(context);
		// Label and comments are filled only when null, so values already set, including empty
		// strings, are kept.
		if(this.label == null)
		{
			// The default label is built by StringUtils4.appendSuffix from a fixed string and an
			// underscore.
			this.label = StringUtils4.appendSuffix("示例科技", "_");
		}

		if(this.comments == null)
		{
			this.comments = "";
		}

		return this;
	}
}
