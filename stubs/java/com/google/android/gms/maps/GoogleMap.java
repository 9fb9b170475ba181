// Stand-in for Google Maps' GoogleMap: draws nothing, keeps the shapes, camera and listeners set on it so they
// can be read back.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnMapClickListener
	{
		void onMapClick(LatLng latLng);
	}

	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<>();
	private final List<PolygonOptions> polygons = new ArrayList<>();
	private final List<CircleOptions> circles = new ArrayList<>();
	private final List<PolylineOptions> polylines = new ArrayList<>();
	private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMarkerDragListener onMarkerDragListener;

	GoogleMap()
	{
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * Returns nothing in this stub, unlike Google Maps, which returns the added Polygon;
	 * addCircle, addPolyline and addTileOverlay likewise return nothing.
	 */
	public void addPolygon(PolygonOptions options)
	{
		polygons.add(options);
	}

	public void addCircle(CircleOptions options)
	{
		circles.add(options);
	}

	public void addPolyline(PolylineOptions options)
	{
		polylines.add(options);
	}

	public void addTileOverlay(TileOverlayOptions options)
	{
		tileOverlays.add(options);
	}

	public void clear()
	{
		markers.clear();
		polygons.clear();
		circles.clear();
		polylines.clear();
		tileOverlays.clear();
	}

	public void moveCamera(CameraUpdate update)
	{
		cameraPosition = new CameraPosition(update.target, update.zoom);
	}

	/**
	 * Moves the camera at once, unlike Google Maps, which animates it over time.
	 */
	public void animateCamera(CameraUpdate update)
	{
		moveCamera(update);
	}

	public CameraPosition getCameraPosition()
	{
		return cameraPosition;
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	/**
	 * Ignores the padding, unlike Google Maps, which insets the controls and camera by it.
	 */
	public void setPadding(int left, int top, int right, int bottom)
	{
	}

	/**
	 * The stand-in map is loaded at once: the callback runs next on the main thread
	 */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback)
	{
		if (callback != null)
		{
			new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
		onMarkerDragListener = listener;
	}

	/**
	 * These getters have no Google Maps counterpart, and this stub never calls the stored
	 * listeners.
	 */
	public List<Marker> getMarkers()
	{
		return markers;
	}

	public List<PolygonOptions> getPolygons()
	{
		return polygons;
	}

	public List<CircleOptions> getCircles()
	{
		return circles;
	}

	public List<PolylineOptions> getPolylines()
	{
		return polylines;
	}

	public List<TileOverlayOptions> getTileOverlays()
	{
		return tileOverlays;
	}

	public OnMapClickListener getOnMapClickListener()
	{
		return onMapClickListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener()
	{
		return onMarkerClickListener;
	}

	public OnMarkerDragListener getOnMarkerDragListener()
	{
		return onMarkerDragListener;
	}
}
