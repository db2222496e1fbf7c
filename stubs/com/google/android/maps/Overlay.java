/*
 * Stand-in for the map service's overlay: something the map view draws over its backdrop.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		draw(canvas, mapView, shadow);
		return false;
	}
}
