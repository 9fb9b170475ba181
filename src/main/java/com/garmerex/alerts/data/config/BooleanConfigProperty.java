/*
 * Boolean configuration property that adds no fields of its own, so any two instances are equal
 * and all share hash code 1. The inherited default is not compared, which keeps equals and
 * hashCode consistent.
 */
package com.garmerex.alerts.data.config;

/**
 * Boolean type event condition configuration value
 *
 */
public class BooleanConfigProperty extends BaseConfigProperty
{
	protected boolean canEqual(Object other)
	{
		return other instanceof BooleanConfigProperty;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof BooleanConfigProperty))
		{
			return false;
		}
		final BooleanConfigProperty other = (BooleanConfigProperty) o;
		if (!other.canEqual(this))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		return 1;
	}

	@Override
	public String toString()
	{
		return "BooleanConfigProperty()";
	}
}
