// Stands in for the storm framework: the UI settings (app file, page building, texts, links, views and hooks).
package com.garmerex.storm;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.language.lib.processor.TextProcessor;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.fragment.StormTopTabsFragment;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.lib.ViewBuilder;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.provider.DefaultIntentProvider;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.lib.spec.DividerSpec;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class UiSettings
{
	private static final UiSettings instance = new UiSettings();

	private IntentFactory intentFactory = new IntentFactory();
	private IntentProvider intentProvider = new DefaultIntentProvider();
	private LinkHandler linkHandler = new LinkHandler();
	private DividerSpec dividerSpec;
	private final Map<String, ViewResolver> viewResolvers = new HashMap<>();
	/**
	 * The fragment that shows each kind of page (by model class), used by DefaultIntentProvider.
	 */
	private final Map<Class, Class<? extends Fragment>> pageFragments = new HashMap<>();
	private final List<EventHook> eventHooks = new ArrayList<>();
	private final TextProcessor textProcessor = new TextProcessor();
	private final ViewBuilder viewBuilder = new ViewBuilder();
	private final FileFactory fileFactory = new FileFactory();
	private App app;

	private UiSettings()
	{
		pageFragments.put(Page.class, StormFragment.class);
		pageFragments.put(TabbedPageCollection.class, StormTopTabsFragment.class);
	}

	public static UiSettings getInstance()
	{
		return instance;
	}

	/**
	 * The app file of the content bundle, read once.
	 */
	public App getApp()
	{
		if (app == null)
		{
			try (InputStreamReader reader = new InputStreamReader(fileFactory.loadFromUri(Uri.parse("cache://app.json")), "UTF-8"))
			{
				app = viewBuilder.getGson().fromJson(reader, App.class);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("No app file in the content bundle", e);
			}
		}

		return app;
	}

	public ImageLoader getImageLoader()
	{
		return ImageLoader.getInstance();
	}

	/**
	 * Drops what was read from the content, after new content is installed.
	 */
	public void reload()
	{
		app = null;
	}
}
