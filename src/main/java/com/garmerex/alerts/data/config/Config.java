/*
 * Describes one configuration entry of an event: a type string, a localized name, and a property
 * object that carries the default and any type-specific fields. Setters return this so calls can
 * be chained. Equals, hashCode and toString all cover the same three fields, so two configs built
 * from the same JSON compare equal.
 */
package com.garmerex.alerts.data.config;

import com.garmerex.alerts.data.LocaleString;

/**
 * Configuration for an event
 *
 */
public class Config
{
	protected String type;
	protected LocaleString name;
	protected BaseConfigProperty properties;

	public Config()
	{
	}

	public Config(String type, LocaleString name, BaseConfigProperty properties)
	{
		this.type = type;
		this.name = name;
		this.properties = properties;
	}

	protected boolean canEqual(Object other)
	{
		return other instanceof Config;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof Config))
		{
			return false;
		}
		final Config other = (Config) o;
		if (!other.canEqual(this))
		{
			return false;
		}
		final Object this$type = this.getType();
		final Object other$type = other.getType();
		// This is a null-safe comparison: two null types match, but a null against a non-null
		// value does not.
		if (this$type == null ? other$type != null : !this$type.equals(other$type))
		{
			return false;
		}
		final Object this$name = this.getName();
		final Object other$name = other.getName();
		if (this$name == null ? other$name != null : !this$name.equals(other$name))
		{
			return false;
		}
		final Object this$properties = this.getProperties();
		final Object other$properties = other.getProperties();
		// This calls the equals of the runtime property class, so a slider never equals a boolean
		// property and each subclass applies its own rules.
		if (this$properties == null ? other$properties != null : !this$properties.equals(other$properties))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		// Each field is folded in as result * 59 plus its hash, with 43 used for null. For
		// example, with all three fields null: 1*59+43 = 102, then 102*59+43 = 6061, then
		// 6061*59+43 = 357642.
		final int PRIME = 59;
		int result = 1;
		final Object $type = this.getType();
		result = result * PRIME + ($type == null ? 43 : $type.hashCode());
		final Object $name = this.getName();
		result = result * PRIME + ($name == null ? 43 : $name.hashCode());
		final Object $properties = this.getProperties();
		result = result * PRIME + ($properties == null ? 43 : $properties.hashCode());
		return result;
	}

	public Config setName(LocaleString name)
	{
		this.name = name;
		return this;
	}

	public Config setProperties(BaseConfigProperty properties)
	{
		this.properties = properties;
		return this;
	}

	public Config setType(String type)
	{
		this.type = type;
		return this;
	}

	@Override
	public String toString()
	{
		return "Config(type=" + this.getType() + ", name=" + this.getName() + ", properties=" + this.getProperties() + ")";
	}

	public String getType()
	{
		return this.type;
	}

	public LocaleString getName()
	{
		return this.name;
	}

	public BaseConfigProperty getProperties()
	{
		return this.properties;
	}
}
