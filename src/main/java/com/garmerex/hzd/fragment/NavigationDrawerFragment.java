package com.garmerex.hzd.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.hzd.MainActivity;
import com.garmerex.hzd.R;
import com.garmerex.hzd.SettingsActivity;
import com.garmerex.hzd.toolkit.ToolkitActivity;
import com.garmerex.lib.helper.AnalyticsHelper;
import com.garmerex.lib.util.Views;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;

/**
 * <p/>
 * Fragment capable of rendering the navigation drawer, populating it with TabbedPageDescriptor items.
 * <p/>
 * The drawer holds a list of icons and text labels to represent app navigation. Clicking on
 * these allows the user to navigate between sections of the app.
 */
@Views.Injectable
public class NavigationDrawerFragment extends Fragment
{

	//region Fields
	/**
	 * <p/>
	 * Our main {@link OnTabSelectedListener} to be called after a tab has been selected
	 */
	private OnTabSelectedListener onTabSelectedListener;

	/**
	 * <p/>
	 * The linear layout that will be used to contain our tab views
	 */
	@Views.InjectView(R.id.navigation_container)
	private LinearLayout layout;

	@Views.InjectView(R.id.image)
	private ImageView image;

	@Views.InjectView(R.id.cover)
	private ImageView cover;

	//endregion

	//region Listeners

	/**
	 * <p/>
	 * Interface definition of the listener used in navigation
	 */
	public interface OnTabSelectedListener
	{

		/**
		 * <p/>
		 * Called when a tab has been selected in the navigation drawer
		 *
		 * @param index          The index of the tab that was selected
		 * @param tabBarSelected the selected {@link TabbedPageDescriptor}, corresponding to one of the pages of
		 *                       the app vector
		 */
		void onTabSelected(int index, TabbedPageDescriptor tabBarSelected);
	}

	/**
	 * <p/>
	 * Sets the {@link OnTabSelectedListener} for navigation, to be triggered after a tab has been selected
	 *
	 * @param listener the listener to use
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener)
	{
		onTabSelectedListener = listener;
	}

	//endregion

	//region Lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.navigation_view, container, false);
		Views.inject(this, view);

		LocalisationHelper.localise(view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		populateNavigation();
		//Select the current tab, when the navigation has any
		if(layout.getChildCount() > 0)
			select(layout.getChildAt(((MainActivity)getActivity()).getSelectedTab()));
	}
	//endregion

	//region Navigation
	/**
	 * <p/>
	 * Populates the navigation using the default vector found in
	 * {@link UiSettings#getApp()}, then constructing a {@link TabbedPageCollection}
	 * using the vector, which should correspond to the available navigation pages
	 *
	 */
	private void populateNavigation()
	{
		// With no vector id, the drawer gets no items at all, including the toolkit, help, review
		// and settings entries.
		String vectorId = UiSettings.getInstance().getApp().getVector();

		if(TextUtils.isEmpty(vectorId))
		{
			return;
		}

		TabbedPageCollection vectorCollection = UiSettings.getInstance().getViewBuilder().buildTabbedPage(Uri.parse(vectorId));
		if(vectorCollection != null)
		{
			int index = 0;
			// Equals the child index of the divider added after the page items. The click handler
			// skips it because the divider has no title or icon views.
			int dividerIndex = vectorCollection.getPages().size();
			for(final TabbedPageDescriptor item : vectorCollection.getPages())
			{
				// Not attached on inflate; the item is added explicitly once it is set up.
				View child = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_item, layout, false);
				((TextView)child.findViewById(R.id.title)).setText(
						UiSettings.getInstance().getTextProcessor().process(
								item.getTabBarItem().getTitle()
						)
				);
				ImageHelper.displayImage((ImageView)child.findViewById(R.id.icon), item.getTabBarItem().getImage());
				// Every item starts deselected; onActivityCreated then highlights the current tab.
				deselect(child);
				// A per-item copy of the index for the click listener.
				final int finalIndex = index;
				child.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Without a listener, a click does nothing and the highlight stays where
						// it was.
						if(onTabSelectedListener != null)
						{
							onTabSelectedListener.onTabSelected(finalIndex, item);
						}
						else
						{
							return;
						}
						// Also deselects the bottom entries, which share the title and icon ids
						// from navigation_bottom_item.
						for(int i = 0; i < layout.getChildCount(); i++)
							if(i != dividerIndex)
								deselect(layout.getChildAt(i));
						select(view);
					}
				});
				layout.addView(child);
				index++;
			}
			// This divider sits at dividerIndex among the children.
			layout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.navigation_divider, layout, false));

			View toolkit = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_bottom_item, layout, false);
			((TextView)toolkit.findViewById(R.id.title)).setText(LocalisationHelper.localise("_NAVIGATION_DRAWER_TOOLKIT"));
			((ImageView)toolkit.findViewById(R.id.icon)).setImageResource(R.drawable.toolkit);
			toolkit.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					startActivity(new Intent(getActivity(), ToolkitActivity.class));
				}
			});
			layout.addView(toolkit);

			View help = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_bottom_item, layout, false);
			((TextView)help.findViewById(R.id.title)).setText(LocalisationHelper.localise("_NAVIGATION_DRAWER_HELP"));
			((ImageView)help.findViewById(R.id.icon)).setImageResource(R.drawable.help);
			help.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The help entry always opens the same cached page, whatever tab is selected.
					startActivity(UiSettings.getInstance().getIntentFactory().getIntentForPageUri(getActivity(), Uri.parse("cache://pages/31296.json")));
				}
			});
			layout.addView(help);

			View leaveReview = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_bottom_item, layout, false);
			((TextView)leaveReview.findViewById(R.id.title)).setText(LocalisationHelper.localise("_NAVIGATION_DRAWER_LEAVE_REVIEW"));
			((ImageView)leaveReview.findViewById(R.id.icon)).setImageResource(R.drawable.review);
			leaveReview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Bundle params = new Bundle();
					// The drawer has no current page, so the event carries a fixed page id.
					params.putString("page_id", "unknown");
					AnalyticsHelper.sendEvent("rateApp", params);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
				}
			});
			layout.addView(leaveReview);

			View settings = LayoutInflater.from(getActivity()).inflate(R.layout.navigation_bottom_item, layout, false);
			((TextView)settings.findViewById(R.id.title)).setText(LocalisationHelper.localise("_NAVIGATION_DRAWER_SETTINGS"));
			((ImageView)settings.findViewById(R.id.icon)).setImageResource(R.drawable.settings);
			settings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					startActivity(new Intent(getActivity(), SettingsActivity.class));
				}
			});
			layout.addView(settings);

		}

	}

	/**
	 * Deselects the given view, and unselects the icon image
	 *
	 * @param view view to deselect
	 */
	private void deselect(View view)
	{
		// The alpha byte is 0, so the deselected background is fully transparent. The selected
		// state uses the opaque 0xFFEAEAEA.
		view.setBackgroundColor(0xEAEAEA);
		((TextView)view.findViewById(R.id.title)).setTextColor(0xFF666666);
		((ImageView)view.findViewById(R.id.icon)).setColorFilter(0xFF666666);
	}

	/**
	 * Selects the given view, and selects the icon image
	 *
	 * @param view view to select
	 */
	private void select(View view)
	{
		view.setBackgroundColor(0xFFEAEAEA);
		((TextView)view.findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.primary));
		((ImageView)view.findViewById(R.id.icon)).setColorFilter(getResources().getColor(R.color.primary));
	}
	//endregion

}
