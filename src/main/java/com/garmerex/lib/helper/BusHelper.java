package com.garmerex.lib.helper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * BusHelper used for all communication on the Otto Bus
 */
public final class BusHelper
{
	private final Bus BUS;

	private BusHelper()
	{
		// ThreadEnforcer.ANY lets register, unregister and post be called from any thread, not
		// only the main one.
		BUS = new Bus(ThreadEnforcer.ANY);
	}

	/**
	 * Created eagerly when the class loads, and nothing here sets it back to null.
	 */
	private static BusHelper instance = new BusHelper();

	public static BusHelper getInstance()
	{
		if (instance == null)
			instance = new BusHelper();

		return instance;
	}

	/**
	 * Register the given object on the bus
	 *
	 * @param obj
	 *            An instance of the object to register
	 */
	public void register(Object obj)
	{
		// Exceptions from the bus are discarded, and unregister does the same. Errors thrown by
		// subscribers during post are recorded instead.
		try
		{
			BUS.register(obj);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Unregister the given object on the bus
	 *
	 * @param obj
	 *            An instance of the object to unregister
	 */
	public void unregister(Object obj)
	{
		try
		{
			BUS.unregister(obj);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Post the given object on the bus
	 *
	 * @param obj
	 *            An instance of the object to post
	 */
	public void post(Object obj)
	{
		try
		{
			BUS.post(obj);
		}
		catch (Exception e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
