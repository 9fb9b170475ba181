// Stand-in for Google Maps' Marker: a marker on the map; dragging it moves its position.
package com.google.android.gms.maps.model;

public class Marker
{
	private LatLng position;
	private String title;
	private String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options)
	{
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition()
	{
		return position;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public void setSnippet(String snippet)
	{
		this.snippet = snippet;
	}

	/**
	 * Google Maps' Marker has no getIcon; this stub keeps the icon from the options and returns
	 * it.
	 */
	public BitmapDescriptor getIcon()
	{
		return icon;
	}
}
