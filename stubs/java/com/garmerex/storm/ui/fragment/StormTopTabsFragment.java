// Stands in for the storm framework: shows a tab collection (argument stormui.uri) as a row of tabs over the selected page.
package com.garmerex.storm.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;

public class StormTopTabsFragment extends Fragment
{
	private static final int CONTAINER_ID = 0x00ff0001;

	private TabbedPageCollection collection;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String uri = getArguments() != null ? getArguments().getString(StormFragment.ARG_URI) : null;
		collection = uri != null ? UiSettings.getInstance().getViewBuilder().buildTabbedPage(Uri.parse(uri)) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(inflater.getContext());
		layout.addView(tabs);
		FrameLayout content = new FrameLayout(inflater.getContext());
		content.setId(CONTAINER_ID);
		layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (collection != null)
		{
			for (final TabbedPageDescriptor descriptor : collection.getPages())
			{
				TextView tab = new TextView(inflater.getContext());
				tab.setText(UiSettings.getInstance().getTextProcessor().process(descriptor.getTabBarItem() != null ? descriptor.getTabBarItem().getTitle() : null));
				tab.setPadding(24, 24, 24, 24);
				tab.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						show(descriptor);
					}
				});
				tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null && collection != null && !collection.getPages().isEmpty())
		{
			show(collection.getPages().get(0));
		}
	}

	private void show(TabbedPageDescriptor descriptor)
	{
		FragmentIntent intent = UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageDescriptor(descriptor);
		if (intent != null)
		{
			Fragment fragment = getChildFragmentManager().getFragmentFactory().instantiate(requireContext().getClassLoader(), intent.getFragment().getName());
			fragment.setArguments(intent.getArguments() != null ? intent.getArguments() : new Bundle());
			getChildFragmentManager().beginTransaction().replace(CONTAINER_ID, fragment).commit();
		}
	}
}
