/*
 * Shows a satellite map centred on a stored coordinate, with a plane icon at that point and an
 * optional dotted route. onCreate parses the static Latitude and Longitude strings into a
 * GeoPoint, animates there at zoom 6 and installs a single MapOverlay after clearing any others.
 * On each draw the overlay first paints the route from the static waypoint list, then the plane
 * bitmap over it. Both are placed by converting geographic points to screen pixels through the
 * map's current projection.
 */
package geode.android.VoiceXML_IVR;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import geode.android.FlightTalk_FREE2.R;

import java.util.List;
import java.util.Vector;

/**
 * MapsActivity. 
 * 
 *
 */
public class MapsActivity extends MapActivity {
  MapView mapView;
  MapController mc;
  GeoPoint gp;
  
  /**
   * Shared route points; drawRoute casts every element to GeoPoint and needs at least two to draw
   * anything.
   */
  static Vector waypoint = null;
  static String Latitude  = "39.7392";
  static String Longitude = "-104.9842";
  
  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    
    setContentView(R.layout.mapsactivity);

    mapView = (MapView) findViewById(R.id.mapView);
  
    LinearLayout zoomLayout = (LinearLayout)findViewById(R.id.zoom);  
    View zoomView = mapView.getZoomControls();
    
    zoomLayout.addView(zoomView, 
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT)); 
    mapView.displayZoomControls(true);
    mapView.setSatellite(true);
    
    mc = mapView.getController();
    String coordinates[] = {Latitude, Longitude};
    double lat = 0, lng = 0;
   
    // If either string fails to parse, lat is reset and lng is either never parsed or already
    // zero, so the map falls back to 0,0.
    try {
      lat = Double.parseDouble(coordinates[0]);
      lng = Double.parseDouble(coordinates[1]);
    }catch(Exception ex) { lat = 0; }
   
    // GeoPoint takes integer microdegrees, so 39.7392 becomes about 39739200, the cast dropping
    // any fraction.
    gp = new GeoPoint(
        (int) (lat * 1E6), 
        (int) (lng * 1E6));
    
    mc.animateTo(gp);
    mc.setZoom(6); 
    
    MapOverlay mapOverlay = new MapOverlay();
    List<Overlay> listOfOverlays = mapView.getOverlays();
    listOfOverlays.clear();
    listOfOverlays.add(mapOverlay);       
   
    mapView.invalidate();
    
  }

  @Override
  protected boolean isRouteDisplayed() {
    return false;
  }
  
  class MapOverlay extends com.google.android.maps.Overlay
  {
    @Override
    public boolean draw(Canvas canvas, MapView mapView, 
    boolean shadow, long when) 
    {
      super.draw(canvas, mapView, shadow);                   
      
      Point screenPts = new Point();
      mapView.getProjection().toPixels(gp, screenPts);
      //
      // Draw the route first, then the plane on top
      //
      drawRoute( canvas);
      {
      Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.plane);
      int bmp_height = bmp.getHeight(); // vertical
      int bmp_width  = bmp.getWidth();
      // Subtracting half the bitmap's width and height centres the plane on the point instead of
      // hanging it from its top-left corner.
      canvas.drawBitmap(bmp, screenPts.x - bmp_width/2, screenPts.y - bmp_height/2 , null);        
      }
      
      return true;
    }   
    public boolean drawRoute(Canvas canvas) {

    	// With one point or none there is no segment, and false is returned without touching the
    	// canvas.
    	if(waypoint == null || waypoint.size() < 2)
    		return false;
    	
    	DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int width  = dm.widthPixels;
    	int height = dm.heightPixels;

    	// For computing pixel positions 
    	Point screenPt1 = new Point();
    	Point screenPt2 = new Point();
    	Projection proj = mapView.getProjection();
    	proj.fromPixels(0,0); 
    	proj.fromPixels(width, height);

    	Bitmap dot = BitmapFactory.decodeResource(getResources(), R.drawable.green_rect_4x4);

    	for (int i = 0; i < waypoint.size() - 1; i++) {

    		GeoPoint gp_way1 = (GeoPoint) waypoint.elementAt(i);
    		GeoPoint gp_way2 = (GeoPoint) waypoint.elementAt(i+1);

    		// pixel positions of waypoints
    		mapView.getProjection().toPixels(gp_way1, screenPt1);
    		mapView.getProjection().toPixels(gp_way2, screenPt2);
    		canvas.drawBitmap(dot, screenPt1.x-2, screenPt1.y-2, null);

    		// create segments in between of separation 10 pixels
    		double dist = Math.sqrt((screenPt1.x-screenPt2.x)*(screenPt1.x-screenPt2.x)+(screenPt1.y-screenPt2.y)*(screenPt1.y-screenPt2.y));

    		// Adding 5 before dividing by 10 rounds the segment length to the nearest ten pixels.
    		// A 47-pixel segment gives 52/10 = 5 steps, so dots fall about every 9 pixels.
    		int iRange = (int) ((5.0 + dist) / 10.0);

    		// Segments shorter than 5 pixels give zero steps and only the starting dot is drawn,
    		// which also keeps the division below from dividing by zero.
    		if(iRange > 0)
    		{
    			int dx = (screenPt2.x - screenPt1.x)/iRange;
    			int dy = (screenPt2.y - screenPt1.y)/iRange;

    			for (int j = 1; j < iRange + 1; j++) 
    			{
    				// j runs from 1 to iRange, so the last dot lands at or near the second
    				// waypoint. Because dx and dy are truncated, it can fall a few pixels short.
    				canvas.drawBitmap(dot, screenPt1.x+(j*dx)-2, screenPt1.y+(j*dy)-2, null);
    			}
    		}

    	}// for ( each waypoint)

    	return true;
    } // end drawRoute
    
  } // end Overlay class
  
} // end MapsActivity class
