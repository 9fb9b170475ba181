// Stand-in for Google Maps' UiSettings: keeps the gesture and zoom-control switches.
package com.google.android.gms.maps;

public class UiSettings
{
	private boolean gesturesEnabled = true;
	private boolean zoomControlsEnabled;

	public void setAllGesturesEnabled(boolean enabled)
	{
		gesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled()
	{
		return gesturesEnabled;
	}

	public boolean isZoomControlsEnabled()
	{
		return zoomControlsEnabled;
	}
}
