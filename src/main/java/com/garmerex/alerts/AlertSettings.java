/*
 * Holds the alert library's process-wide settings: API address and version, locale, and one
 * manager object per data area. Callers create a Builder, which fills defaults in its constructor,
 * may override any of them, and then call build() to publish the result as the static instance.
 * getInstance() throws until build() has run, so building must come before any code that reads the
 * settings. The builder keeps a reference to the object it published, so later builder calls
 * change the live settings.
 */
package com.garmerex.alerts;

import android.content.Context;

import com.garmerex.alerts.lib.manager.ApiManager;
import com.garmerex.alerts.lib.manager.CategoryManager;
import com.garmerex.alerts.lib.manager.EventManager;
import com.garmerex.alerts.lib.manager.FeedManager;
import com.garmerex.alerts.lib.manager.UserManager;
import com.garmerex.alerts.lib.manager.ZoneManager;

import java.util.Locale;

import lombok.NonNull;

/**
 * The private constructor means only an anonymous subclass declared inside this class, as Builder
 * does, can create an instance.
 */
public abstract class AlertSettings {
	/**
	 * Null until Builder.build() assigns it; each further build() replaces it.
	 */
	private static AlertSettings instance;

	/**
	 * Throws IllegalAccessError instead of returning null, so code such as LocaleString.getValue()
	 * fails loudly when settings were never built.
	 */
	public static AlertSettings getInstance() {
		if (instance == null) {
			throw new IllegalAccessError("You must build the Alert settings object first using AlertSettings$Builder");
		}

		return instance;
	}

	/**
	 * Both stay empty strings until Builder.api() or the setters supply values.
	 */
	protected String apiUrl = "";
	protected String apiVersion = "";
	public Locale locale;
	protected ApiManager apiManager;
	protected EventManager eventManager;
	protected CategoryManager categoryManager;
	protected FeedManager feedManager;
	protected ZoneManager zoneManager;
	protected UserManager userManager;

	private AlertSettings() {
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(@NonNull String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(@NonNull String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(@NonNull Locale locale) {
		this.locale = locale;
	}

	public ApiManager getApiManager() {
		return apiManager;
	}

	public void setApiManager(ApiManager apiManager) {
		this.apiManager = apiManager;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	public CategoryManager getCategoryManager() {
		return categoryManager;
	}

	public void setCategoryManager(CategoryManager categoryManager) {
		this.categoryManager = categoryManager;
	}

	public FeedManager getFeedManager() {
		return feedManager;
	}

	public void setFeedManager(FeedManager feedManager) {
		this.feedManager = feedManager;
	}

	public ZoneManager getZoneManager() {
		return zoneManager;
	}

	public void setZoneManager(ZoneManager zoneManager) {
		this.zoneManager = zoneManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public static class Builder {
		private Context context;
		/**
		 * Created together with the builder, so every builder method edits this one object.
		 */
		private AlertSettings construct = new AlertSettings() {};

		/**
		 * Keeps the application context rather than the one passed in; that context is what the
		 * default UserManager receives.
		 */
		public Builder(Context context) {
			this.context = context.getApplicationContext();

			// Defaults are anonymous subclasses with no overrides, so a caller only needs to call
			// a manager method to swap in its own behaviour.
			apiManager(new ApiManager() {});
			eventManager(new EventManager() {});
			categoryManager(new CategoryManager() {});
			feedManager(new FeedManager() {});
			zoneManager(new ZoneManager() {});
			userManager(new UserManager(this.context) {});

			// Uses the JVM default locale at builder creation; LocaleString.getValue() reads its
			// language.
			locale(Locale.getDefault());
		}

		public Builder api(String apiUrl, String apiVersion) {
			construct.apiUrl = apiUrl;
			construct.apiVersion = apiVersion;

			return this;
		}

		public Builder apiManager(ApiManager manager) {
			construct.apiManager = manager;

			return this;
		}

		public Builder categoryManager(CategoryManager manager) {
			construct.categoryManager = manager;

			return this;
		}

		public Builder eventManager(EventManager manager) {
			construct.eventManager = manager;

			return this;
		}

		public Builder feedManager(FeedManager manager) {
			construct.feedManager = manager;

			return this;
		}

		public Builder zoneManager(ZoneManager manager) {
			construct.zoneManager = manager;

			return this;
		}

		public Builder userManager(UserManager manager) {
			construct.userManager = manager;

			return this;
		}

		public Builder locale(Locale locale) {
			construct.locale = locale;

			return this;
		}

		/**
		 * Publishes the same object rather than a copy, so calling it twice with one builder
		 * yields the identical instance.
		 */
		public AlertSettings build() {
			instance = construct;

			return instance;
		}
	}
}
