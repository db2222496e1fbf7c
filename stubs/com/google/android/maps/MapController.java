/*
 * Stand-in for the map service's controller: it sets the centre and zoom of its map view.
 */
package com.google.android.maps;

public class MapController
{
	private final MapView view;

	MapController(MapView view)
	{
		this.view = view;
	}

	public void animateTo(GeoPoint point)
	{
		view.center = point;
		view.invalidate();
	}

	public int setZoom(int zoom)
	{
		view.zoom = zoom;
		view.invalidate();
		return zoom;
	}
}
