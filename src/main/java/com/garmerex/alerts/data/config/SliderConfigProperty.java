/*
 * Slider property for numeric settings. It holds a step interval plus integer start and end
 * bounds, kept in the nested ConfigurationRangeProperty. Both classes have chaining setters and
 * value-based equals and hashCode. The slider compares its interval and range but not the
 * inherited default, so two sliders with different defaults still compare equal.
 */
package com.garmerex.alerts.data.config;

/**
 * Slider configuration used for numeric values
 *
 */
public class SliderConfigProperty extends BaseConfigProperty
{
	protected float interval;
	protected ConfigurationRangeProperty range;

	public SliderConfigProperty()
	{
	}

	public SliderConfigProperty(float interval, ConfigurationRangeProperty range)
	{
		this.interval = interval;
		this.range = range;
	}

	public SliderConfigProperty setInterval(float interval)
	{
		this.interval = interval;
		return this;
	}

	public SliderConfigProperty setRange(ConfigurationRangeProperty range)
	{
		this.range = range;
		return this;
	}

	@Override
	public String toString()
	{
		return "SliderConfigProperty(interval=" + this.getInterval() + ", range=" + this.getRange() + ")";
	}

	protected boolean canEqual(Object other)
	{
		return other instanceof SliderConfigProperty;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (!(o instanceof SliderConfigProperty))
		{
			return false;
		}
		final SliderConfigProperty other = (SliderConfigProperty) o;
		if (!other.canEqual(this))
		{
			return false;
		}
		// Float.compare is used rather than == so that NaN equals NaN and 0.0f differs from -0.0f.
		// This matches the floatToIntBits value used in hashCode, so equal sliders always hash
		// alike.
		if (Float.compare(this.getInterval(), other.getInterval()) != 0)
		{
			return false;
		}
		final Object this$range = this.getRange();
		final Object other$range = other.getRange();
		if (this$range == null ? other$range != null : !this$range.equals(other$range))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		final int PRIME = 59;
		int result = 1;
		// The interval's raw bit pattern feeds the hash. With an interval of 0 and a null range,
		// the result is (59+0)*59+43 = 3524.
		result = result * PRIME + Float.floatToIntBits(this.getInterval());
		final Object $range = this.getRange();
		result = result * PRIME + ($range == null ? 43 : $range.hashCode());
		return result;
	}

	public float getInterval()
	{
		return this.interval;
	}

	public ConfigurationRangeProperty getRange()
	{
		return this.range;
	}

	/**
	 * Integer bounds for the slider, compared and hashed by value. Start and end are independent,
	 * and neither setter checks the other.
	 */
	public static class ConfigurationRangeProperty
	{
		protected int start;
		protected int end;

		public ConfigurationRangeProperty()
		{
		}

		public ConfigurationRangeProperty(int start, int end)
		{
			this.start = start;
			this.end = end;
		}

		protected boolean canEqual(Object other)
		{
			return other instanceof ConfigurationRangeProperty;
		}

		@Override
		public boolean equals(Object o)
		{
			if (o == this)
			{
				return true;
			}
			if (!(o instanceof ConfigurationRangeProperty))
			{
				return false;
			}
			final ConfigurationRangeProperty other = (ConfigurationRangeProperty) o;
			if (!other.canEqual(this))
			{
				return false;
			}
			if (this.getStart() != other.getStart())
			{
				return false;
			}
			if (this.getEnd() != other.getEnd())
			{
				return false;
			}
			return true;
		}

		@Override
		public int hashCode()
		{
			final int PRIME = 59;
			int result = 1;
			// Start is folded in before end, so swapping the bounds usually changes the hash. For
			// start 0 and end 10: (1*59+0)*59+10 = 3491.
			result = result * PRIME + this.getStart();
			result = result * PRIME + this.getEnd();
			return result;
		}

		public ConfigurationRangeProperty setEnd(int end)
		{
			this.end = end;
			return this;
		}

		public ConfigurationRangeProperty setStart(int start)
		{
			this.start = start;
			return this;
		}

		@Override
		public String toString()
		{
			return "SliderConfigProperty.ConfigurationRangeProperty(start=" + this.getStart() + ", end=" + this.getEnd() + ")";
		}

		public int getStart()
		{
			return this.start;
		}

		public int getEnd()
		{
			return this.end;
		}
	}
}
