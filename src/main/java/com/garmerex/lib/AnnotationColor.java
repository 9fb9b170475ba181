package com.garmerex.lib;

import android.graphics.Color;

/**
 * Colours of what is drawn on the maps: the marker hue (0-360, as BitmapDescriptorFactory takes it) and the colour of
 * the shapes, of the same hue.
 */
public enum AnnotationColor
{
	ALERT(0f),
	DEFAULT(210f),
	MONITORED_LOCATION(30f),
	USER_LOCATION(120f);

	private final float hue;

	AnnotationColor(float hue)
	{
		this.hue = hue;
	}

	public float getHue()
	{
		return hue;
	}

	public int getColor()
	{
		return Color.HSVToColor(new float[]{hue, 1f, 0.9f});
	}
}
