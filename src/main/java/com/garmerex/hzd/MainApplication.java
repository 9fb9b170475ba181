/*
 * Sets up the app's shared singletons when the process starts, in this order: content and UI
 * settings, the image loader options, the alert API, the content-backed managers through initAll,
 * a user listener, analytics, the toolkit, notification channels and the location worker. initAll
 * can also be called again later, as LanguageFragment does after a language is picked. The static
 * fields are only filled in onCreate, so the static getters return null or fail if called before
 * it.
 */
package com.garmerex.hzd;

import android.app.Application;
import android.net.Uri;
import android.os.Build;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.garmerex.alerts.AlertSettings;
import com.garmerex.alerts.lib.manager.CategoryManager;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.lib.manager.FeedManager;
import com.garmerex.alerts.lib.manager.ZoneManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.User;
import com.garmerex.lib.event.LocationAddedEvent;
import com.garmerex.lib.event.LocationRemovedEvent;
import com.garmerex.lib.event.LocationsSyncedEvent;
import com.garmerex.lib.event.UserSyncedEvent;
import com.garmerex.lib.factory.AppIntentProvider;
import com.garmerex.lib.factory.IntentFactory;
import com.garmerex.lib.factory.LegacyViewFactory;
import com.garmerex.lib.handler.EmergencyLinkHandler;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.helper.BusHelper;
import com.garmerex.lib.helper.ContactSchemeHandler;
import com.garmerex.lib.helper.NotificationChannel;
import com.garmerex.lib.hook.EmergencyEventsHook;
import com.garmerex.lib.hook.EmergencyQuizAnalyticsEventHook;
import com.garmerex.lib.manager.MetaManager;
import com.garmerex.lib.manager.UserManager;
import com.garmerex.lib.service.LocationWorker;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.util.disastertoolkit.ToolkitManager;
import com.garmerex.view.DividerSpec;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;


public class MainApplication extends Application
{
	/**
	 * Set in onCreate; getCachePath reads it with no null check.
	 */
	private static MainApplication instance;
	private static DisplayImageOptions imageOptions;
	private static DisplayImageOptions contactImageOptions;
	private static DisplayImageOptions locationImageOptions;

	@Override public void onCreate()
	{
		super.onCreate();
		instance = this;

		ContentSettings.initialise(this);
		UiSettings.getInstance().setIntentProvider(new AppIntentProvider());
		UiSettings.getInstance().setIntentFactory(new IntentFactory());
		UiSettings.getInstance().setLinkHandler(new EmergencyLinkHandler());
		UiSettings.getInstance().setDividerSpec(new DividerSpec());
		UiSettings.getInstance().getEventHooks().add(new EmergencyEventsHook());
		UiSettings.getInstance().getEventHooks().add(new EmergencyQuizAnalyticsEventHook());

		// Image uris with the "contact" scheme are loaded through ContactSchemeHandler.
		ImageLoader.getInstance().registerSchemeHandler("contact", new ContactSchemeHandler());
		// Both option sets show their drawable for an empty uri and on a failed load, and keep
		// loaded images in memory.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.image_placeholder).showImageOnFail(R.drawable.image_placeholder).cacheInMemory(true).build();
		contactImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_circle).showImageOnFail(R.drawable.ic_circle).cacheInMemory(true).build();
		// Location images use the same options object as general images.
		locationImageOptions = imageOptions;

		// Built before initAll, which calls AlertSettings.getInstance() to set the locale.
		new AlertSettings.Builder(this)
			.api(BuildConfig.ALERT_API_URL, BuildConfig.ALERT_API_VERSION)
			.userManager(new UserManager(this))
			.build();
		initAll();
		UserManager.getInstance().initialise();
		// Each callback posts the user manager's change on the bus as an event; the synced events
		// pass null for their two last arguments.
		UserManager.getInstance().addListener(new com.garmerex.alerts.lib.manager.UserManager.SimpleListener()
		{
			@Override public void onLocationAdded(MonitoredLocation location)
			{
				BusHelper.getInstance().post(new LocationAddedEvent(location));
			}

			@Override public void onLocationRemoved(MonitoredLocation location)
			{
				BusHelper.getInstance().post(new LocationRemovedEvent(location));
			}

			@Override public void onUserLocationsSynced(List<MonitoredLocation> locations)
			{
				BusHelper.getInstance().post(new LocationsSyncedEvent(locations, null, null));
			}

			@Override public void onUserSynced(User user)
			{
				BusHelper.getInstance().post(new UserSyncedEvent(user, null, null));
			}
		});

		AnalyticsHelper.initialise(this);
		ToolkitManager.initialise(this);
		// Notification channels exist only from Android 8.0, so older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel.initialise(this);
		}

		// WorkManager is set up here with a default configuration, before scheduleWorker uses it.
		WorkManager.initialize(this, new Configuration.Builder().build());
		LocationWorker.scheduleWorker();
	}

	/**
	 * Everything read from the content bundle: run again after new content is installed.
	 */
	public void initAll()
	{
		UiSettings.getInstance().reload();
		UiSettings.getInstance().getViewResolvers().putAll(LegacyViewFactory.getLegacyViewResolvers());
		LanguageSettings.getInstance().getLanguageManager().reload();
		// The content locale is cut to its language part, so "en_GB" becomes Locale "en".
		AlertSettings.getInstance().setLocale(new Locale(LanguageSettings.getInstance().getLanguageManager().getLocale(this).split("_")[0]));

		// Each manager reads its own JSON file from the content bundle; see open.
		EventManager.getInstance().initialise(open("events"));
		FeedManager.getInstance().initialise(open("feeds"));
		CategoryManager.getInstance().initialise(open("categories"));
		ZoneManager.getInstance().initialise(open("zones"));
		MetaManager.getInstance().initialise(open("hazards_meta"));
	}

	private InputStream open(String data)
	{
		try
		{
			return UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/" + data + ".json"));
		}
		catch (IOException e)
		{
			// A file that can't be read is rethrown unchecked, so onCreate or initAll stops there.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the app's cache folder, with no trailing slash
	 */
	public static String getCachePath()
	{
		return instance.getCacheDir().getAbsolutePath();
	}

	public static DisplayImageOptions getImageOptions()
	{
		return imageOptions;
	}

	public static DisplayImageOptions getContactImageOptions()
	{
		return contactImageOptions;
	}

	public static DisplayImageOptions getLocationImageOptions()
	{
		return locationImageOptions;
	}
}
