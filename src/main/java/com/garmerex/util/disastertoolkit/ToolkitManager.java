package com.garmerex.util.disastertoolkit;

import android.content.Context;

/**
 * Holds the disaster toolkit's flashlight and alarm. {@link #initialise(Context)} must be called once, when the app
 * starts, before {@link #getInstance()}.
 */
public class ToolkitManager
{
	private static ToolkitManager instance;

	private final FlashLight flashLight;
	private final Alarm alarm;

	private ToolkitManager(Context context)
	{
		flashLight = new FlashLight(context);
		alarm = new Alarm(context);
	}

	public static void initialise(Context context)
	{
		instance = new ToolkitManager(context.getApplicationContext());
	}

	public static ToolkitManager getInstance()
	{
		return instance;
	}

	public FlashLight getFlashLight()
	{
		return flashLight;
	}

	public Alarm getAlarm()
	{
		return alarm;
	}
}
