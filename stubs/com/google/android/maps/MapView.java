/*
 * Stand-in for the map service's view (no map renderer is available here). It draws a plain
 * backdrop and then its overlays. Its projection is a plain Mercator one: at zoom z the world
 * is 256 * 2^z pixels wide, and the centre set by animateTo sits in the middle of the view.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MapController getController()
	{
		return controller;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public View getZoomControls()
	{
		if (zoomControls == null)
		{
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					controller.setZoom(Math.max(1, zoom - 1));
				}
			});
		}
		return zoomControls;
	}

	public void displayZoomControls(boolean takeFocus)
	{
		getZoomControls().setVisibility(VISIBLE);
	}

	/**
	 * Ignores its argument, so the backdrop stays one flat colour; the library's MapView switches
	 * to satellite imagery.
	 */
	public void setSatellite(boolean on)
	{
	}

	public Projection getProjection()
	{
		return new Projection()
		{
			public Point toPixels(GeoPoint in, Point out)
			{
				if (out == null)
				{
					out = new Point();
				}
				out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6())) + getWidth() / 2;
				out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6())) + getHeight() / 2;
				return out;
			}

			public GeoPoint fromPixels(int x, int y)
			{
				double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2;
				double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2;
				double lon = wx / worldSize() * 360.0 - 180.0;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
				return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			}
		};
	}

	private double worldSize()
	{
		return 256.0 * Math.pow(2, zoom);
	}

	private double worldX(int lonE6)
	{
		return (lonE6 / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latE6)
	{
		double s = Math.sin(Math.toRadians(latE6 / 1E6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.rgb(0xC8, 0xDC, 0xB4));
		for (Overlay o : overlays)
		{
			o.draw(canvas, this, false, getDrawingTime());
		}
	}
}
