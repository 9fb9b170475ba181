/*
 * Lays out one list as the header views, then the wrapped adapter's items, then the footer views,
 * so a wrapped item's position is its own position plus the header count. getItemViewType,
 * onCreateViewHolder and onBindViewHolder each sort a position into one of those three ranges and
 * pass wrapped items on, shifted back by the header count. Headers and footers get empty
 * FrameLayout holders, and the actual view is put into the holder when it is bound. The observer
 * registered in the constructor forwards the wrapped adapter's change calls, shifted by the
 * current header count.
 */
package com.garmerex.controller.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and shows header views before its items and footer views after them. Changes the wrapped adapter
 * reports are passed on at the positions they have in this adapter.
 */
public class HeaderViewRecyclerAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * These two types sit at the very bottom of the int range, and any position with these types
	 * is treated as a header or footer, so the wrapped adapter must never use these two values as
	 * its own view types.
	 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

	private final T wrappedAdapter;
	private final List<View> headers = new ArrayList<>();
	private final List<View> footers = new ArrayList<>();

	public HeaderViewRecyclerAdapter(T adapter)
	{
		wrappedAdapter = adapter;
		// The observer reads getHeaderCount at the moment each change is reported; with 2 headers,
		// an insert the wrapped adapter reports at 0 is announced here at 2.
		wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
		{
			@Override public void onChanged()
			{
				notifyDataSetChanged();
			}

			@Override public void onItemRangeChanged(int positionStart, int itemCount)
			{
				notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
			}

			@Override public void onItemRangeChanged(int positionStart, int itemCount, Object payload)
			{
				notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
			}

			@Override public void onItemRangeInserted(int positionStart, int itemCount)
			{
				notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
			}

			@Override public void onItemRangeRemoved(int positionStart, int itemCount)
			{
				notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
			}

			@Override public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount)
			{
				notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
			}
		});
	}

	public T getWrappedAdapter()
	{
		return wrappedAdapter;
	}

	public int getWrappedItemCount()
	{
		return wrappedAdapter.getItemCount();
	}

	public int getHeaderCount()
	{
		return headers.size();
	}

	public int getFooterCount()
	{
		return footers.size();
	}

	public void addHeaderView(View view)
	{
		headers.add(view);
		// The new header goes at the end of the header range, so its position is the new header
		// count minus one.
		notifyItemInserted(headers.size() - 1);
	}

	public void removeHeaderView(int index)
	{
		headers.remove(index);
		notifyItemRemoved(index);
	}

	public void addFooterView(View view)
	{
		footers.add(view);
		// The new footer is the last item of the whole list, and getItemCount already includes it
		// here.
		notifyItemInserted(getItemCount() - 1);
	}

	public void removeFooterView(int index)
	{
		footers.remove(index);
		// A footer's position is every header plus every wrapped item plus its index; with 2
		// headers, 3 items and index 1, that gives 6.
		notifyItemRemoved(getHeaderCount() + getWrappedItemCount() + index);
	}

	@Override public int getItemCount()
	{
		return getHeaderCount() + getWrappedItemCount() + getFooterCount();
	}

	@Override public int getItemViewType(int position)
	{
		if (position < getHeaderCount())
		{
			return TYPE_HEADER;
		}

		if (position >= getHeaderCount() + getWrappedItemCount())
		{
			return TYPE_FOOTER;
		}

		return wrappedAdapter.getItemViewType(position - getHeaderCount());
	}

	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER)
		{
			// Header and footer views are put into their holder when bound, as a holder may show another one later
			FrameLayout container = new FrameLayout(parent.getContext());
			container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return new RecyclerView.ViewHolder(container)
			{
			};
		}

		// Only the wrapped adapter's own view types reach this line, so it creates its own
		// holders.
		return wrappedAdapter.onCreateViewHolder(parent, viewType);
	}

	@SuppressWarnings("unchecked")
	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		int wrappedPosition = position - getHeaderCount();
		if (wrappedPosition >= 0 && wrappedPosition < getWrappedItemCount())
		{
			wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
			return;
		}

		// Headers start at position 0, so the position is the header index; for footers, with 2
		// headers and 3 items, position 6 gives wrappedPosition 4 and footer index 1.
		View view = wrappedPosition < 0 ? headers.get(position) : footers.get(wrappedPosition - getWrappedItemCount());
		FrameLayout container = (FrameLayout)holder.itemView;
		// A recycled holder may still hold the header or footer it showed before.
		container.removeAllViews();
		// A View can have only one parent, and addView throws if it still has one, so the view is
		// first taken out of the holder that showed it before.
		if (view.getParent() != null)
		{
			((ViewGroup)view.getParent()).removeView(view);
		}

		container.addView(view);
	}
}
