// Stands in for the storm framework: shows a list page (argument stormui.uri) as a list of the registered row views.
package com.garmerex.storm.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.view.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class StormFragment extends Fragment
{
	public static final String ARG_URI = "stormui.uri";

	protected Page page;
	protected RecyclerView recyclerView;
	private final StormAdapter adapter = new StormAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String uri = getArguments() != null ? getArguments().getString(ARG_URI) : null;
		if (uri != null)
		{
			page = UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(uri));
		}
		adapter.setModels(page != null ? page.getChildren() : new ArrayList<Model>());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		recyclerView = new RecyclerView(inflater.getContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
		recyclerView.setAdapter(adapter);
		return recyclerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setTitle();

		if (page != null)
		{
			for (EventHook hook : UiSettings.getInstance().getEventHooks())
			{
				hook.onPageOpened(getActivity(), this, page);
			}
		}
	}

	public RecyclerView.Adapter getAdapter()
	{
		return adapter;
	}

	/**
	 * Shows the page title as the activity's title.
	 */
	public void setTitle()
	{
		if (page != null && page.getTitle() != null && getActivity() != null)
		{
			getActivity().setTitle(UiSettings.getInstance().getTextProcessor().process(page.getTitle()));
		}
	}

	/**
	 * Rows for the models that have a row view, each followed by what the divider spec adds.
	 */
	private static class StormAdapter extends RecyclerView.Adapter<ViewHolder>
	{
		private final List<Model> models = new ArrayList<>();
		private final List<String> types = new ArrayList<>();

		void setModels(List<Model> children)
		{
			models.clear();
			for (int index = 0; index < children.size(); index++)
			{
				add(children.get(index));
				if (UiSettings.getInstance().getDividerSpec() != null)
				{
					ListItem extra = UiSettings.getInstance().getDividerSpec().shouldAddDivider(index, children);
					if (extra != null)
					{
						add(extra);
					}
				}
			}
			notifyDataSetChanged();
		}

		private void add(Model model)
		{
			ViewResolver resolver = model.getClassName() != null ? UiSettings.getInstance().getViewResolvers().get(model.getClassName()) : null;
			if (resolver != null && resolver.resolveViewHolderFactory() != null)
			{
				models.add(model);
				if (!types.contains(model.getClassName()))
				{
					types.add(model.getClassName());
				}
			}
		}

		@Override
		public int getItemViewType(int position)
		{
			return types.indexOf(models.get(position).getClassName());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return UiSettings.getInstance().getViewResolvers().get(types.get(viewType)).resolveViewHolderFactory().createViewHolder(parent);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position)
		{
			holder.populateView(models.get(position));
		}

		@Override
		public int getItemCount()
		{
			return models.size();
		}
	}
}
