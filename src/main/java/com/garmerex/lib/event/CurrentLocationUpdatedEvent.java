/*
 * Carries either a new location or an error to bus subscribers. Each constructor sets one field
 * and leaves the other at its default, so hasError tells the two apart.
 */
package com.garmerex.lib.event;

import android.location.Location;

import lombok.Data;

@Data
public class CurrentLocationUpdatedEvent
{
	public enum UpdateError
	{
		ERROR_NONE,
		ERROR_LOCATION_SERVICES_DISABLED
	}

	private Location mLocation;

	private UpdateError mError = UpdateError.ERROR_NONE;

	public CurrentLocationUpdatedEvent(Location location)
	{
		mLocation = location;
	}

	/**
	 * mLocation stays null here.
	 */
	public CurrentLocationUpdatedEvent(UpdateError error)
	{
		mError = error;
	}

	public boolean hasError()
	{
		return mError != UpdateError.ERROR_NONE;
	}
}
