// Stand-in for Google Maps' SupportMapFragment: a plain view, and one GoogleMap that keeps what is added to it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment
{
	private GoogleMap map;

	public static SupportMapFragment newInstance()
	{
		return new SupportMapFragment();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Hands the map to the callback on the main thread
	 */
	public void getMapAsync(final OnMapReadyCallback callback)
	{
		if (map == null)
		{
			map = new GoogleMap();
		}

		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}
}
